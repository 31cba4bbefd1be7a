/*
 * Relays traffic between a local TAK server and the current group connection, and reports a
 * combined connection state with a user-facing message. Text from the local client passes through
 * each middleware's process step and goes to the group connection; the group's payloads pass
 * through transform steps and go back out through the server. A parsed CoT event also refreshes
 * cached identity values in preferences, and when enabled, device locations are sent as CoT XML
 * datagrams to a loopback port. createSubscriptions wires every pipeline to one server, so a
 * server must be created before it runs. restartServer, startServerAfterDelay and stopServices
 * swap or tear down the server and its subscriptions under one lock.
 */
package app.oscar

import android.location.Location
import android.os.Build
import app.common.ConfigKey
import app.common.ConfigValue
import app.connection.fetchGroup
import app.connection.isConnectedStream
import api.client.CotConverter
import app.location.LocationBackend
import app.location.LocationInfo
import app.model.ConnectionState
import app.model.Optional
import app.model.Optionals
import app.model.Quadruple
import app.model2.Connection
import app.model2.CotEvent
import app.model2.Timestamp
import app.group.SocketMonitoringService
import app.util.NetworkType
import io.reactivex.rxkotlin.addTo
import app.rx.combineLatestPair
import app.rx.combineLatestQuadruple
import app.rx.filterNotEmpty
import app.rx.withLatestPair
import app.session.UserInfoRepository
import app.data.AuthService
import app.socketserver.ServerState
import app.socketserver.TakServer
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.text.Charsets
import timber.log.Timber

/**
 * A single instance is reached through Factory.getOrCreate. Its streams stay cold until
 * createSubscriptions subscribes to them, apart from the shared state/message stream, which
 * callers may also subscribe to.
 */
