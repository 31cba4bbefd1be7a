/*
 * Exposes the API client's access token as an Observable of String. subscribeActual hands a
 * ServiceStringListener to the observer, emits the current token from getAccessToken, and then
 * registers the listener so that each onTokenChanged emits the new token. The connection callbacks
 * do nothing, and dispose removes the listener from the client once. A dispose made during the
 * first emission is handled by removing the listener right after it is added.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.AuthListener;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

// Emits the service's current access token on subscribe and each later change; null becomes an empty string.
public final class ServiceStringObservable extends Observable<String> {
    private final ApiClient service;
    public ServiceStringObservable(ApiClient service) {
        super();
        Intrinsics.checkNotNullParameter(service, "service");
        this.service = service;
    }
    private final class ServiceStringListener implements AuthListener, Disposable {
        private final ApiClient service;
        private final Observer<? super String> observer;
        /**
         * Read before every onNext and flipped once by dispose; the AtomicBoolean makes a dispose
         * from another thread visible to the callback thread.
         */
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        public ServiceStringListener(ApiClient service, Observer<? super String> observer) {
            super();
            Intrinsics.checkNotNullParameter(service, "service");
            Intrinsics.checkNotNullParameter(observer, "observer");
            this.service = service;
            this.observer = observer;
        }
        @Override
        public void onConnected() {
        }
        @Override
        public void onDisconnected() {
        }
        @Override
        public void onTokenChanged(String token) {
            if (!isDisposed()) {
                Observer<? super String> observer = this.observer;
                // RxJava 2 does not accept null items in onNext, so a cleared token is sent as ""
                // instead; for example a change to null emits "".
                if (token == null) {
                    token = "";
                }
                observer.onNext(token);
            }
        }
        @Override
        public void dispose() {
            // getAndSet lets only the first dispose remove the listener, even when dispose is
            // called more than once.
            if (!this.disposed.getAndSet(true)) {
                this.service.removeListener(this);
            }
        }
        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }
    }
    @Override
    protected void subscribeActual(Observer<? super String> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        ServiceStringObservable.ServiceStringListener serviceListener = new ServiceStringListener(this.service, observer);
        observer.onSubscribe(serviceListener);
        String accessToken = this.service.getAccessToken();
        // The same null-to-empty rule as onTokenChanged applies here, so the first item is never
        // null.
        observer.onNext(accessToken == null ? "" : accessToken);
        this.service.addListener(serviceListener);
        // A dispose during the first onNext ran its removal before the listener was added.
        if (serviceListener.isDisposed()) {
            this.service.removeListener(serviceListener);
        }
    }
}
