/*
 * Turns location fixes into event reports sent over a monitored socket connection, and derives a
 * user-facing status message from the same inputs. Preference values arrive as streams that supply
 * intervals, a distance threshold and on/off switches. startService subscribes a chain that waits
 * a startup delay and then picks a dynamic or static location stream from the enabled flag,
 * connection state and location provider. Each passed fix becomes a CotEvent built with the
 * current user info, sent only while the monitored connection is open. lastSentLocation carries
 * each sent fix back into the dynamic filter, and one shared instance is kept through Factory and
 * setInstance.
 */
package app.location;

import android.location.Location;
import android.os.Build;

import api.client.ApiException;

import logging.Logger;

import app.model.ConnectionState;
import app.model.Optional;
import app.model.Optionals;
import app.model.Quadruple;
import app.model.Quintuple;
import app.model.UserInfo;

import app.model2.CotEvent;
import app.model2.Connection;
import app.model2.Coordinates;
import app.model2.Device;
import app.model2.Endpoint;
import app.model2.TeamMember;
import app.model2.Timestamp;

import app.data.AuthService;
import app.providers.BatteryLevelProvider;
import app.data.PreferenceProvider;
import app.data.StringProvider;

import app.session.UserInfoRepository;

import app.group.SocketMonitoringService;

import streams.CombineStreams;
import io.reactivex.rxkotlin.DisposableKt;
import rx.Observables;
import rx.ObservableCombiner;

import app.util.NetworkType;

import com.ralvaza.caltenix.R;

import device.info.DeviceModelKt;

import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import com.jakewharton.rxrelay2.BehaviorRelay;

public final class LocationReporter
{
    /**
     * Returns the message stream built once in the constructor, so every subscriber sees the same
     * combination of inputs.
     */
    public final Observable<String> getStatusMessageStream()
    {
        return statusMessageStream;
    }

    private final StringProvider stringProvider;
    private final Observable<Optional<AuthService>> serviceStream;
    private final Observable<ConnectionState> connectedStateStream;
    private final Observable<Optional<LocationInfo>> locationProviderStream;
    private final PreferenceProvider preferenceProvider;
    private final BatteryLevelProvider batteryLevelProvider;
    private final Observable<NetworkType> networkStateStream;
    private String groupName;
    private CompositeDisposable disposables;
    private final Observable<Integer> upperBoundIntervalStream;
    private final Observable<Integer> lowerBoundIntervalStream;
    private final Observable<Integer> staticReportIntervalStream;
    private final Observable<Integer> distanceThresholdStream;
    private final Observable<Boolean> serviceEnabledStream;
    private final Observable<Boolean> dynamicReportingEnabled;
    private final Observable<String> selectedGroupStream;
    private final Observable<Boolean> socketStream;
    private final Observable<Boolean> monitoringEnabledStream;
    private final SocketMonitoringService socketMonitor;
    /**
     * Starts at false so the status stream's combineLatest has a value before startService runs;
     * startService pushes true and stopService pushes false.
     */
    private final BehaviorRelay<Boolean> serviceStartedSubject;

    private final Observable<String> statusMessageStream;
    private final Observable<UserInfo> userStream;
    /**
     * Holds the last fix that was actually written to an open connection. It is written on the io
     * scheduler and read by the dynamic filter on other threads, hence volatile. Null makes the
     * next fix count as a first report.
     */
    private volatile Location lastSentLocation;

    /**
     * Holds the shared instance set by Factory.getOrCreate or setInstance; it is null until one of
     * them runs.
     */
    private static volatile LocationReporter instance;

