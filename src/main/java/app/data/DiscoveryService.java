package app.data;

import app.model2.BeaconId;

import h4.h_2;

import java.util.Set;

public interface DiscoveryService {
    /**
     * A Set, so each BeaconId appears at most once per emission.
     */
    h_2<Set<BeaconId>> getSubscriptions();

    void clear();
}
