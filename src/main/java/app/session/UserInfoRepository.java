/*
 * Builds RxJava streams and long-running subscriptions from a stream of optional auth services and
 * from observable preferences. Most methods switchMap on the service stream, so a newly emitted
 * service replaces the streams of the previous one, and an absent service maps to false or an
 * empty string. Group and validity streams choose their preference keys by whether the service is
 * a kit service (isFenveRio). The token sync stores rotated refresh tokens and their update time
 * under per-kind keys, and the daily refresh task reads those times back to decide when to fetch a
 * new token. User info merges two preference-backed profiles and writes generated defaults back to
 * preferences.
 */
package app.session;

import app.model.Optional;
import app.model.UserInfo;

import app.model2.Timestamp;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.PreferenceStore;

import logging.Logger;

import scheduling.IoScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.Observables;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class UserInfoRepository {
    public static final UserInfoRepository instance = new UserInfoRepository();

    private UserInfoRepository() {
    }

    /**
     * switchMap follows only the newest service and drops the previous service's authentication
     * stream when another Optional arrives. An absent service, or one whose authentication stream
     * is null, yields a single false.
     */
    public final Observable<Boolean> isAuthenticatedStream(Observable<Optional<AuthService>> serviceStream) {
        Observable<Boolean> observable = serviceStream.switchMap((service -> {
            Observable<Boolean> authenticationStream;
            AuthService it = service.getValue();
            if (it != null) {
                authenticationStream = it.authenticationStream();
                if (authenticationStream != null) {
                    return authenticationStream;
                }
            }

            authenticationStream = Observable.just(false);
            return authenticationStream;
        }));
        return observable;
    }

    /**
     * Resolves the display name of the selected group for the current service. It re-runs whenever
     * the service, its authentication state or either group preference changes, and switchMap
     * cancels a lookup still in flight when a newer combination arrives.
     */
    public final Observable<String> groupNameStream(Observable<Optional<AuthService>> serviceStream, final PreferenceProvider preferenceProvider) {
        Observable<Pair<Optional<AuthService>, Boolean>> serviceAndAuthenticated = serviceStream
                .switchMap((service -> {
                    Observable<Pair<Optional<AuthService>, Boolean>> observable;
                    if (service.getValue() != null) {
                        // Each authentication value is paired with the service it came from, so
                        // the later combine knows which service the flag belongs to.
                        Observable<Pair<Optional<AuthService>, Boolean>> authenticatedService = service.getValue().authenticationStream().map((authenticated -> {
                            return new Pair<>(service, authenticated);
                        }));
                        return authenticatedService;
                    } else {
                        observable = Observable.just(new Pair<>(service, false));
                        return observable;
                    }
                }));
        // Repeated service/authentication pairs are dropped, so an unchanged state does not
        // restart the group lookup.
        Observable<Pair<Optional<AuthService>, Boolean>> distinctServiceAndAuthenticated = serviceAndAuthenticated.distinctUntilChanged();
        // Both group preferences default to "" and repeated values are dropped, so only real
        // changes trigger a new combination.
        Observable<String> tcProperGroupStream = preferenceProvider.observeString("selected_group", "").distinctUntilChanged();
        Observable<String> kitGroupStream = preferenceProvider.observeString("flyaway_kit_group", "").distinctUntilChanged();
        Observable<Triple<Pair<Optional<AuthService>, Boolean>, String, String>> combineLatest =
                Observables.INSTANCE.combineLatest(distinctServiceAndAuthenticated, tcProperGroupStream, kitGroupStream);
        Observable<String> observable = combineLatest
                .subscribeOn(IoScheduler.io())
                .observeOn(IoScheduler.computation())
                .switchMap((groups -> {
                    Pair<Optional<AuthService>, Boolean> serviceAndAuth = groups.component1();
                    String tcProperGroup = groups.component2();
                    String kitGroup = groups.component3();
                    Optional<AuthService> service = serviceAndAuth.component1();
                    if (serviceAndAuth.component2() && service.getValue() != null) {
                        // Kit services get a fixed name without any lookup, whatever the group
                        // preferences hold.
                        if (service.getValue().isFenveRio()) {
                            Logger.debug("Getting group name for flyaway kit");
                            return Observable.just("Flyaway Kit");
                        }
                        // An empty selected_group skips the lookup and ends in the empty string
                        // below, as does any unauthenticated or absent service.
                        if (tcProperGroup.length() != 0) {
                            Logger.debug("Getting group name for: " + tcProperGroup);
                            // Failures go through GroupErrorHandler. An ApiException passes
                            // through retryWhen and becomes "" through onErrorReturnItem. Any
                            // other error resubscribes to getGroup after a five-second timer, with
                            // no limit on the number of retries.
                            return service.getValue().getGroup(tcProperGroup)
                                    .toObservable()
                                    .map(group -> group.getName())
                                    .retryWhen(errorStream -> {
                                        Function1<Throwable, ObservableSource<?>> handler = GroupErrorHandler.INSTANCE;
                                        return errorStream.flatMap(error -> handler.invoke(error));
                                    })
                                    .onErrorReturnItem("");
                        }
                        Logger.debug("TC proper group is empty returning empty string");
                    }
                    return Observable.just("");
                }));
        return observable;
    }

    /**
     * Gives the raw group id for the current service kind: flyaway_kit_group for kit services,
     * selected_group otherwise, and "" with no service. Unlike groupNameStream it ignores
     * authentication. distinctUntilChanged hides edits to the key the current service does not
     * use; for example, changing selected_group while a kit service is active re-emits the same
     * kit group and is dropped.
     */
    public final Observable<String> selectedGroupStream(Observable<Optional<AuthService>> serviceStream, PreferenceProvider preferenceProvider) {
        Observable<String> observable = Observable.combineLatest(serviceStream, preferenceProvider.observeString("selected_group", ""), preferenceProvider.observeString("flyaway_kit_group", ""), ((service, tcProperGroup, kitGroup) -> {
            String result;
            if (service.getValue() != null) {
                result = service.getValue().isFenveRio() ? kitGroup : tcProperGroup;
            } else {
                result = "";
            }

            return result;
        })).distinctUntilChanged();
        return observable;
    }

    /**
     * Keeps refresh tokens persisted as the service rotates them; the returned Disposable must be
     * kept and disposed to stop the sync. Tokens are taken only from a service that is present and
     * whose first authentication value was true.
     */
    public final Disposable createTokenSyncService(Observable<Optional<AuthService>> serviceStream, final PreferenceStore preferenceProvider) {
        Logger.debug("Creating Token Sync Service");
        Observable<Boolean> authenticatedStream = serviceStream.switchMap((service -> {
            Observable<Boolean> authentication;
            if (service.getValue() != null) {
                Logger.debug("Getting provider authentication stream");
                // Only a service made with a stored token counts: a sign-in running on a
                // signed-out one stores its own tokens, and its status with them.
                authentication = service.getValue().authenticationStream().take(1L);
            } else {
                Logger.debug("No provider, returning false for authentication stream");
                authentication = Observable.just(false);
            }

            return authentication;
        })).distinctUntilChanged();
        Disposable disposable =
                Observables.INSTANCE
                        .combineLatest(serviceStream, authenticatedStream)
                        .filter((it -> {
                            boolean present;
                            // Both conditions are needed, because the switchMap below reads the
                            // service value without a null check.
                            if (it.getFirst().isPresent() && it.getSecond()) {
                                present = true;
                            } else {
                                present = false;
                            }

                            return present;
                        }))
                        .switchMap((pair -> {
                            AuthService provider = pair.getFirst().getValue();
                            Logger.debug("Switching to token and authenticated stream");
                            // Only whether a refresh token is present is logged, never its value.
                            Logger.debug("Provider refresh token present: " + (provider.getRefreshToken() != null));
                            // The kit flag goes with each token so it is stored under that
                            // service's own keys.
                            // The first value is the token the service was made with, which its
                            // sign-in already stored; only the tokens it rotates to are stored.
                            Observable<Pair<String, Boolean>> tokenStream = provider.refreshTokenStream().skip(1L).map((it -> new Pair<>(it, provider.isFenveRio())));
                            return tokenStream;
                        }))
                        .distinctUntilChanged()
                        .subscribe(pair -> {
                            String token = pair.getFirst();
                            boolean kit = pair.getSecond();
                            String key;
                            long time;
                            // Kit and non-kit tokens go to separate keys. The two time keys are
                            // the ones createTokenRefreshService observes, so storing a token here
                            // moves that service's next refresh to a day later.
                            if (kit) {
                                StringBuilder builder = new StringBuilder();
                                builder = builder.append("Caching flyaway kit token. Is empty: ");
                                Logger.debug(builder.append(token.length() == 0).toString());
                                time = new Timestamp().getDate().getTime();
                                preferenceProvider.putString("flyaway_kit_refresh_token", token);
                                key = "flyaway_kit_token_last_update";
                            } else {
                                StringBuilder builder = new StringBuilder();
                                builder = builder.append("Caching TC proper refresh token. Is empty: ");
                                Logger.debug(builder.append(token.length() == 0).toString());
                                time = new Timestamp().getDate().getTime();
                                preferenceProvider.putString("tc_refresh_token", token);
                                key = "last_token_refresh";
                            }

                            preferenceProvider.putLong(key, time);
                        }, (it -> Logger.error(it, "Error with token update task")));
        return disposable;
    }

    /**
     * Runs a daily check that fetches a new refresh token once the stored update time for the
     * current service kind is more than a day old; dispose the returned Disposable to stop it.
     * This method does not store the fetched token itself.
     */
    public final Disposable createTokenRefreshService(Observable<Optional<AuthService>> serviceStream, final PreferenceProvider preferenceProvider) {
        // Follows the update-time key for the current service kind, so switching between kit and
        // non-kit services switches which key is read; an unset key reads as 0.
        Observable<Long> lastRefreshTimes = serviceStream.filter(service -> service.isPresent()).map(service -> service.getValue()).switchMap((svc -> {
            Observable<Long> lastUpdate;
            if (svc.isFenveRio()) {
                lastUpdate = preferenceProvider.observeLong("flyaway_kit_token_last_update", 0L);
            } else {
                lastUpdate = preferenceProvider.observeLong("last_token_refresh", 0L);
            }

            return lastUpdate;
        }));
        // Checked daily; a new token is fetched once a day has passed since the last update
        Disposable disposable =
                Observable.interval(0L, 1L, TimeUnit.DAYS)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(IoScheduler.computation())
                        .withLatestFrom(
                                lastRefreshTimes,
                                serviceStream.filter(service -> service.isPresent()).map(service -> service.getValue()),
                                (tick, lastUpdate, service) -> {
                                    // withLatestFrom drops ticks until both an update time and a
                                    // present service have been seen. For example, with no stored
                                    // time, lastUpdate is 0 and nextUpdate is one day after it;
                                    // the current time compares greater, so a token is fetched.
                                    // With a time stored an hour ago, the comparison is negative
                                    // and nothing is fetched.
                                    Timestamp nextUpdate = new Timestamp(lastUpdate.longValue()).plusDays(1);
                                    int compareTo = new Timestamp().compareTo(nextUpdate);
                                    String token = "";
                                    if (compareTo > 0) {
                                        try {
                                            Logger.debug("Getting new refresh token");
                                            // blockingGet waits on the computation thread until
                                            // the fetch ends. A failure is logged and leaves the
                                            // token as "", so the interval keeps running.
                                            token = service.fetchNewRefreshToken().blockingGet();
                                        } catch (Exception e) {
                                            Logger.error(e, "Error getting updated refresh token");
                                        }
                                    } else {
                                        Logger.debug("No new token required");
                                    }
                                    return token;
                                })
                        .subscribe(token -> {
                            if (token.length() > 0) {
                                Logger.debug("Refreshed token");
                            }
                        }, error -> Logger.error(error, "Error with updating the refresh token"));
        return disposable;
    }

    /**
     * Emits true while the current service is authenticated and the group key for its kind is
     * non-empty: selected_group for non-kit services, flyaway_kit_group for kit services. An
     * absent service gives a single false.
     */
    public final Observable<Boolean> authAndPreferencesStream(Observable<Optional<AuthService>> serviceStream, final PreferenceProvider preferenceProvider) {
        List<String> watchKeys = CollectionsKt.listOf("selected_group");
        List<String> fenveRioWatchKeys = CollectionsKt.listOf("flyaway_kit_group");
        Observable<Boolean> observable =
                serviceStream.subscribeOn(IoScheduler.io()).switchMap((service -> {
                    Observable<Boolean> valid;
                    if (service.getValue() != null) {
                        List<String> keysToWatch = !service.getValue().isFenveRio() ? watchKeys : fenveRioWatchKeys;
                        StringBuilder message = (new StringBuilder()).append("Watching for service to be authenticated and ");
                        String serviceName;
                        if (service.getValue().isFenveRio()) {
                            serviceName = "Flyaway Kit";
                        } else {
                            serviceName = "TC Proper";
                        }

                        Logger.debug(message.append(serviceName).append(" preferences").toString());
                        // Authentication comes from isAuthenticatedStream over the whole service
                        // stream, which itself follows the newest service.
                        Observable<Boolean> authenticated = isAuthenticatedStream(serviceStream).distinctUntilChanged();
                        valid =
                                Observables.INSTANCE
                                        .combineLatest(authenticated, allKeysPresentStream(preferenceProvider, keysToWatch))
                                        .map((it -> {
                                            boolean bothTrue;
                                            if (it.getFirst() && it.getSecond()) {
                                                bothTrue = true;
                                            } else {
                                                bothTrue = false;
                                            }

                                            return bothTrue;
                                        }));
                    } else {
                        Logger.debug("No service, so no valid configuration");
                        valid = Observable.just(false);
                    }

                    return valid;
                }));
        return observable;
    }

    // Emits true only while every watched preference holds a non-empty string
    private final Observable<Boolean> allKeysPresentStream(PreferenceProvider preferenceProvider, Collection<String> keys) {
        // One observeString stream per key, each defaulting to ""; collectionSizeOrDefault only
        // presizes the list.
        Collection<Observable<String>> sourceStreams = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(keys, 10));
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            sourceStreams.add(preferenceProvider.observeString(iterator.next(), ""));
        }
        // combineLatest waits until every key has emitted once, and a value that is not a String
        // counts as missing. With no keys there are no sources, so no value is emitted.
        Observable<Boolean> observable = Observable.combineLatest(sourceStreams, values -> {
            for (Object value : values) {
                String text = value instanceof String ? (String) value : null;
                if (text == null || text.length() <= 0) {
                    return false;
                }
            }
            return true;
        });
        return observable;
    }

    /**
     * Chooses the profile to publish. The ATAK profile is used when b_use_atak_settings is true
     * and it is valid; otherwise the beacon profile is used when valid; otherwise a beacon profile
     * is filled in with generated values. Both flags default to true.
     */
    public final Observable<UserInfo> userInfoStream(final PreferenceProvider preferenceProvider, final String phoneNumber) {
        Observable<Boolean> takInfo = preferenceProvider.observeBoolean("b_use_atak_settings", true);
        Observable<Boolean> includePhoneNumberStream = preferenceProvider.observeBoolean("b_include_phone_number", true);
        Observable<UserInfo> observable = Observable.combineLatest(takInfo, atakUserStream(preferenceProvider, phoneNumber), beaconUserStream(preferenceProvider, phoneNumber), includePhoneNumberStream, (useTakInfo, takUserInfo, beaconUserInfo, includePhoneNumber) -> {
            if (!useTakInfo || !takUserInfo.isValid()) {
                if (beaconUserInfo.isValid()) {
                    takUserInfo = beaconUserInfo;
                } else {
                    String uid;
                    // A blank beacon uid is replaced by a random UUID, which is also saved to
                    // b_device_id so that later reads of that key find it instead of generating a
                    // new one.
                    if (!StringsKt.isBlank(beaconUserInfo.getUid())) {
                        uid = beaconUserInfo.getUid();
                    } else {
                        String generatedUid = UUID.randomUUID().toString();
                        preferenceProvider.putString("b_device_id", generatedUid);
                        uid = generatedUid;
                    }

                    String callsign;
                    if (!StringsKt.isBlank(beaconUserInfo.getCallsign())) {
                        callsign = beaconUserInfo.getCallsign();
                    } else {
                        // nextInt(5000) gives 0 to 4999, so names run from "Beacon Member 0" to
                        // "Beacon Member 4999"; like the uid, the name is saved to b_callsign.
                        String generatedCallsign = "Beacon Member " + (new Random()).nextInt(5000);
                        preferenceProvider.putString("b_callsign", generatedCallsign);
                        callsign = generatedCallsign;
                    }

                    String color = beaconUserInfo.getColor();
                    String role = beaconUserInfo.getRole();
                    String type = beaconUserInfo.getType();
                    // Here the phone number follows the outer include flag. Colour, role and type
                    // are kept from the beacon profile even though that profile was not valid.
                    String phone = !includePhoneNumber.booleanValue() ? null : phoneNumber;
                    takUserInfo = new UserInfo(uid, callsign, color, role, type, phone);
                }
            }

            return takUserInfo;
        });
        return observable;
    }

    /**
     * Builds the ATAK profile from the b_atak_* keys, all defaulting to "". Type comes from
     * b_type, the same key beaconUserStream reads, but with an empty default instead of the beacon
     * default.
     */
    private final Observable<UserInfo> atakUserStream(final PreferenceProvider preferenceProvider, final String phoneNumber) {
        Observable<String> deviceId = preferenceProvider.observeString("b_device_atak_id", "");
        Observable<String> callsign = preferenceProvider.observeString("b_atak_callsign", "");
        Observable<String> color = preferenceProvider.observeString("b_atak_color", "");
        Observable<String> role = preferenceProvider.observeString("b_atak_team_role", "");
        Observable<String> type = preferenceProvider.observeString("b_type", "");
        Observable<Boolean> includePhoneNumberStream = preferenceProvider.observeBoolean("b_include_phone_number", true);
        // distinctUntilChanged on each input means a repeated value of one preference does not
        // rebuild an identical UserInfo.
        Observable<UserInfo> observable =
                Observable.combineLatest(deviceId.distinctUntilChanged(),
                        callsign.distinctUntilChanged(),
                        color.distinctUntilChanged(),
                        role.distinctUntilChanged(),
                        type.distinctUntilChanged(),
                        includePhoneNumberStream.distinctUntilChanged(),
                        ((uid, callsign1, color1, role1, type1, includePhoneNumber) -> {
                            String phone;
                            // The phone number is included only while b_include_phone_number is
                            // true; otherwise the field is null.
                            if (includePhoneNumber) {
                                phone = phoneNumber;
                            } else {
                                phone = null;
                            }

                            return new UserInfo(uid, callsign1, color1, role1, type1, phone);
                        }));
        return observable;
    }

    /**
     * Built the same way as atakUserStream but over the beacon keys. Colour, role and type have
     * defaults, so an unset beacon profile still carries them, while id and callsign default to
     * "", which userInfoStream treats as blank.
     */
    private final Observable<UserInfo> beaconUserStream(final PreferenceProvider preferenceProvider, final String phoneNumber) {
        Observable<String> deviceId = preferenceProvider.observeString("b_device_id", "");
        Observable<String> callsign = preferenceProvider.observeString("b_callsign", "");
        Observable<String> color = preferenceProvider.observeString("b_color", "Cyan");
        Observable<String> role = preferenceProvider.observeString("b_team_role", "Team Member");
        Observable<String> type = preferenceProvider.observeString("b_type", "a-f-G-U-C");
        Observable<Boolean> includePhoneNumberStream = preferenceProvider.observeBoolean("b_include_phone_number", true);
        Observable<UserInfo> observable =
                Observable.combineLatest(deviceId.distinctUntilChanged(),
                        callsign.distinctUntilChanged(),
                        color.distinctUntilChanged(),
                        role.distinctUntilChanged(),
                        type.distinctUntilChanged(),
                        includePhoneNumberStream.distinctUntilChanged(),
                        ((uid, callsign1, color1, role1, type1, includePhoneNumber) -> {
                            String phone;
                            if (includePhoneNumber) {
                                phone = phoneNumber;
                            } else {
                                phone = null;
                            }

                            return new UserInfo(uid, callsign1, color1, role1, type1, phone);
                        }));
        return observable;
    }

    /**
     * Whether the TAK link may run: the service is authenticated and its group setting is set.
     */
    public final Observable<Boolean> configurationValidStream(Observable<Optional<AuthService>> serviceStream, final PreferenceProvider preferenceProvider) {
        // Emits exactly what authAndPreferencesStream emits, including a single false while no
        // service is present.
        return authAndPreferencesStream(serviceStream, preferenceProvider);
    }
}