    public LocationReporter(final StringProvider stringProvider,
                            final Observable<Optional<AuthService>> calteNixServiceStream,
                            final Observable<ConnectionState> connectedStateStream,
                            final Observable<Optional<LocationInfo>> locationProviderStream,
                            final PreferenceProvider preferenceProvider,
                            final BatteryLevelProvider batteryLevelProvider,
                            final Observable<NetworkType> networkStateStream,
                            final String groupName)
    {
        this.stringProvider = stringProvider;
        this.serviceStream = calteNixServiceStream;
        this.connectedStateStream = connectedStateStream;
        this.locationProviderStream = locationProviderStream;
        this.preferenceProvider = preferenceProvider;
        this.batteryLevelProvider = batteryLevelProvider;
        this.networkStateStream = networkStateStream;
        this.groupName = groupName;

        disposables = new CompositeDisposable();

        // Defaults are in milliseconds: 600000 for the upper bound and 2000 for the lower bound.
        // distinctUntilChanged keeps a repeated value from restarting the timers that switchMap
        // builds from these streams.
        upperBoundIntervalStream = preferenceProvider.observeInt("b_dynamic_dynamic_interval_upper_bound", 600000).distinctUntilChanged();
        lowerBoundIntervalStream = preferenceProvider.observeInt("b_dynamic_dynamic_interval_lower_bound", 2000).distinctUntilChanged();
        staticReportIntervalStream = preferenceProvider.observeInt("b_dynamic_static_reporting_interval", 10000);
        // The distance default of 10 is compared with Location.distanceTo, so it is in meters.
        distanceThresholdStream = preferenceProvider.observeInt("b_dynamic_dynamic_distance_threshold", 10);
        serviceEnabledStream = preferenceProvider.observeBoolean("b_broadcast_enabled", true);
        dynamicReportingEnabled = preferenceProvider.observeBoolean("b_dynamic_reporting_enabled", true);

        selectedGroupStream = UserInfoRepository.instance.selectedGroupStream(calteNixServiceStream, preferenceProvider);

        // switchMap drops the previous service's authentication stream whenever the service
        // Optional changes. An absent service maps to a single false.
        socketStream = calteNixServiceStream.switchMap(service -> authenticatedStreamFor(service));

        // True only when authenticated and the connection state is anything but CONNECTED. The
        // socket monitor receives this flag along with the inverse connection flag.
        monitoringEnabledStream = Observable.combineLatest(socketStream.distinctUntilChanged(),
                connectedStateStream.map(state -> isNotConnected(state)),
                (isAuthenticated, notConnectedToTAK) -> isAuthenticatedAndNotConnected(isAuthenticated, notConnectedToTAK))
                .doOnNext(b -> logMonitoringState(b));

        socketMonitor = new SocketMonitoringService(calteNixServiceStream, selectedGroupStream, networkStateStream, monitoringEnabledStream, connectedStateStream.map(state -> isConnected(state)));

        serviceStartedSubject = BehaviorRelay.createDefault(false);

        // combineLatest stays silent until all seven inputs have emitted once.
        // distinctUntilChanged on each input keeps repeated values from recomputing the same
        // message.
        statusMessageStream = Observable.combineLatest(networkStateStream.map(type -> isNetworkConnected(type)).distinctUntilChanged(),
                selectedGroupStream.distinctUntilChanged(),
                socketMonitor.getErrorStream().distinctUntilChanged(),
                socketStream.distinctUntilChanged(),
                serviceStartedSubject.distinctUntilChanged(),
                connectedStateStream.distinctUntilChanged(),
                locationProviderStream.map(p -> hasLocationState(p)).distinctUntilChanged(),
                (hasNetwork, selectedGroup, errorState, isAuthenticated, isServiceStarted, tcServerState, hasProvider) -> computeStatusMessage(this, hasNetwork, selectedGroup, errorState, isAuthenticated, isServiceStarted, tcServerState, hasProvider));

        // Supplies the UserInfo that each outgoing event is built from; groupName is only used
        // here.
        userStream = UserInfoRepository.instance.userInfoStream(preferenceProvider, groupName);
    }

    /**
     * Casts the value out of the raw Optional. An empty Optional yields a single false instead of
     * an authentication stream.
     */
    private static ObservableSource<Boolean> authenticatedStreamFor(final Optional oSvc)
    {
        final AuthService service = (AuthService)oSvc.getValue();
        if(service == null)
            return Observable.just(false);

        return service.authenticationStream();
    }

