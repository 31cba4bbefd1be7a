/*
 * Keeps a group Connection in step with the monitoring flag, the takConnection flag, the network
 * type and the selected group. It publishes that connection through groupServicesSubject and the
 * latest failure through currentErrorSubject. startMonitoring combines the three flag streams and,
 * for each combination, either switches to a group monitor or emits an empty Optional; scan steps
 * at both levels close the connection being replaced. The group monitor reads groupServicesSubject
 * back: it watches the published connection's enabled state, and losing it or having none leads to
 * fetching the selected group and opening a new stream through the AuthService. An error in the
 * monitor publishes the error, closes and clears the current connection, and resubscribes after
 * two seconds.
 */
package app.group;

import app.connection.ClientExtensionsKt;
import api.client.ApiException;
import api.client.ApiException2;
import app.model2.Connection;
import app.data.AuthService;
import app.model.Optional;
import app.model.Optionals;
import app.subject.BehaviorSubject;
import app.util.NetworkType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;
import kotlin.Triple;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import logging.Logger;

import streams.CombineStreams;
import rx.ObservableCombiner;
import rx.Observables;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors the current "selected" group, creates a group service for it, and passes
 * the group service to a Subject that other classes can query to get the current service.
 */
public final class SocketMonitoringService {

	/**
	 * Status of the published connection as the group monitor sees it; NO_SERVICE means no
	 * connection is published at all.
	 */
	private enum ConnectionState {
		CONNECTED,
		NOT_CONNECTED,
		NO_SERVICE
	}

	public SocketMonitoringService(
			final Observable<Optional<AuthService>> calteNixServiceStream,
            final Observable<String> selectedGroupStream,
            final Observable<NetworkType> networkStateObservable,
			final Observable<Boolean> monitoringEnabledStream,
			final Observable<Boolean> takConnectionStream) {
		this.calteNixService = calteNixServiceStream;
		this.selectedGroup = selectedGroupStream;
		this.networkState = networkStateObservable;
		this.monitoringEnabled = monitoringEnabledStream;
		this.takConnection = takConnectionStream;

		// Both subjects are seeded with empty Optionals, which onDisposed and retryAfterDelay rely
		// on when they unwrap the current value with getValue().getValue().
		this.groupServicesSubject = BehaviorSubject.createDefault(new Optional<>(null));
		this.currentErrorSubject = BehaviorSubject.createDefault(new Optional<>(null));
	}

	/**
	 * Monitors the selected group stream, creates a handler for the selected group, and passes
	 * the group handling service to an observable stream that can be consumed by other objects
	 * @return a Disposable that stops monitoring when disposed.
	 */
	public Disposable startMonitoring(final boolean requestAckIfUuidExists) {
		// distinctUntilChanged on each input keeps repeated values from restarting the switchMap
		// below, which would dispose the running group monitor.
		final Observable<Boolean> monitoringEnabledChanges = this.monitoringEnabled.distinctUntilChanged();
		final Observable<Boolean> takConnectionChanges = this.takConnection.distinctUntilChanged();
		final Observable<NetworkType> networkStateChanges = this.networkState.distinctUntilChanged();

		// switchMap disposes the previous inner stream whenever the combination changes. scan is
		// seeded with an empty Optional and emits that seed first; after that, it closes the
		// previously emitted connection as each new one arrives.
		return Observables.combineLatest(monitoringEnabledChanges, takConnectionChanges, networkStateChanges)
				.doOnNext(SocketMonitoringService::logMonitoringChange)
				.subscribeOn(Schedulers.computation())
				.switchMap(triple -> resolveGroupConnection(this, requestAckIfUuidExists, triple))
				.scan(new Optional<Connection>(null), (lastGroup, currentGroup) -> replaceGroupAndClose(lastGroup, currentGroup))
				.doOnDispose(() -> onDisposed(this))
				.subscribe(group ->
				{
					Logger.debug("Setting group services. Is null: " + (group.getValue() == null));
					// This subject is also an input of createGroupMonitor, so each published
					// connection feeds back into the connection-status watch.
					this.groupServicesSubject.accept(group);
				}, SocketMonitoringService::logSocketError);
	}