class CalteNixProxyService private constructor(
    private val preferencesProvider: PreferencesProvider,
    private val stringProvider: StringProvider,
    private val serviceProviderStream: Observable<Optional<AuthService>>,
    private val networkStateStream: Observable<NetworkType>,
    private val storageDirectory: String,
    private val locationProviderStream: Observable<Optional<LocationInfo>>,
    private val middleware: List<ConfigKey>,
    private val takDataGenerators: List<ConfigValue>
) {

    /**
     * Holds the server the current subscriptions were built against. It is null before
     * createServer and after closeServer.
     */
    private var server: TakServer? = null

    /**
     * Stops the server and clears the reference, so a delayed subscription step in
     * startServerAfterDelay that runs afterwards finds null and wires nothing.
     */
    private fun closeServer() {
        server?.stop()
        server = null
    }

    /**
     * Replaced on every createSubscriptions call. Disposing it ends every pipeline at once and,
     * through doOnDispose, pushes STOPPED into serverStateSubject.
     */
    private var subscriptions = CompositeDisposable()
    /**
     * Serializes restartServer, stopServices and both phases of startServerAfterDelay, so a server
     * and its subscriptions are never swapped halfway.
     */
    private val lock = Any()
    private val restartingSubject = BehaviorRelay.createDefault(false)
    /**
     * A handshake flag that only applyServerState toggles. It feeds back into
     * validConfigurationStream, so each toggle produces a new quadruple that drives the next step.
     */
    private val takConnectedSubject = BehaviorRelay.createDefault(false)
    private val networkStateSubject = BehaviorRelay.createDefault(NetworkType.NONE)
    /**
     * Generated once per instance and used as the event uid in every location XML, so all
     * broadcasts from one service share an identity.
     */
    private val uid = UUID.randomUUID().toString()
    private val multicastSocket = MulticastSocket().apply { timeToLive = 12 }
    /**
     * Must be declared before socketMonitoringService and validConfigurationStream, because both
     * call getServerStateStream while they initialize. Declaring it after them would leave the
     * relay null at that point.
     */
    private val serverStateSubject = BehaviorRelay.createDefault(ServerState.STOPPED)
    /**
     * The last argument is true only while the server state is CLIENT_PENDING or
     * CONNECTED_TO_CLIENT.
     */
    private val socketMonitoringService = SocketMonitoringService(
        serviceProviderStream,
        preferencesProvider.selectedGroupStream(serviceProviderStream),
        networkStateStream,
        UserInfoRepository.instance.isAuthenticatedStream(serviceProviderStream),
        getServerStateStream().map { it == ServerState.CLIENT_PENDING || it == ServerState.CONNECTED_TO_CLIENT }
    )

    /**
     * The quadruple holds, in order: configuration validity, the distinct server state, the
     * handshake flag, and whether the current group connection reports itself connected.
     * applyServerState reads the fourth value as networkConnected.
     */
    private val validConfigurationStream: Observable<Quadruple<Boolean, ServerState, Boolean, Boolean>> =
        combineLatestQuadruple(
            UserInfoRepository.instance.configurationValidStream(serviceProviderStream, preferencesProvider.get()),
            getServerStateStream().distinctUntilChanged(),
            takConnectedSubject.distinctUntilChanged(),
            // A new connection counts as not connected until it reports, so the handshake in
            // applyServerState sees the old one replaced even when the new one opens at once.
            socketMonitoringService.getGroupServicesStream()
                .switchMap { it.optionalValue?.isConnectedStream()?.startWith(false) ?: Observable.just(false) }
                .distinctUntilChanged()
        )

    /**
     * Built on first access and then reused, so every caller shares one upstream subscription.
     */
    private val serverStateAndMessageStreamHolder = lazy {
        val groupStateStream = combineLatestPair(
            UserInfoRepository.instance.groupNameStream(serviceProviderStream, preferencesProvider.get()),
            socketMonitoringService.getGroupServicesStream()
                .switchMap { it.optionalValue?.isConnectedStream() ?: Observable.just(false) }
        )
        // The 200 ms debounce collapses bursts of changes into one resolved pair, and
        // distinctUntilChanged drops repeats. replay(1) with refCount gives late subscribers the
        // last pair and releases upstream when the last subscriber leaves.
        combineLatestQuadruple(
            UserInfoRepository.instance.isAuthenticatedStream(serviceProviderStream),
            groupStateStream,
            socketMonitoringService.getErrorStream(),
            serverStateSubject
        )
            .debounce(200L, TimeUnit.MILLISECONDS)
            .map { resolveStateAndMessage(it) }
            .distinctUntilChanged()
            .share()
            .replay(1)
            .refCount()
    }

    private fun getServerStateAndMessageStream(): Observable<Pair<ConnectionState, String>> {
        return serverStateAndMessageStreamHolder.value
    }

    /**
     * The checks run in priority order and the first match wins. Missing authentication, a socket
     * error or an empty group name all give STOPPED before the server state is consulted. For
     * example, an authenticated user with no socket error, group "Alpha", CONNECTED_TO_CLIENT and
     * no socket connection gets OK with the not-connected-to-socket message for "Alpha".
     */
    private fun resolveStateAndMessage(
        quad: Quadruple<Boolean, Pair<String, Boolean>, Optional<Throwable>, ServerState>
    ): Pair<ConnectionState, String> {
        val (authenticated, groupState, socketError, serverState) = quad
        val (groupName, connectedToSocket) = groupState

        if (!authenticated) {
            Timber.d("Not authenticated")
            return ConnectionState.STOPPED to stringProvider.notAuthenticatedMessage()
        }
        if (socketError.optionalValue != null) {
            Timber.d("Socket in error state")
            return ConnectionState.STOPPED to stringProvider.socketErrorMessage()
        }
        if (groupName.isEmpty()) {
            Timber.d("Group name is empty")
            return ConnectionState.STOPPED to stringProvider.emptyGroupMessage()
        }
        // Once the server has a client, the group socket decides between OK and CONNECTED.
        // CONNECTED is the only value that enables location broadcasting.
        if (serverState == ServerState.CONNECTED_TO_CLIENT && groupName.isNotEmpty() && !connectedToSocket) {
            Timber.d("Connected to client and group name is not empty, but not connected to socket")
            return ConnectionState.OK to stringProvider.notConnectedToSocketMessage(groupName)
        }
        if (serverState == ServerState.CONNECTED_TO_CLIENT && groupName.isNotEmpty() && connectedToSocket) {
            Timber.d("Connected to client, group name is not empty and connected to socket")
            return ConnectionState.CONNECTED to stringProvider.connectedMessage(groupName)
        }

        // The when covers every ServerState, so a new enum value makes this fail to compile until
        // it is mapped.
        Timber.d("Falling back to server state (${serverState.name}) for simple state and message")
        return when (serverState) {
            ServerState.STARTED, ServerState.STARTING -> ConnectionState.OK to stringProvider.serverStartedMessage()
            ServerState.STOPPED, ServerState.IDLE -> ConnectionState.STOPPED to stringProvider.serverStoppedMessage()
            ServerState.ERROR -> ConnectionState.STOPPED to stringProvider.serverErrorMessage()
            ServerState.CLIENT_PENDING -> ConnectionState.OK to stringProvider.clientPendingMessage()
            ServerState.CONNECTED_TO_CLIENT -> ConnectionState.OK to stringProvider.connectedToClientMessage()
            ServerState.DISCONNECTED_FROM_CLIENT ->
                ConnectionState.STOPPED to stringProvider.disconnectedFromClientMessage()
        }
    }

    /**
     * hide() exposes the states as a plain Observable, so callers cannot push values into the
     * relay.
     */
    fun getServerStateStream(): Observable<ServerState> {
        return serverStateSubject.hide()
    }

    /**
     * Returns null whenever the parsed result is not a CotEvent, and forwardAtakMessage then skips
     * the cache update.
     */
    private fun parseCotMessage(message: String): CotEvent? {
        return CotConverter.parseMessage(message) as? CotEvent
    }

    // Builds a CoT position event for the local TAK client.
    private fun formatLocationXml(location: Location, name: String): String {
        val time = Timestamp()
        val stale = time.offset(1)
        // A name longer than 30 characters keeps its first 27 and gains "...", so a 35-character
        // name becomes exactly 30. The ampersand is escaped first, so the entities added for angle
        // brackets are not escaped a second time.
        val remarks = (if (name.length > 30) name.substring(0 until 27) + "..." else name)
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        // Each missing measurement falls back to a fixed default: 9999999 for altitude and both
        // accuracies, and 0 for speed and bearing.
        val altitude = if (location.hasAltitude()) location.altitude else 9999999.0
        val accuracy = if (location.hasAccuracy()) location.accuracy else 9999999f
        // Vertical accuracy is only read on API level O or later. Older devices always get the
        // default.
        val verticalAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) {
            location.verticalAccuracyMeters
        } else {
            9999999f
        }
        val speed = if (location.hasSpeed()) location.speed else 0f
        val bearing = if (location.hasBearing()) location.bearing else 0f
        // The start time equals the event time, and stale comes from time.offset(1).
        return "<?xml version='1.0' standalone='yes'?>\n<event version='2.0' uid='" + uid +
            "' type='a-f-G-I-U-T' time='" + time + "' start='" + time + "' stale='" + stale +
            "' how='m-g'> <point lat='" + location.latitude + "' lon='" + location.longitude +
            "' hae='" + altitude + "' ce='" + accuracy + "' le='" + verticalAccuracy +
            "'/> <detail> \n<precisionlocation geopointsrc='GPS' altsrc='GPS'/> <remarks>" + remarks +
            "</remarks> <track course='" + bearing + "' speed='" + speed + "'/> </detail></event>"
    }

    /**
     * Reads all five cached values first, then writes only the ones that differ, so an unchanged
     * event causes no preference writes.
     */
    private fun updateTakCaches(event: CotEvent) {
        Timber.v("Updating TAK Caches")

        val prefs = preferencesProvider.get()
        val cachedUid = prefs.getString("b_device_atak_id", "")
        val cachedCallsign = prefs.getString("b_atak_callsign", "")
        val cachedRole = prefs.getString("b_atak_team_role", "")
        val cachedColor = prefs.getString("b_atak_color", "")
        val cachedType = prefs.getString("b_type", "")

        // A parsed event keeps the event's uid as its id and the contact's callsign as its uid.
        val newUid = event.id
        val newCallsign = event.uid
        val newRole = event.teamMember.role
        val newColor = event.teamMember.color
        val newType = event.type

        if (cachedUid != newUid) {
            prefs.put("b_device_atak_id", newUid)
        }
        if (cachedCallsign != newCallsign) {
            prefs.put("b_atak_callsign", newCallsign)
        }
        if (cachedRole != newRole) {
            prefs.put("b_atak_team_role", newRole)
        }
        if (cachedColor != newColor) {
            prefs.put("b_atak_color", newColor)
        }
        if (cachedType != newType) {
            prefs.put("b_type", newType)
        }
    }

    /**
     * Emits one datagram per tick or location change, and only while three things hold: a location
     * provider is present that does not select the LOCATION_MANAGER backend, enhanced location is
     * enabled, and the resolved connection state is CONNECTED.
     */
    private fun createEnhancedLocationStream(): Observable<DatagramPacket> {
        return Observable.combineLatest(
            preferencesProvider.enhancedLocationEnabledStream(),
            locationProviderStream.distinctUntilChanged(),
            getServerStateObservable().distinctUntilChanged(),
            preferencesProvider.observeBroadcastInterval().distinctUntilChanged()
        ) { enhancedLocationEnabled, locationProvider, serverState, broadcastInterval ->

            val locationProviderPresent = locationProvider.optionalValue != null &&
                locationProvider.optionalValue?.selectBackend() != LocationBackend.LOCATION_MANAGER
            val isConnected = serverState == ConnectionState.CONNECTED
            val shouldStream = locationProviderPresent && enhancedLocationEnabled && isConnected

            if (!locationProviderPresent) {
                Timber.d("Provider is Location Manager, so it's a no-go")
            }

            // A failing condition becomes an empty Optional instead of a filtered event, so the
            // switchMap below can cancel an active location stream.
            if (shouldStream) {
                Pair(locationProvider, broadcastInterval)
            } else {
                Pair(Optional<LocationInfo>(null), broadcastInterval)
            }
        }.distinctUntilChanged()
            .switchMap { (locationProvider, broadcastInterval) ->
                if (locationProvider.isPresent) {
                    // Called only when the Optional is present, so the non-null assertion cannot
                    // fail here.
                    val location = locationProvider.optionalValue!!.locationUpdates()
                    // broadcastInterval is read as milliseconds. A value of 1000 ticks once per
                    // second.
                    val interval = Observable.interval(broadcastInterval.toLong(), TimeUnit.MILLISECONDS)
                    // Re-emits the latest location on every interval tick and also on every new
                    // location. Nothing is emitted until both the first location and the first
                    // tick have arrived.
                    Observable.combineLatest(
                        location,
                        interval
                    ) { location, _ -> location }
                } else {
                    // Completing empty here, inside switchMap, stops broadcasting without ending
                    // the outer stream.
                    Observable.empty<Location>()
                }
            }.let { locationStream ->
                locationStream
                    .withLatestPair(UserInfoRepository.instance.groupNameStream(serviceProviderStream, preferencesProvider.get()))
                    .map { (location, callsign) ->
                        val displayName = if (callsign.isNotEmpty()) "Sit(x)-$callsign" else "CalteNix-Sit(x)"
                        // With callsign "Bravo" the remarks read "Sit(x)-Bravo". An empty group
                        // name gives "CalteNix-Sit(x)".
                        val xml = formatLocationXml(location, displayName)
                        xml.toByteArray(Charsets.UTF_8)
                    }
                    .let { bytesStream ->
                        bytesStream
                            .withLatestPair(preferencesProvider.port)
                            .map { (bytes, port) ->
                                DatagramPacket(bytes, bytes.size, InetAddress.getByName("127.0.0.1"), port)
                            }
                    }
            }
    }

    /**
     * Replaces the reference without stopping an existing server, so callers run closeServer first
     * when one may exist.
     */
    private fun createServer() {
        val port = preferencesProvider.serverPort()
        Timber.d("Creating server on port $port")
        server = TakServer(port, storageDirectory)
    }

    /**
     * Every pipeline is subscribed against the server passed in, not against the field, so a later
     * swap of the field does not redirect these subscriptions.
     */
    private fun createSubscriptions(server: TakServer) {
        Timber.d("Creating Subscriptions")
        // Clearing the old container and then replacing it also handles one that was already
        // disposed, since a disposed CompositeDisposable rejects new additions.
        subscriptions.clear()
        subscriptions = CompositeDisposable()

        socketMonitoringService.monitor().addTo(subscriptions)

        // The server's own states are mirrored into serverStateSubject. On disposal the mirror
        // falls back to STOPPED.
        server.getServerStateStream()
            .subscribeOn(Schedulers.computation())
            .doOnDispose { onStateDisposed(this) }
            .subscribe({ echoServerState(this, it) }, { logServerStreamError(it) })
            .addTo(subscriptions)

        // skip(1) drops the current port, so only a later change triggers a restart.
        preferencesProvider.getServerPortStream()
            .skip(1L)
            .subscribeOn(Schedulers.computation())
            .subscribe({ restartOnPortChange(this, it) }, { logPortStreamError(it) })
            .addTo(subscriptions)

        validConfigurationStream
            .subscribeOn(Schedulers.computation())
            .subscribe { applyServerState(server, it) }
            .addTo(subscriptions)

        // Text from the local client passes the inbound middleware, and empty results are dropped.
        // The rest is paired with the current group connection and sent on the io scheduler.
        server.getMessageStream()
            .subscribeOn(Schedulers.computation())
            .map { applyInboundMiddleware(this, it) }
            .filter { isOptionalPresent(it) }
            .map { unwrapValue(it) }
            .withLatestPair(socketMonitoringService.getGroupServicesStream())
            .observeOn(Schedulers.io())
            .subscribe({ forwardAtakMessage(this, it) }, { logSendError(it) })
            .addTo(subscriptions)

        // Provider changes that produce no domain are filtered out, so the server always gets a
        // non-empty base URL with the latest refresh token.
        val domainStream = serviceProviderStream.distinctUntilChanged()
            .map { getProviderDomain(it) }
            .filterNotEmpty()
        Observable.combineLatest(
            preferencesProvider.refreshTokenStream(),
            domainStream
        ) { refreshToken, url -> pairCredentials(refreshToken, url) }
            .subscribeOn(Schedulers.computation())
            .subscribe { updateServerConfig(server, it) }
            .addTo(subscriptions)

        // The 2-second debounce turns a burst of exceptions into one restart, fired after the
        // errors stop. Empty Optionals never trigger one.
        server.getServerExceptionStream()
            .subscribeOn(Schedulers.computation())
            .debounce(2L, TimeUnit.SECONDS)
            .filter { hasServerException(it) }
            .subscribe { restartOnServerError(this, it) }
            .addTo(subscriptions)

        // switchMap drops the previous connection's group stream when the connection changes. A
        // missing connection yields nothing until a connection is present again.
        socketMonitoringService.getGroupServicesStream()
            .distinctUntilChanged()
            .subscribeOn(Schedulers.computation())
            .switchMap { switchToGroupStream(it) }
            .observeOn(Schedulers.computation())
            .map { applyOutboundMiddleware(this, it) }
            .filter { hasGroupPayload(it) }
            .subscribe({ sendToTak(server, it) }, { logSendToAtakError(it) })
            .addTo(subscriptions)

        // All generators are merged into one subscription, which is skipped entirely when there
        // are none.
        if (takDataGenerators.isNotEmpty()) {
            val takDataStreams = takDataGenerators.map { it.dataStream() }
            Observable.merge(takDataStreams)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe({ sendTakData(server, it) }, { logTakGeneratorError(it) })
                .addTo(subscriptions)
        }

        createEnhancedLocationStream()
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.io())
            .subscribe({ sendDatagram(this, it) }, { logLocationError(it) })
            .addTo(subscriptions)
    }

    private fun echoServerState(service: CalteNixProxyService, state: ServerState) {
        Timber.d("Echoing the server state: $state")
        service.serverStateSubject.accept(state)
    }

    private fun logServerStreamError(e: Throwable) {
        Timber.e(e, "Error with the server stream")
    }

    private fun restartOnPortChange(service: CalteNixProxyService, port: Int) {
        Timber.d("Server port changed, restarting")
        service.restartServer()
    }

    private fun logPortStreamError(e: Throwable) {
        Timber.e(e, "Error with port stream")
    }

    /**
     * An invalid configuration stops the server before any other rule applies. The handshake works
     * as follows. First, CLIENT_PENDING with both flags false sets the flag to true. Then, once
     * the group connection also reports connected, the flag is reset and the server starts. Loss
     * of the group connection disconnects a connected client or stops a started server.
     */
    private fun applyServerState(server: TakServer, quad: Quadruple<Boolean, ServerState, Boolean, Boolean>) {
        val (isValid, state, takConnected, networkConnected) = quad

        if (!isValid) {
            Timber.d("Invalid state, shutting down server")
            server.stop()
            return
        }

        when {

            // The accepted value re-enters validConfigurationStream and produces the next
            // quadruple, which this method then handles.
            state == ServerState.CLIENT_PENDING && !takConnected && !networkConnected -> {
                Timber.d("Getting new connection")
                takConnectedSubject.accept(true)
            }

            state == ServerState.CLIENT_PENDING && takConnected && networkConnected -> {
                Timber.d("New connection ready")
                takConnectedSubject.accept(false)
                server.start()
            }

            state == ServerState.CONNECTED_TO_CLIENT && !networkConnected -> {
                Timber.d("No internet")
                server.disconnectClient()
            }

            state == ServerState.STARTED && !networkConnected -> {
                Timber.d("No internet")
                server.stop()
            }

            // STOPPED and IDLE both go through startIfPossible once the group connection reports
            // connected.
            state == ServerState.STOPPED && networkConnected -> {
                Timber.d("Have internet ")
                server.startIfPossible()
            }

            state == ServerState.IDLE && networkConnected -> {
                Timber.d("Have internet ")
                server.startIfPossible()
            }
        }
    }

    /**
     * Runs each middleware's process step in list order on the previous result. A null ends the
     * chain and empties the result. For example, if the second of three middleware returns null,
     * the third is never called and the message is dropped.
     */
    private fun applyInboundMiddleware(service: CalteNixProxyService, incomingData: String): Optional<String> {
        var current: String? = incomingData
        for (middleware in service.middleware) {
            current = current?.let { middleware.process(it) }
            if (current == null) {
                break
            }
        }
        return Optionals.of(current)
    }

    private fun isOptionalPresent(opt: Optional<String>): Boolean {
        return opt.isPresent
    }

    private fun unwrapValue(opt: Optional<String>): String {
        return opt.optionalValue!!
    }

    /**
     * The message is sent only when a connection is present, but the cache update runs whenever
     * the text parses as a CotEvent, even with no connection.
     */
    private fun forwardAtakMessage(service: CalteNixProxyService, pair: Pair<String, Optional<Connection>>) {
        val (data, maybeConnection) = pair
        Timber.v("Sending data to TC from ATAK: $data")

        maybeConnection.optionalValue?.let { connection ->
            connection.sendText(data)
        }
        val cotEvent = service.parseCotMessage(data)
        if (cotEvent != null) {
            service.updateTakCaches(cotEvent)
        }
    }

    private fun logSendError(e: Throwable) {
        Timber.e(e, "Error sending data to Team Connect")
    }

    /**
     * An absent provider maps to an empty domain, which domainStream then filters out.
     */
    private fun getProviderDomain(opt: Optional<AuthService>): String {
        return opt.optionalValue?.getDomain() ?: ""
    }

    private fun pairCredentials(refreshToken: String, url: String): Pair<String, String> {
        return Pair(refreshToken, url)
    }

    /**
     * The log shows only the first six characters of the token.
     */
    private fun updateServerConfig(server: TakServer, pair: Pair<String, String>) {
        val (token, baseUrl) = pair
        Timber.d("Updating server on refresh token (${token.take(6)}...) and/or base url ($baseUrl)")
        server.setRefreshToken(token)
        server.setBaseUrl(baseUrl)
    }

    private fun hasServerException(opt: Optional<Throwable>): Boolean {
        return opt.isPresent
    }

    /**
     * restartServer disposes the subscription that called it, so each exception burst causes at
     * most one restart through this subscription.
     */
    private fun restartOnServerError(service: CalteNixProxyService, opt: Optional<Throwable>) {
        Timber.e(opt.optionalValue, "Server encountered an error, restarting service")
        service.restartServer()
    }

    private fun switchToGroupStream(gs: Optional<Connection>): Observable<String> {
        return if (gs.optionalValue != null) {
            Timber.d("Has group services, switching streams to data")
            gs.optionalValue!!.fetchGroup()
        } else {
            Timber.d("Does not have group services, emitting empty observable")
            Observable.empty()
        }
    }

    /**
     * Mirrors applyInboundMiddleware but calls transform, so one middleware list handles both
     * directions.
     */
    private fun applyOutboundMiddleware(service: CalteNixProxyService, incomingData: String): Optional<String> {
        var current: String? = incomingData
        for (middleware in service.middleware) {
            current = current?.let { middleware.transform(it) }
            if (current == null) {
                break
            }
        }
        return Optionals.of(current)
    }

    private fun hasGroupPayload(opt: Optional<String>): Boolean {
        return opt.isPresent
    }

    /**
     * Only present payloads reach this method because of the hasGroupPayload filter.
     */
    private fun sendToTak(server: TakServer, opt: Optional<String>) {
        Timber.v("Received message from CalteNix and sending to TAK: $opt")
        opt.optionalValue?.let { server.send(it) }
    }

    private fun logSendToAtakError(e: Throwable) {
        Timber.e(e, "Error sending message to ATAK")
    }

    private fun sendTakData(server: TakServer, data: String) {
        server.send(data)
    }

    private fun logTakGeneratorError(e: Throwable) {
        Timber.e(e, "Error with takGenerator stream")
    }

    /**
     * Sends each packet to its own address, the loopback address and the configured port, through
     * the instance's shared socket.
     */
    private fun sendDatagram(service: CalteNixProxyService, packet: DatagramPacket) {
        service.multicastSocket.send(packet)
    }

    private fun logLocationError(e: Throwable) {
        Timber.e(e, "Error with enhanced location stream")
    }

    /**
     * Runs when the subscriptions are disposed, so observers see STOPPED after every restart or
     * stop, before any new server reports its state.
     */
    private fun onStateDisposed(service: CalteNixProxyService) {
        Timber.d("Disposing server state stream, so defaulting state to STOPPED")
        service.serverStateSubject.accept(ServerState.STOPPED)
    }


    /**
     * Both public projections share the replayed state/message stream, so they stay consistent
     * with each other.
     */
    fun getServerMessageStream(): Observable<String> {
        return getServerStateAndMessageStream().map { it.second }
    }

    fun getServerStateObservable(): Observable<ConnectionState> {
        return getServerStateAndMessageStream().map { it.first }
    }

    /**
     * The steps run in order under the lock: dispose the old pipelines (which emits STOPPED), stop
     * the old server, create a new one, then wire it. restartingSubject is true for the whole
     * sequence.
     */
    fun restartServer() {
        synchronized(lock) {
            restartingSubject.accept(true)
            subscriptions.dispose()
            closeServer()
            createServer()
            server?.let { createSubscriptions(it) }
            restartingSubject.accept(false)
        }
    }

    /**
     * The server is created under the lock. The subscriptions are created later on GlobalScope,
     * after delayMs, under the lock again, against whatever server is set at that moment.
     */
    fun startServerAfterDelay(delayMs: Long) {
        synchronized(lock) {
            Timber.d("Creating server")
            createServer()

            GlobalScope.launch {
                Timber.d("Starting CalteNix service with delay of $delayMs Ms")
                delay(delayMs)
                // If stopServices ran during the delay, the server is null and no subscriptions
                // are created.
                synchronized(lock) { server?.let { createSubscriptions(it) } }
                Timber.d("Subscriptions created")
            }
        }
    }

    /**
     * Leaves the server reference null. Only restartServer or startServerAfterDelay brings the
     * service back.
     */
    fun stopServices() {
        synchronized(lock) {
            subscriptions.dispose()
            closeServer()
        }
    }

    companion object Factory {
        @Volatile
        private var instance: CalteNixProxyService? = null

        fun getOrCreate(
            preferencesProvider: PreferencesProvider,
            stringProvider: StringProvider,
            serviceProviderStream: Observable<Optional<AuthService>>,
            networkStateStream: Observable<NetworkType>,
            storageDirectory: String,
            locationProviderStream: Observable<Optional<LocationInfo>>,
            middleware: List<ConfigKey>,
            takDataGenerators: List<ConfigValue>
        ): CalteNixProxyService {
            // Once an instance exists, later calls return it and ignore their arguments.
            if (instance == null) {
                instance = CalteNixProxyService(
                    preferencesProvider = preferencesProvider,
                    stringProvider = stringProvider,
                    serviceProviderStream = serviceProviderStream,
                    networkStateStream = networkStateStream,
                    storageDirectory = storageDirectory,
                    locationProviderStream = locationProviderStream,
                    middleware = middleware,
                    takDataGenerators = takDataGenerators
                )
            }
            return instance!!
        }
    }
}
