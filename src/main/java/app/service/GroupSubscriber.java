/*
 * Base listener for group connection subscriptions. It keeps the connection and the observer for
 * subclasses through protected getters, and its dispose removes it from the connection. Subclasses
 * override the NoOpListener callbacks they need and, as the shown ones do, check isDisposed before
 * emitting.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.NoOpListener;
import app.model2.Connection;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Base listener for group connection subscriptions; unregisters itself from the connection when disposed.
public class GroupSubscriber<T> extends NoOpListener implements Disposable {
    private final Connection groupServices;
    private final Observer<? super T> observer;
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    public GroupSubscriber(Connection groupServices, Observer<? super T> observer) {
        super();
        Intrinsics.checkNotNullParameter(groupServices, "groupServices");
        Intrinsics.checkNotNullParameter(observer, "observer");
        this.groupServices = groupServices;
        this.observer = observer;
    }
    protected final Connection getGroupServices() {
        return this.groupServices;
    }
    protected final Observer<? super T> getObserver() {
        return this.observer;
    }
    @Override
    public boolean isDisposed() {
        return this.disposed.get();
    }
    @Override
    public void dispose() {
        // getAndSet lets only the first dispose remove the listener; later or concurrent calls
        // find the flag already set and do nothing.
        if (!this.disposed.getAndSet(true)) {
            this.groupServices.removeListener(this);
        }
    }
}
