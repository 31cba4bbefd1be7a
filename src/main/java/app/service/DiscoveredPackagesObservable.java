/*
 * Turns the multicast discovery service into an Observable of the current set of discovered kits.
 * A subscription first emits getKits() synchronously and then registers a
 * DiscoveredPackagesListener. On each onMessage callback the listener emits the full current set
 * from getKits() again, not just the new package. The listener's dispose, inherited from
 * DiscoveryCallback, removes it from the service, and subscribeActual covers a dispose that
 * happens before the listener was added.
 */
package app.service;

import java.util.Set;

import api.client.MulticastDiscovery;
import app.model2.BeaconId;
import io.reactivex.Observable;
import io.reactivex.Observer;
import kotlin.jvm.internal.Intrinsics;

// Emits the set of discovered packages on subscribe and again whenever a package is discovered.
public final class DiscoveredPackagesObservable extends Observable<Set<BeaconId>> {
    private final MulticastDiscovery discoveryService;
    public DiscoveredPackagesObservable(MulticastDiscovery discoveryService) {
        super();
        Intrinsics.checkNotNullParameter(discoveryService, "discoveryService");
        this.discoveryService = discoveryService;
    }
    private final class DiscoveredPackagesListener extends DiscoveryCallback {
        private final Observer<? super Set<BeaconId>> observer;
        public DiscoveredPackagesListener(MulticastDiscovery discoveryService, Observer<? super Set<BeaconId>> observer) {
            super(discoveryService);
            Intrinsics.checkNotNullParameter(discoveryService, "discoveryService");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.observer = observer;
        }
        @Override
        public void onMessage(MulticastDiscovery service, BeaconId discoveredPackage) {
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(discoveredPackage, "discoveredPackage");
            // Each message re-reads the whole set, so observers get a snapshot rather than the
            // single discoveredPackage passed in.
            if (!isDisposed()) {
                Observer<? super Set<BeaconId>> observer = this.observer;
                Set<BeaconId> discoveredPackages = service.getKits();
                observer.onNext(discoveredPackages);
            }
        }
    }
    @Override
    protected void subscribeActual(Observer<? super Set<BeaconId>> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        DiscoveredPackagesObservable.DiscoveredPackagesListener serviceListener = new DiscoveredPackagesListener(this.discoveryService, observer);
        observer.onSubscribe(serviceListener);
      Set<BeaconId> packages = this.discoveryService.getKits();
        observer.onNext(packages);
        // Registering after the first onNext means the observer gets the current set before any
        // message-driven update.
        this.discoveryService.addListener(serviceListener);
        // A dispose during onSubscribe or the first onNext ran its removal before the listener
        // was added.
        if (serviceListener.isDisposed()) {
            this.discoveryService.removeListener(serviceListener);
        }
    }
}