    private CotEvent buildLocationUpdate(final Location locationUpdate,
                                         final int frequency,
                                         final UserInfo userInfo)
    {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // A missing altitude or accuracy is sent as 9999999.0 rather than left out. Vertical
        // accuracy also falls back to that value below API 26, where its getter does not exist.
        final double altitude = locationUpdate.hasAltitude() ? locationUpdate.getAltitude() : 9999999.0;
        final double horizontalAccuracy = locationUpdate.hasAccuracy() ? locationUpdate.getAccuracy() : 9999999.0;
        final double verticalAccuracy = sdkVersion >= Build.VERSION_CODES.O && locationUpdate.hasVerticalAccuracy() ? locationUpdate.getVerticalAccuracyMeters() : 9999999.0;
        // Missing speed or bearing is sent as 0.
        final float speed = locationUpdate.hasSpeed() ? locationUpdate.getSpeed() : 0;
        final float heading = locationUpdate.hasBearing() ? locationUpdate.getBearing() : 0;
        final Endpoint eventPoint = new Endpoint(locationUpdate.getLatitude(), locationUpdate.getLongitude(), altitude, horizontalAccuracy, verticalAccuracy);
        final int batteryLevel = batteryLevelProvider.getBatteryLevel();

        final Timestamp created = new Timestamp();
        // Stale time is creation plus (frequency + 10000) / 1000 seconds, using integer division.
        // A 10000 ms static interval gives 20 s, the 600000 ms default upper bound gives 610 s,
        // and 2500 ms gives 12 s.
        final Timestamp stale = created.plusSeconds((frequency + 10000) / 1000);
        // The builder slots are filled as written: the callsign slot gets the normalized device
        // model, the group slot gets the SDK level as text, how gets the phone number, receivedAt
        // gets the creation time and sentAt gets the stale time.
        final CotEvent event = new CotEvent.CotEventBuilder(eventPoint, userInfo.getCallsign())
                .setId(userInfo.getUid())
                .setCallsign(DeviceModelKt.getNormalizedModel())
                .setLevel(batteryLevel)
                .setDevice(new Device("GPS", "GPS"))
                .setGroup(String.valueOf(sdkVersion))
                .setSource("TeamBeacon (Android)")
                .setTeamMember(new TeamMember(userInfo.getColor(), userInfo.getRole()))
                .setPoint(new Coordinates(speed, heading))
                .setVersion("1.10.4.1")
                .setType(userInfo.getType())
                .setReceivedAt(created)
                .setSentAt(stale)
                .setHow(userInfo.getPhoneNumber())
                .build();
        return event;
    }

