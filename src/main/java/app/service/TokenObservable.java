/*
 * Single that requests a renewed token from the API client on each subscription. subscribeActual
 * gives the observer a new emitter as its disposable and then runs refreshToken synchronously on
 * the subscribing thread. The emitter sends either the token or the thrown exception, and sends
 * neither once it has been disposed.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;

public final class TokenObservable extends io.reactivex.Single<String> {

    private final ApiClient service;


    public TokenObservable(ApiClient service) {
        super();
        this.service = service;
    }

    @Override
    protected void subscribeActual(io.reactivex.SingleObserver<? super String> observer) {
        TokenObservable.TokenEmitter emitter = new TokenObservable.TokenEmitter(observer);
        // onSubscribe comes first so the observer can dispose the emitter before or during the
        // refresh.
        observer.onSubscribe(emitter);
        emitter.fetchToken(this.service);
    }

    /**
     * Per-subscription state: the observer, plus an atomic disposed flag that dispose sets and
     * that is checked before each emission.
     */
    private final class TokenEmitter implements io.reactivex.disposables.Disposable {

        private final io.reactivex.SingleObserver<? super String> observer;

        private final AtomicBoolean disposed;

        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }


        @Override
        public void dispose() {
            this.disposed.set(true);
        }

        public final void fetchToken(ApiClient service) {

            try {
                // The emitted value is the renewed token from refreshToken.
                String newToken = service.refreshToken();
                if (!this.isDisposed()) {

                    this.observer.onSuccess(newToken);
                }
            } catch (Exception issue) {
                if (!this.isDisposed()) {

                    this.observer.onError(issue);
                }
            }
        }

        public TokenEmitter(io.reactivex.SingleObserver<? super String> observer) {
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