	public Observable<Optional<Throwable>> getCurrentErrorStream() {
		return this.currentErrorSubject.hide();
	}

	public Observable<Optional<Connection>> getGroupServicesStream() {
		return this.groupServicesSubject.hide();
	}

	private final BehaviorSubject<Optional<Throwable>> currentErrorSubject;
	private final Observable<NetworkType> networkState;
	private final Observable<Boolean> takConnection;
	private final Observable<Optional<AuthService>> calteNixService;
	private final Observable<String> selectedGroup;
	private final Observable<Boolean> monitoringEnabled;
	private final BehaviorSubject<Optional<Connection>> groupServicesSubject;

	/**
	 * Creates a new group monitor to query group connection status and updating the current selection.
	 */
	private Observable<Optional<Connection>> createGroupMonitor(final boolean requestAckIfUuidExists) {
		// Each pair of published connection and selected group id goes, together with its
		// predecessor, to ServiceReuseFunction, starting from a seed of empty connection and empty
		// id, so a group switch becomes no service. switchMap then follows only the status of the
		// latest result.
		final Observable<ConnectionState> connectionStates = ObservableCombiner.combine(Observables.combineLatest(this.groupServicesSubject, this.selectedGroup).subscribeOn(Schedulers.computation()), new Pair<>(new Optional<Connection>(null), ""), ServiceReuseFunction.INSTANCE)
				.switchMap(SocketMonitoringService::monitorConnectionStatus);

		// Decides from the previous and the current state whether a new connection is needed
		final class ConnectionChangeFunction extends Lambda<Boolean> implements Function2<ConnectionState, ConnectionState, Boolean> {
			ConnectionChangeFunction() {
				super(2);
			}

			@Override
			public Boolean invoke(ConnectionState previousState, ConnectionState currentState) {
				Logger.debug("Previous State: " + previousState.name() + "; Current State: " + currentState.name());
				// Because the error is cleared only on CONNECTED, an error published by
				// retryAfterDelay stays visible until a later connection reports enabled.
				if (currentState == ConnectionState.CONNECTED) {
					Logger.debug("Currently connected, resetting error state flag");
					currentErrorSubject.accept(new Optional<>(null));
				}
				// Example: NO_SERVICE after any state gives true; CONNECTED then NOT_CONNECTED
				// gives true; NOT_CONNECTED twice gives false, so a connection that has not yet
				// reported enabled is left alone rather than reopened.
				return currentState == ConnectionState.NO_SERVICE
						|| (previousState == ConnectionState.CONNECTED && currentState == ConnectionState.NOT_CONNECTED);
			}
		}

		// Set when this monitor is disposed, including by the outer switchMap, so that
		// closeIfDisposed closes a connection whose opening on the io scheduler finished
		// afterwards.
		final AtomicBoolean disposed = new AtomicBoolean(false);
		// Only transitions that need a connection pass. Each one reads the selected group once,
		// pairs it with the auth service stream, opens the stream on an io thread, closes the
		// previous connection in the unseeded scan and drops empty results. On error, retryWhen
		// resubscribes the whole chain.
		return CombineStreams.withLatestFrom(ObservableCombiner.combine(connectionStates, ConnectionState.NO_SERVICE, new ConnectionChangeFunction())
						.filter(SocketMonitoringService::isConnectionNeeded)
						.switchMap(needed -> fetchSelectedGroup(this, needed)), this.calteNixService)
				.observeOn(Schedulers.io())
				.map(pair -> createGroupServices(requestAckIfUuidExists, pair))
				.map(group -> closeIfDisposed(disposed, group))
				.scan((prevGroupSvc, currentGroupSvc) -> replaceGroupServiceAndClose(prevGroupSvc, currentGroupSvc))
				.filter(SocketMonitoringService::hasGroup)
				.retryWhen(errors -> retryOnErrorStream(this, errors))
				.doOnDispose(() -> disposed.set(true));
	}

