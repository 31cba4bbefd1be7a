/*
 * Provides the dispose behaviour that discovery listeners share: the first dispose call removes
 * the listener from the discovery service it was built with, and isDisposed reports that flag.
 * onOpen and onClosing only check their argument, so a subclass such as DiscoveredPackagesListener
 * overrides just onMessage.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.MulticastDiscovery;
import api.client.SocketListener;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Base discovery listener that unregisters itself from the discovery service when disposed.
public abstract class DiscoveryCallback implements SocketListener, Disposable {
    private final MulticastDiscovery discoveryService;
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    public DiscoveryCallback(MulticastDiscovery discoveryService) {
        super();
        Intrinsics.checkNotNullParameter(discoveryService, "discoveryService");
        this.discoveryService = discoveryService;
    }
    @Override
    public void onOpen(MulticastDiscovery service) {
        Intrinsics.checkNotNullParameter(service, "service");
    }
    @Override
    public void onClosing(MulticastDiscovery service) {
        Intrinsics.checkNotNullParameter(service, "service");
    }
    @Override
    public void dispose() {
        // getAndSet lets only the first dispose call remove the listener, even if dispose is
        // called repeatedly or from several threads at once.
        if (!this.disposed.getAndSet(true)) {
            this.discoveryService.removeListener(this);
        }
    }
    @Override
    public boolean isDisposed() {
        return this.disposed.get();
    }
}
