/*
 * List view model for nearby kits. getDataSource takes the first present service that is not
 * itself a kit and reads its first kit list. It replaces the repository contents with that list
 * and pairs each kit with a live stream of the beacon currently advertising its uid. If any step
 * fails, it falls back to the kits already in the repository. All beacon streams derive from one
 * shared, replayed discovery stream. filterItems and sortItems reshape the paired list.
 * joinFenveRio trades the kit's user token for a join at the beacon's location and saves the
 * resulting token, endpoint and group in preferences.
 */
package app.fenverio;

import api.client.AuthResponse;
import api.client.Credentials;

import app.maincontent.FilterableListViewModel;
import app.model.Optional;
import app.model.Optionals;
import app.model2.AccessToken;
import app.model2.BeaconId;
import app.model2.Session;
import app.teamcontent.SortOption;

import app.data.AuthService;
import app.data.DiscoveryService;
import app.data.PreferenceProvider;
import app.data.PreferenceStore;
import app.data.StringProvider;

import scheduling.IoScheduler;

import kotlin.Pair;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class FenveRioViewModel extends FilterableListViewModel<Pair<Session, Observable<Optional<BeaconId>>>> {
    /**
     * The same provider handed to the base class; join results are written here.
     */
    private final PreferenceProvider preferences;
    private final Observable<Optional<AuthService>> kitServices;
    private final KitRepository repository;
    /**
     * Turns a beacon location into a service; the factory supplies it, and each joinFenveRio call
     * invokes it once.
     */
    private final Function1<String, AuthService> kitServiceProvider;
    private final Observable<Set<BeaconId>> discoveredPackages;

    public FenveRioViewModel(Observable<Boolean> networkObservable, StringProvider stringProvider, PreferenceProvider preferenceProvider, Observable<Optional<AuthService>> serviceProvider, DiscoveryService discoveryServiceProvider, KitRepository repository, Function1<? super String, ? extends AuthService> fenveRioServiceProvider) {
        super(networkObservable, stringProvider, preferenceProvider);
        Intrinsics.checkNotNullParameter(networkObservable, "networkObservable");
        Intrinsics.checkNotNullParameter(stringProvider, "stringProvider");
        Intrinsics.checkNotNullParameter(preferenceProvider, "preferenceProvider");
        Intrinsics.checkNotNullParameter(serviceProvider, "serviceProvider");
        Intrinsics.checkNotNullParameter(discoveryServiceProvider, "discoveryServiceProvider");
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(fenveRioServiceProvider, "fenveRioServiceProvider");
        this.preferences = preferenceProvider;
        this.kitServices = serviceProvider;
        this.repository = repository;
        this.kitServiceProvider = (Function1<String, AuthService>) fenveRioServiceProvider;
        // share().replay(1).refCount() lets every kit's connection stream reuse one upstream
        // subscription. A late subscriber gets the last seen set at once instead of waiting for
        // the next discovery event.
        Observable<Set<BeaconId>> refCount = discoveryServiceProvider.getDiscoveredPackages().share().replay(1).refCount();
        Intrinsics.checkNotNullExpressionValue(refCount, "discoveryServiceProvider…)\n            .refCount()");
        this.discoveredPackages = refCount;
    }

    private static final boolean dataSource$lambda$3(Optional it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Keeps only present services that are not kits themselves; an empty Optional is skipped,
        // not treated as an error.
        return it.isPresent() && !((AuthService) it.getValue()).isFenveRio();
    }

    private static final AuthService dataSource$lambda$4(Optional it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Object value = it.getValue();
        // Cannot fail here, because the filter before it lets through only present values.
        Intrinsics.checkNotNull(value);
        return (AuthService) value;
    }

    private static final MaybeSource dataSource$lambda$5(AuthService it$iv) {
        Intrinsics.checkNotNullParameter(it$iv, "it");
        // Only the first kit list the service emits is used; firstElement completes empty if the
        // service finishes without emitting.
        return it$iv.observe().firstElement();
    }

    // Replaces the stored kits with the freshly pulled ones.
    private static final List dataSource$lambda$6(FenveRioViewModel this$0, List kits) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(kits, "kits");
        Logger.d("Deleting all kits and adding " + kits.size() + " new kits");
        // blockingAwait runs on the computation thread chosen by observeOn, and clearing before
        // saving leaves the repository holding just this list. If either call throws, the error
        // reaches onErrorReturn and the database fallback runs instead.
        this$0.repository.clearKits().blockingAwait();
        this$0.repository.saveKits(kits).blockingAwait();
        // collectionSizeOrDefault presizes the result to the kit count.
        Collection destination$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault(kits, 10));
        for (Session kit : (List<Session>) kits) {
            destination$iv$iv.add(new Pair(kit, this$0.observeConnection(kit)));
        }
        return (List) destination$iv$iv;
    }

    private static final List dataSource$lambda$7(FenveRioViewModel this$0, Throwable it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        Logger.w(it, "Error pulling data from CalteNix, switching to database");
        // Uses the first kit list the repository emits; take(1) stops listening after it, and
        // blockingFirst waits for it on this thread.
        Iterable kits = (List) this$0.repository.getKits().take(1L).blockingFirst();
        Intrinsics.checkNotNullExpressionValue(kits, "kits");
        Iterable $this$map$iv = kits;
        Collection destination$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault($this$map$iv, 10));
        for (Session it2 : (Iterable<Session>) $this$map$iv) {
            destination$iv$iv.add(new Pair(it2, this$0.observeConnection(it2)));
        }
        return (List) destination$iv$iv;
    }

    private static final void dataSource$lambda$9(List it) {
        Logger.d("OnSuccess " + it.size() + " kits");
    }

    private final Observable<Optional<BeaconId>> observeConnection(Session kit) {
        // Emits again on every discovery update, so a row can show its beacon appearing or
        // disappearing.
        Observable map = this.discoveredPackages.map(kits -> FenveRioViewModel.observeConnection$lambda$10(kit, kits));
        Intrinsics.checkNotNullExpressionValue(map, "discoveredPackagesStream…Kit.uid }).toOptional() }");
        return map;
    }

    // Finds the discovered package that belongs to the given kit, if any.
    private static final Optional observeConnection$lambda$10(Session fenveRio, Set packages) {
        Intrinsics.checkNotNullParameter(fenveRio, "$fenveRio");
        Intrinsics.checkNotNullParameter(packages, "kits");
        // A linear scan returns the first beacon whose uid equals the kit's uid. For example, kit
        // uid "k1" with beacons "k2" and "k1" yields the "k1" beacon, and no match yields an empty
        // Optional.
        Iterator it = packages.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (Intrinsics.areEqual(((BeaconId) next).getUid(), fenveRio.getUid())) {
                    return Optionals.of(next);
                }
            } else {
                return Optionals.of(null);
            }
        }
    }

    private static final SingleSource joinFenveRio$lambda$17(Session kit, AuthService fenveRioService, AccessToken connectionPackage) {
        Intrinsics.checkNotNullParameter(kit, "$kit");
        Intrinsics.checkNotNullParameter(fenveRioService, "$fenveRioService");
        Intrinsics.checkNotNullParameter(connectionPackage, "connectionPackage");
        // The join credentials combine the kit's user token with the connection token just fetched
        // from the kit service.
        return fenveRioService.requestJoin(new Credentials(kit.getUserAccessToken(), connectionPackage.getToken()));
    }

    private static final CompletableSource joinFenveRio$lambda$18(FenveRioViewModel this$0, BeaconId discoveryPackage, Session kit, AuthResponse response) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(discoveryPackage, "$discoveryPackage");
        Intrinsics.checkNotNullParameter(kit, "$kit");
        Intrinsics.checkNotNullParameter(response, "response");
        // Deferred so the preference writes happen only when the returned Completable is
        // subscribed, as the last step of the join chain.
        Completable completableFromAction = Completable.fromAction(() -> FenveRioViewModel.joinFenveRio$lambda$18$lambda$16(response, this$0, discoveryPackage, kit));
        return completableFromAction;
    }

    private static final void joinFenveRio$lambda$18$lambda$16(AuthResponse $response, FenveRioViewModel this$0, BeaconId discoveryPackage, Session kit) {
        Intrinsics.checkNotNullParameter($response, "$response");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(discoveryPackage, "$discoveryPackage");
        Intrinsics.checkNotNullParameter(kit, "$kit");
        String token = $response.getAccessToken();
        // A response without an access token still completes the join normally; only a log line
        // marks it, and no preferences change.
        if (token != null) {
            Logger.d("Setting preferences information for flyaway kit");
            // The token, the beacon location and the kit group tag are saved under three fixed
            // keys, one putString each.
            this$0.preferences.putString("flyaway_kit_refresh_token", token);
            PreferenceStore preferenceStore = this$0.preferences;
            String strA = discoveryPackage.getLocation();
            Intrinsics.checkNotNullExpressionValue(strA, "discoveryPackage.location");
            preferenceStore.putString("flyaway_kit_endpoint", strA);
            PreferenceStore preferenceStore2 = this$0.preferences;
            String groupTag = kit.getAsscoiatedGroupTag();
            Intrinsics.checkNotNullExpressionValue(groupTag, "kit.asscoiatedGroupTag");
            preferenceStore2.putString("flyaway_kit_group", groupTag);
            return;
        }
        Logger.d("No token received");
    }

    public final Completable joinFenveRio(final Session kit, final BeaconId discoveryPackage) {
        Intrinsics.checkNotNullParameter(kit, "kit");
        Intrinsics.checkNotNullParameter(discoveryPackage, "discoveryPackage");
        Function1<String, AuthService> function1 = this.kitServiceProvider;
        String strA = discoveryPackage.getLocation();
        Intrinsics.checkNotNullExpressionValue(strA, "discoveryPackage.location");
        // The service is built right away on each call, before any subscription, aimed at the
        // beacon's reported location.
        final AuthService fenveRioService = function1.invoke(strA);
        String userAccessToken = kit.getUserAccessToken();
        Intrinsics.checkNotNullExpressionValue(userAccessToken, "kit.userAccessToken");
        // Two network steps run in order: fetch a connection token with the user token, then
        // request the join. A failure in either ends the Completable with that error and skips the
        // preference writes.
        Completable completableFlatMapCompletable = fenveRioService.fetchAccessToken(userAccessToken)
                .flatMap(connectionPackage -> FenveRioViewModel.joinFenveRio$lambda$17(kit, fenveRioService, (AccessToken) connectionPackage))
                .flatMapCompletable(response -> FenveRioViewModel.joinFenveRio$lambda$18(this, discoveryPackage, kit, (AuthResponse) response));
        Intrinsics.checkNotNullExpressionValue(completableFlatMapCompletable, "fenveRioService.getFly…      }\n                }");
        return completableFlatMapCompletable;
    }

    @Override
    public List<Pair<Session, Observable<Optional<BeaconId>>>> filterItems(List<? extends Pair<Session, Observable<Optional<BeaconId>>>> data, String filter) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(filter, "filter");
        Iterable $this$filter$iv = data;
        Collection destination$iv$iv = new ArrayList();
        for (Object element$iv$iv : $this$filter$iv) {
            Pair it = (Pair) element$iv$iv;

            String strA = ((Session) it.getFirst()).getName();
            Intrinsics.checkNotNullExpressionValue(strA, "it.first.name");
            // Case-insensitive substring match on the kit name. An empty filter keeps every item,
            // and for example filter "alp" keeps a kit named "Alpha".
            if (StringsKt.contains(strA, filter, true)) {
                destination$iv$iv.add(element$iv$iv);
            }
        }
        return (List) destination$iv$iv;
    }

    @Override
    public List<Pair<Session, Observable<Optional<BeaconId>>>> sortItems(List<? extends Pair<Session, Observable<Optional<BeaconId>>>> data, SortOption sortOption) {
        List listSortedWith;
        Comparator comparator$iv;
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(sortOption, "sortOption");
        // Each case returns a new sorted list; sortedWith is stable, so items with equal keys keep
        // their input order.
        switch (sortOption) {
            case AlphabeticallyAscending:
                comparator$iv = new NameAscendingComparator();
                listSortedWith = CollectionsKt.sortedWith(data, comparator$iv);
                break;
            case AlphabeticallyDescending:
                comparator$iv = new NameDescendingComparator();
                listSortedWith = CollectionsKt.sortedWith(data, comparator$iv);
                break;
            case Date:
                comparator$iv = new DateComparator();
                listSortedWith = CollectionsKt.sortedWith(data, comparator$iv);
                break;
            default:
                // Any option without a case here returns the input list itself, in its original
                // order.
                return (List) data;
        }
        return listSortedWith;
    }

    @Override
    public Single<List<Pair<Session, Observable<Optional<BeaconId>>>>> getDataSource() {
        // The service stream is subscribed on IO, and the later steps run on computation.
        // onErrorReturn covers errors from every step before it, including the repository writes.
        // take(1) then singleOrError yield one list, or a NoSuchElementException if the stream
        // completes without any present non-kit service.
        Single singleDoOnSuccess = this.kitServices.subscribeOn(IoScheduler.io())
                .filter(it -> FenveRioViewModel.dataSource$lambda$3((Optional) it))
                .map(it -> FenveRioViewModel.dataSource$lambda$4((Optional) it))
                .observeOn(IoScheduler.computation())
                .flatMapMaybe(it -> FenveRioViewModel.dataSource$lambda$5((AuthService) it))
                .map(kits -> FenveRioViewModel.dataSource$lambda$6(this, (List) kits))
                .onErrorReturn(error -> FenveRioViewModel.dataSource$lambda$7(this, (Throwable) error))
                .take(1L)
                .singleOrError()
                .doOnSuccess(list -> FenveRioViewModel.dataSource$lambda$9((List) list));
        Intrinsics.checkNotNullExpressionValue(singleDoOnSuccess, "serviceProvider\n        …ccess ${it.size} kits\") }");
        return singleDoOnSuccess;
    }

    @Override
    public EnumSet<SortOption> getSortMethods() {
        EnumSet<SortOption> sorts = SortOption.sets.all();
        // Size is removed from the offered options; sortItems has no ordering by size.
        sorts.remove(SortOption.Size);
        return sorts;
    }
}