    /**
     * Builds dynamic reports by combining a timer, the fixes and the threshold preferences,
     * running each combination through ReportingFilter, and keeping only the pairs that pass. Each
     * passing pair carries the upper-bound interval as its frequency.
     */
    private Observable<Pair<Location, Integer>> createDynamicLocationStream(final Observable<Location> locationStream)
    {
        // Passes a location on the first report, once the upper bound interval has elapsed,
        // or when it moved past the distance threshold after the lower bound interval.
        class ReportingFilter  extends Lambda<Pair<Location, Integer>> implements Function2<Quintuple<Integer, Long, Optional<Location>, Integer, Integer>, Quintuple<Integer, Long, Optional<Location>, Integer, Integer>, Pair<Location, Integer>>{

            ReportingFilter() {
                super(2);
            }

            @Override
            public Pair<Location, Integer> invoke(Quintuple<Integer, Long, Optional<Location>, Integer, Integer> prev, Quintuple<Integer, Long, Optional<Location>, Integer, Integer> data) {


                // prev is the quintuple that ObservableCombiner.scan hands in before data,
                // starting from the all-zero seed. Only prev's tick count is read; everything else
                // comes from data and lastSentLocation.
                long lastReportTime = prev.getItem2();
                int dynamicReportingInterval = data.getItem1();
                long currentTime = data.getItem2();
                Optional<Location> locationOptional = data.getItem3();
                int lowerBoundInterval = data.getItem4();
                int distanceThreshold = data.getItem5();
                Location prevLocation = lastSentLocation;

                // combineLatest emits only after a fix has arrived, so with nothing sent yet the
                // first combination passes.
                boolean isFirstReport = (prevLocation == null) && locationOptional.isPresent();

                // Elapsed time is the difference between the two fixes' own timestamps in
                // milliseconds, not the wall-clock time since sending. It is 0 when either fix is
                // missing, which fails any positive lower bound.
                long elapsedTime = (prevLocation != null && locationOptional.getValue() != null) ? (locationOptional.getValue().getTime() - prevLocation.getTime()) : 0;

                Logger.debug("TEMP: Elapsed time: " + elapsedTime);

                boolean lowerBoundThresholdExceeded = elapsedTime >= lowerBoundInterval;

               // The interval's tick count rises by one each upper-bound period. An emission
               // caused by a new fix or preference repeats the previous tick, so this is false; an
               // emission caused by a tick makes it true. The seed's 0 against the first tick 0
               // also gives false.
               boolean isUpperBoundThresholdExceeded = lastReportTime < currentTime;

                // Example with the defaults 2000 ms and 10 m: last sent fix at time 1000, new fix
                // at time 4000 and 15 m away. 3000 >= 2000 and 15 >= 10, so it passes; the same
                // fix stamped 2500 fails the lower bound.
                boolean thresholdExceededWithinlowerbound = (prevLocation != null && locationOptional.getValue() != null)
                        ? ((prevLocation.distanceTo(locationOptional.getValue()) >= distanceThreshold) && lowerBoundThresholdExceeded) : false;


                Pair<Location, Integer> filteredLocation;

                if (isFirstReport || isUpperBoundThresholdExceeded || thresholdExceededWithinlowerbound) {
                     Logger.info("Location passed filter");
                    filteredLocation = new Pair<>(locationOptional.getValue(), dynamicReportingInterval);
                } else {
                     Logger.info("Location didn't pass filter (Is Initial: " + isFirstReport + "; upperBoundElapsed: " + isUpperBoundThresholdExceeded + "; thresholdExceededWithinlowerbound: " + thresholdExceededWithinlowerbound);

                    // A rejected combination becomes (null, -1), a marker that the filter below
                    // drops.
                    filteredLocation = new Pair<>(null, -1);
                }

                return filteredLocation;
            }
        };


        // Reset here so the first fix of each newly built dynamic stream counts as a first report.
        lastSentLocation = null;
        // Each new upper-bound value restarts the interval from tick 0 with no initial delay.
        // After that, combineLatest emits whenever any of the five inputs changes.
        final Observable<Quintuple<Integer, Long, Optional<Location>, Integer, Integer>> dynamicStream = this.upperBoundIntervalStream.switchMap(upperBoundInterval ->  {
            Observable<Integer> upperBoundIntervalStream = Observable.just(upperBoundInterval);
            Observable<Long> regularIntervalStream =  Observable.interval(0, upperBoundInterval, java.util.concurrent.TimeUnit.MILLISECONDS);
            Observable<Optional<Location>> locationUpdates = locationStream.map(loc -> Optionals.of(loc));
            return  Observables.combineLatest(upperBoundIntervalStream,
                    regularIntervalStream,
                    locationUpdates,
                    this.lowerBoundIntervalStream,
                    this.distanceThresholdStream);
        });


        final Observable<Pair<Location, Integer>> locationReports = ObservableCombiner.scan(dynamicStream,  new Quintuple<Integer,Long, Optional<Location>, Integer, Integer>(0,0l, new Optional<Location>(null), 0, 0), new ReportingFilter())
                .filter( quad ->
                    quad.getFirst() != null
                )

                .map(quad -> {
                    // The pair passes through unchanged. lastSentLocation is updated only later,
                    // when sendLocationUpdate writes the fix.
                    final Location locationToReport = quad.getFirst();
                    final int reportingRate = quad.getSecond();
                    Logger.debug("Caching location value in previously sent location");
                    return new Pair<Location, Integer>(locationToReport, reportingRate);

                });

        return locationReports;
    }


    /**
     * Builds static reports: every staticReportInterval milliseconds the latest fix is reported,
     * whether it moved or not.
     */
    private Observable<Pair<Location, Integer>> createStaticLocationStream(final Observable<Location> locationInfoStream)
    {
        // distinctUntilChanged keeps an unchanged interval from resetting the timer. Combining
        // with just(staticReportInterval) turns each tick into the interval value, which later
        // sets the stale time.
        final Observable<Integer> frequencyStream = staticReportIntervalStream.distinctUntilChanged().switchMap(staticReportInterval ->  {
            return Observable.combineLatest(Observable.just(staticReportInterval),
                    Observable.interval(0, staticReportInterval, java.util.concurrent.TimeUnit.MILLISECONDS),
                    (freq, tick) -> freq);
        });

        // Only the timer's ticks send, each with the latest fix; a tick before the first fix sends nothing.
        final Observable<Pair<Location,Integer>> staticStream = CombineStreams.withLatestFrom(frequencyStream, locationInfoStream)
                .map(freqLocation -> { // -> location to interval

                    // Reorders (interval, location) into (location, interval), the same shape the
                    // dynamic stream produces, so the code downstream treats both alike.
                    return new Pair(freqLocation.getSecond(), freqLocation.getFirst());
                });

        return staticStream;
    }

