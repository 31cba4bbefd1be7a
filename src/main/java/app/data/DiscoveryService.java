package app.data;

import app.model2.BeaconId;

import io.reactivex.Observable;

import java.util.Set;

public interface DiscoveryService {
    /**
     * A Set, so each BeaconId appears at most once per emission.
     */
    Observable<Set<BeaconId>> getDiscoveredPackages();

    void clear();
}
