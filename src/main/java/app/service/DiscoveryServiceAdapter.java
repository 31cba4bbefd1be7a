package app.service;

import java.util.Set;

import api.client.MulticastDiscovery;
import app.data.DiscoveryService;
import app.model2.BeaconId;
import app.requests.RequestFactory;
import io.reactivex.Observable;

/**
 * The DiscoveryService of the multicast listener: the discovered kits come through the
 * discovery request, and clearing stops the listener.
 */
public final class DiscoveryServiceAdapter implements DiscoveryService {

    private final MulticastDiscovery discovery;

    /**
     * The adapter does not start the listener. It wraps whichever listener it is given.
     */
    public DiscoveryServiceAdapter(MulticastDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public Observable<Set<BeaconId>> getDiscoveredPackages() {
        return RequestFactory.instance.createDiscoveryRequest(discovery);
    }

    @Override
    public void clear() {
        // Only stops the listener. Streams already returned by getDiscoveredPackages are not
        // disposed here.
        discovery.stop();
    }
}
