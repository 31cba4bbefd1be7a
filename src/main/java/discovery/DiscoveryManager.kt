package discovery

import api.client.MulticastDiscovery
import app.data.DiscoveryService
import app.service.DiscoveryServiceAdapter

/**
 * Holds the one multicast listener for flyaway kit announcements and hands it on as the
 * discovery service. Getting the service starts listening; destroy() stops it, and the next
 * getOrCreateService() listens again with the same listener, so the kits seen so far and the
 * streams already handed out stay.
 */
object DiscoveryManager {
    @JvmField
    val instance = this

    private val discovery = MulticastDiscovery()

    private var service: DiscoveryService? = null

    /**
     * Synchronized, so two concurrent first calls cannot each build an adapter.
     */
    @Synchronized
    fun getOrCreateService(): DiscoveryService {
        discovery.start()
        return service ?: DiscoveryServiceAdapter(discovery).also { service = it }
    }

    @Synchronized
    fun destroy() {
        // The field is not reset, so the next getOrCreateService returns this same adapter.
        service?.clear()
    }
}
