package app.connection

import app.model2.Connection
import app.requests.RequestFactory
import io.reactivex.Observable

/**
 * Every text message the group connection receives.
 */
fun Connection.fetchGroup(): Observable<String> {
    // Each call builds its request through the shared RequestFactory instance.
    return RequestFactory.instance.createGroupStringRequest(this)
}

/**
 * Whether the group connection is open. With errorsEnabled a failure of the connection ends the
 * stream with that error (SocketMonitoringService retries on it); otherwise it is reported as
 * false, which is all the TAK link needs to know.
 */
@JvmName("observeEnabled")
fun Connection.isConnectedStream(errorsEnabled: Boolean = false): Observable<Boolean> {
    // From Java this is called observeEnabled, and errorsEnabled must then be passed explicitly.
    return RequestFactory.instance.createGroupFlagRequest(this, errorsEnabled)
}
