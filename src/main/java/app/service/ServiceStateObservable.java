/*
 * Exposes the API client's connection state as an Observable of Boolean. subscribeActual hands a
 * ServiceStateListener to the observer, emits isConnected() once, and then adds the listener to
 * the client so that onConnected and onDisconnected emit true and false. Disposing removes the
 * listener from the client once. A dispose that happens before registration is handled by removing
 * the listener right after it is added.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.AuthListener;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Streams the service's connection state: the current state on subscribe, then true/false on each
// connected/disconnected event.
public final class ServiceStateObservable extends Observable<Boolean> {
    private final ApiClient service;
    public ServiceStateObservable(ApiClient service) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }
    private final class ServiceStateListener implements AuthListener, Disposable {
        private final ApiClient service;
        private final Observer<? super Boolean> observer;
        /**
         * Guards both emission and removal: callbacks check it before onNext, and dispose flips it
         * with getAndSet.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public ServiceStateListener(ApiClient service, Observer<? super Boolean> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }
        @Override
        public void onConnected() {
            if (!isDisposed()) {
                this.observer.onNext(true);
            }
        }
        @Override
        public void onDisconnected() {
            if (!isDisposed()) {
                this.observer.onNext(false);
            }
        }
        @Override
        public void dispose() {
            // getAndSet lets only the first dispose call remove the listener, so repeated or
            // concurrent dispose calls cause no second removal.
            if (!this.disposed.getAndSet(true)) {
                this.service.removeListener(this);
            }
        }
        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }
        @Override
        public void onTokenChanged(String token) {
        }
    }
    @Override
    protected void subscribeActual(Observer<? super Boolean> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        ServiceStateObservable.ServiceStateListener serviceListener = new ServiceStateObservable.ServiceStateListener(this.service, observer);
        observer.onSubscribe(serviceListener);
        // Read before the listener is registered, so the observer always starts with the present
        // state ahead of any event.
        observer.onNext(this.service.isConnected());
        this.service.addListener(serviceListener);
        // A dispose during the first onNext ran its removal before the listener was added.
        if (serviceListener.isDisposed()) {
            this.service.removeListener(serviceListener);
        }
    }
}