    private void startReporting(final long delay)
    {
        // The socket monitoring subscription joins the same composite, so stopService ends it
        // together with reporting.
        DisposableKt.addTo(socketMonitor.monitor(false), disposables);

        // The timer fires once after the delay. From then on, each change in reporting state swaps
        // in a new location stream through switchMap and disposes the old one.
        Observable<Pair<Location, Integer>> locationUpdateStream = Observable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .take(1L)
                .switchMap(it -> createStateStream(this, it))
                .switchMap(pair -> createLocationStreamForState(this, pair));

        // Because both combineLatest steps re-emit their latest values, a new user info or
        // connection value rebuilds and can resend the last fix.
        Observable<Pair<Location, CotEvent>> locationPairStream = CombineStreams.combineLatest(locationUpdateStream, userStream)
                .map(p -> createLocationUpdate(this, p));
        // retry resubscribes the whole chain on any error, including the startup delay timer.
        // Sending happens on the io scheduler.
        Disposable streamDisposable = CombineStreams.combineLatest(locationPairStream, socketMonitor.getConnectionStream())
                .retry()
                .observeOn(Schedulers.io())
                .subscribe(p -> sendLocationUpdate(this, p), e -> logLocationError(e));

        DisposableKt.addTo(streamDisposable, disposables);
    }

    /**
     * Each of the five inputs is deduplicated before combining. mapToReportingState reads the
     * resulting quintuple by position, so the argument order here matters.
     */
    private static ObservableSource<Pair> createStateStream(LocationReporter this$0, Long it) {

        Observable<Boolean> s1 = this$0.serviceEnabledStream.distinctUntilChanged();
        Observable<ConnectionState> s2 = this$0.connectedStateStream.distinctUntilChanged();
        Observable<Optional<LocationInfo>> s3 = this$0.locationProviderStream.distinctUntilChanged();
        Observable<Boolean> s4 = this$0.dynamicReportingEnabled.distinctUntilChanged();
        Observable<Boolean> s5 = this$0.networkStateStream.map(type -> isNetworkAvailable(type)).distinctUntilChanged();

        return Observables.combineLatestAll(s1,
                s2,
                s3,
                s4,
                s5).subscribeOn(Schedulers.computation())
                .map(it2 -> mapToReportingState(it2));
    }

    private static Boolean isNetworkAvailable(NetworkType it) {
        return !it.equals(NetworkType.NONE);
    }

    /**
     * The provider is kept only when reporting is enabled and the connection state is not
     * CONNECTED; otherwise it becomes an empty Optional. Item5, the network flag, is not read, but
     * its changes still re-emit and so rebuild the location stream.
     */
    private static Pair mapToReportingState(Quintuple it) {
        Pair result;
        Optional location = (Optional) it.getItem3();
       Boolean dynamicReporting = (Boolean) it.getItem4();
        final boolean serviceEnabled = (Boolean)it.getItem1();
        final ConnectionState connectedState = (ConnectionState)it.getItem2();

        if(serviceEnabled && connectedState != ConnectionState.CONNECTED) {
            Logger.debug("Not Connected to tak, sending on location provider");
             result = new Pair(location, dynamicReporting);
        }
        else {
           Logger.debug("Connected to TAK, not sending on the location provider");
            result = new Pair(new Optional(null), dynamicReporting);
        }
        return result;
    }