	/**
	 * A connection still being opened when this monitor is switched away or disposed reaches no one
	 * who would close it, so it is closed here.
	 */
	private static Optional<Connection> closeIfDisposed(AtomicBoolean disposed, Optional<Connection> group) {
		if (disposed.get() && group.getValue() != null) {
			Logger.debug("Monitor disposed while opening, closing the new group");
			group.getValue().close();
		}
		return group;
	}

	public static Disposable startMonitoring$default(SocketMonitoringService this$0, boolean z, int i, Object obj) {
		// Bit 0 of the mask selects the default; monitor() passes mask 1, so
		// requestAckIfUuidExists becomes true whatever z is.
		return this$0.startMonitoring((i & 1) != 0 ? true : z);
	}

	/**
	 * Logs the monitoring change
	 */
	private static final void logMonitoringChange(Triple<Boolean, Boolean, NetworkType> triple) {
		Logger.debug("Monitoring Enabled Changed: " + triple);
	}

	/**
	 * Creates a group monitor and returns it if we need a connection, or returns an empty group if we don't
	 */
	private static final ObservableSource<Optional<Connection>> resolveGroupConnection(SocketMonitoringService this$0, boolean requestAckIfUuidExists, Triple<Boolean, Boolean, ? extends NetworkType> triple) {
		ObservableSource<Optional<Connection>> just;
		Boolean isEnabled = (Boolean) triple.component1();
		Boolean isTakConnected = (Boolean) triple.component2();
		NetworkType networkState = (NetworkType) triple.component3();

		if ((isEnabled.booleanValue() && isTakConnected.booleanValue() && networkState != NetworkType.NONE)) {
			Logger.debug("Monitoring enabled, TAK connected, and network, switching to group monitor");
			just = this$0.createGroupMonitor(requestAckIfUuidExists);
		} else {
			// Reached only when not all three conditions hold. This test then fails only for
			// monitoring enabled, takConnection false and a network other than NONE, which opens a
			// monitor with acknowledgement requests off; every other case publishes no connection
			// and clears the error.
			if (!isEnabled.booleanValue() || isTakConnected.booleanValue() || networkState == NetworkType.NONE) {
				Logger.debug("A new connection is not required or no network, clearing group and resetting error state");
				this$0.currentErrorSubject.accept(new Optional<>(null));
				just = Observable.just(new Optional<Connection>(null));
			} else {
				Logger.debug("Monitoring enabled, TAK not connected, and network, switching to group monitor");
				just = this$0.createGroupMonitor(false);
			}
		}

		return just;
	}

	private static final Optional<Connection> replaceGroupAndClose(Optional<Connection> lastGroup, Optional<Connection> newGroup) {
		// Runs once per emission after the seed, so every inner switch or empty result closes
		// whatever was published before it.
		Connection it = lastGroup.getValue();
		if (it != null) {
			Logger.debug("Closing last group");
			it.close();
		}
		return newGroup;
	}

	private static final void onDisposed(final SocketMonitoringService this$0) {
		Logger.debug("Disposed, ensuring group services are closed");
		// The subject is not cleared here and keeps referring to the connection after it is
		// closed.
		Connection it = this$0.groupServicesSubject.getValue().getValue();
		if (it != null) {
			it.close();
		}
	}

	private static final void logSocketError(final Throwable error) {
		Logger.error(error, "Error with socket service");
	}

	/**
	 * Switch to the group monitor
	 */
	private static final Observable<ConnectionState> monitorConnectionStatus(Optional<Connection> svc) {
		Observable<ConnectionState> just;

		if (svc.getValue() != null) {
			Logger.debug("Group emitted, switching to monitor connection status");
			// Maps each enabled value reported by the connection to CONNECTED or NOT_CONNECTED;
			// the caller's switchMap drops this watch when another service arrives.
			just = ClientExtensionsKt.observeEnabled((Connection) svc.getValue(), true).map(b -> toConnectionState(b));
		} else {
			Logger.debug("No Existing Service");
			just = Observable.just(SocketMonitoringService.ConnectionState.NO_SERVICE);
		}
		return just;
	}

	private static final ConnectionState toConnectionState(Boolean connected) {
		return connected ? SocketMonitoringService.ConnectionState.CONNECTED : SocketMonitoringService.ConnectionState.NOT_CONNECTED;
	}

	private static final Observable<String> fetchSelectedGroup(SocketMonitoringService $tmp0, Boolean needsConnection) {
		Logger.debug("Needed connection, getting selected group");
		// take(1) uses only the selection current at the moment a connection is needed; later
		// group changes reach this path through connectionStates instead.
		return $tmp0.selectedGroup.take(1L);
	}

	private static final Optional<Connection> createGroupServices(boolean requestAckIfUuidExists, Pair<String, Optional<AuthService>> id) throws ApiException, ApiException2 {
		String groupUuid = id.component1();
		Optional<AuthService> calteNixService = id.component2();
		Optional<Connection> connection = new Optional<>(null);

		// A blank id or a missing auth service yields an empty Optional, which hasGroup later
		// drops. Exceptions from openStream end the chain and go to retryWhen.
		if (!StringsKt.isBlank(groupUuid) && calteNixService.getValue() != null) {
			Logger.debug("Getting new group services for group: " + groupUuid + "; Auto Ack Enabled: " + requestAckIfUuidExists);
			connection = Optionals.of(((AuthService) calteNixService.getValue()).openStream(groupUuid, requestAckIfUuidExists));
		} else {
			Logger.debug("Either group id (" + groupUuid + ") or caltenix services is invalid (has value: " + calteNixService.isPresent() + ")" + ", unable to get group services");
		}
		return connection;
	}

	private static final Optional<Connection> replaceGroupServiceAndClose(Optional<Connection> prevGroupSvc, Optional<Connection> currentGroupSvc) {
		Logger.debug("Closing the last group, if there was one");
		// The scan has no seed, so its first connection passes through without this call, and
		// closing starts with the second one.
		Connection it = prevGroupSvc.getValue();
		if (it != null) {
			it.close();
		}

		return currentGroupSvc;
	}

	private static final Observable<Long> retryAfterDelay(SocketMonitoringService $tmp0, Throwable error) {
		Logger.error(error, "Retrying due to error");
		// The order matters: the error is published, the held connection is closed and the subject
		// is cleared, all before the two-second timer, whose tick makes retryWhen resubscribe and
		// rebuild the monitor.
		$tmp0.currentErrorSubject.accept(Optionals.of(error));

		Connection it = $tmp0.groupServicesSubject.getValue().getValue();
		if (it != null) {
			it.close();
		}

		$tmp0.groupServicesSubject.accept(new Optional<>(null));
		return Observable.timer(2L, TimeUnit.SECONDS);
	}

	private static final Observable<Long> retryOnErrorStream(SocketMonitoringService $tmp0, Observable<Throwable> errorStream) {
		// flatMap turns each error into its own timer, so every error schedules one
		// resubscription.
		return errorStream.flatMap(error -> retryAfterDelay($tmp0, error));
	}

	private static final boolean hasGroup(Optional<Connection> group) {
		Logger.debug("Filtering out emissions with no group; Has group: " + group.isPresent());
		return group.isPresent();
	}

	private static final boolean isConnectionNeeded(Boolean needsConnection) {
		Logger.debug("Filtering only emissions that need a connection. Needs connection: " + needsConnection.booleanValue());
		return needsConnection.booleanValue();
	}

	// The names callers use for the members above.

	public Disposable monitor(final boolean requestAckIfUuidExists) {
		// Alias for callers; it behaves exactly like startMonitoring.
		return startMonitoring(requestAckIfUuidExists);
	}

	public Disposable monitor() {
		return startMonitoring$default(this, false, 1, null);
	}

	public Observable<Optional<Throwable>> getErrorStream() {
		return getCurrentErrorStream();
	}

	public Observable<Optional<Connection>> getConnectionStream() {
		return getGroupServicesStream();
	}
}