    /**
     * An empty provider gives an empty stream, and switchMap disposes the previous one, so
     * reporting pauses until the state allows it again. Otherwise the dynamic flag chooses the
     * filtered or the timed stream over the provider's updates.
     */
    private static ObservableSource<Pair<Location, Integer>> createLocationStreamForState(LocationReporter this$0, Pair p) {
        Observable<Pair<Location, Integer>> stream;
        Optional location = (Optional) p.getFirst();
        Boolean dynamicReporting = (Boolean) p.getSecond();
        if(location.getValue() != null) {
           boolean dynamicReportingEnabled = dynamicReporting;
            if(dynamicReportingEnabled) {
                Logger.debug("Creating dynamically reported location");
                stream = this$0.createDynamicLocationStream(((LocationInfo)location.getValue()).locationUpdates());
            } else {
                Logger.debug("Creating statically reported location");
                stream = this$0.createStaticLocationStream(((LocationInfo)location.getValue()).locationUpdates());
            }
        } else {
            stream = Observable.empty();
        }

        return stream;
    }

    /**
     * Unpacks ((location, interval), userInfo) and returns (location, event), keeping the raw fix
     * so the send step can record it.
     */
    private static Pair createLocationUpdate(LocationReporter this$0, Pair p) {
        Pair locInt = (Pair) p.getFirst();
        UserInfo userInfo = (UserInfo) p.getSecond();
        final Location locationUpdate = (Location) locInt.getFirst();
        final int frequency = (Integer) locInt.getSecond();
        Logger.debug("Building Location Update Stream");

            return new Pair(locationUpdate, this$0.buildLocationUpdate(locationUpdate, frequency, userInfo));

    }

    /**
     * p is ((location, event), connection Optional). Sending happens only when a connection is
     * present and open; otherwise the update is dropped, and lastSentLocation keeps the last fix
     * that was really sent.
     */
    private static void sendLocationUpdate(LocationReporter this$0, Pair p) {
        Pair locationPair = (Pair) p.getFirst();
        final Optional connectionOptional = (Optional) p.getSecond();
        final boolean shouldSend = connectionOptional.getValue() != null && ((Connection)connectionOptional.getValue()).isOpen();
        if(shouldSend) {

            final Location locationUpdate = (Location) locationPair.getFirst();
            final CotEvent event = (CotEvent) locationPair.getSecond();
            Logger.debug("Sending location update");
                this$0.lastSentLocation = locationUpdate;
                ((Connection)connectionOptional.getValue()).sendEvent(event);
        }
    }

    private static void logLocationError(Throwable e) {
        Logger.error(e, "Error with location update stream");
    }

    /**
     * clear disposes every subscription but leaves the composite usable for new additions.
     */
    private void clearDisposables()
    {
        disposables.clear();
    }

    private static Boolean isNetworkConnected(NetworkType it) {
        return !it.equals(NetworkType.NONE);
    }

    private static Boolean hasLocationState(Optional p) {
        return p.isPresent();
    }

    /**
     * Checks run in a fixed order: no network comes first; then a missing login returns early;
     * then a blank or whitespace-only group. Next, with no socket error, the message depends on
     * whether the service is started, whether there is a provider and whether the connection is
     * CONNECTED. An ApiException error means login required, and any other error means still
     * connecting.
     */
    private static String computeStatusMessage(LocationReporter this$0, Boolean hasNetwork,
                                               String selectedGroup,
                                               Optional errorState,
                                               Boolean isAuthenticated,
                                               Boolean isServiceStarted,
                                               ConnectionState tcServerState,
                                               Boolean hasProvider) {
        String message;
        if(hasNetwork) {

            if(!isAuthenticated) {
                return this$0.stringProvider.getString(R.string.server_login_required);
            }
            if(StringsKt.isBlank(selectedGroup)) {
                message = this$0.stringProvider.getString(R.string.tb_service_no_group_selected);
            } else if(errorState.getValue() == null) {
                if(!isServiceStarted) {
                    message = this$0.stringProvider.getString(R.string.tb_service_disabled);
                } else if(!hasProvider) {
                    message = this$0.stringProvider.getString(R.string.tb_service_no_location);
                } else {
                    // Example: with network, a login, a group chosen, no error, the service
                    // started, a provider and state CONNECTED, the hand-off string is shown.
                    final ConnectionState connected = ConnectionState.CONNECTED;
                    if(tcServerState == connected) {
                        message = this$0.stringProvider.getString(R.string.tb_service_tak_hand_off);
                    } else {
                        message = this$0.stringProvider.getString(R.string.tb_service_sending_location);
                    }
                }
            } else if((errorState.getValue() instanceof ApiException)) {
               return this$0.stringProvider.getString(R.string.server_login_required);
            } else {
                message = this$0.stringProvider.getString(R.string.tb_service_trying_to_connect);
            }
        } else {
            message = this$0.stringProvider.getString(R.string.network_unavailable);
        }
        return message;
    }

    /**
     * Returns null until Factory.getOrCreate or setInstance has run.
     */
    public static final LocationReporter getInstance()
    {
        return instance;
    }

    public final static class Factory
    {
        private Factory() { }

        /**
         * Builds a reporter only when none exists. Later calls return the existing one and ignore
         * their arguments.
         */
        public final LocationReporter
        getOrCreate(final StringProvider stringProvider, Observable<Optional<AuthService>> serviceStream, Observable<ConnectionState> connectedStateStream, Observable<Optional<LocationInfo>> locationProviderStream, PreferenceProvider preferenceProvider, BatteryLevelProvider batteryLevelProvider, Observable<NetworkType> networkStateStream, String groupName)
        {
            if (LocationReporter.getInstance() == null) {
                LocationReporter.instance = new LocationReporter(stringProvider, serviceStream, connectedStateStream, locationProviderStream, preferenceProvider, batteryLevelProvider, networkStateStream, groupName);
            }

            final LocationReporter reporter = LocationReporter.getInstance();
            return reporter;
        }


    }



    public static final Factory factory = new Factory();

    private static Boolean isNotConnected(ConnectionState state) {
        return state != ConnectionState.CONNECTED;
    }

    private static Boolean isAuthenticatedAndNotConnected(Boolean isAuthenticated, Boolean notConnectedToTAK) {
        return isAuthenticated && notConnectedToTAK;
    }

    private static void logMonitoringState(Boolean it) {
        Logger.debug("Monitoring Enabled Stream: " + it);
    }

    /**
     * An empty connection Optional gives a Completable that fails with IllegalStateException.
     * Otherwise the text is sent when the Completable is subscribed.
     */
    private static CompletableSource buildSendCompletable(final String data, final Optional gs)
    {
        final Completable sendCompletable;

        if(gs.getValue() != null)
        {
            sendCompletable = Completable.fromAction(() -> sendData(gs, data));
        }
        else
        {
            sendCompletable = Completable.error(new IllegalStateException("No socket connection or connection in error state"));
        }

        return sendCompletable;
    }

    /**
     * Casts the Optional's value to Connection and sends the text on it.
     */
    private static void sendData(Optional $groupSelectionObject, String $data) {
        Connection gs = (Connection)$groupSelectionObject.getValue();
        gs.sendText($data);
    }

     private static Boolean isConnected(ConnectionState state) {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Uses only the connection stream's first value. singleOrError fails with
     * NoSuchElementException if that stream completes without emitting, and nothing is sent until
     * the caller subscribes.
     */
    public final Completable
    sendMessage(final String data)
    {
        Completable sendObservable = socketMonitor.getConnectionStream()
                .take(1L)
                .singleOrError()
                .flatMapCompletable(it -> buildSendCompletable(data, it));

        return sendObservable;
    }

    /**
     * Disposes any earlier chain before building a new one, so repeated calls replace reporting
     * instead of running it twice. The started flag is set before the chain is built.
     */
    public final void
    startService(final long startupDelay)
    {
        Logger.debug("Starting Service With Delay of " + startupDelay + " Ms");
        clearDisposables();
        disposables = new CompositeDisposable();
        serviceStartedSubject.accept(true);
        startReporting(startupDelay);
    }

    /**
     * Sets the flag to false first so the status message shows the service as disabled, then
     * disposes reporting and monitoring. A later startService can start them again.
     */
    public final void
    stopService()
    {
        Logger.debug("Stopping Service");
        serviceStartedSubject.accept(false);
        clearDisposables();
    }

    /**
     * Replaces the shared instance; passing null lets the next getOrCreate build a fresh reporter.
     */
    public static void setInstance(LocationReporter locationReporter) {
        instance = locationReporter;
    }
}
