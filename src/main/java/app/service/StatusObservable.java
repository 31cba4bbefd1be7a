/*
 * Single that fetches a status string from the API client on each subscription. subscribeActual
 * gives the observer a new emitter as its disposable and then runs the fetch synchronously on the
 * subscribing thread. The emitter sends either the string or the thrown exception, and sends
 * neither once it has been disposed.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;

public final class StatusObservable extends io.reactivex.Single<String> {

    private final ApiClient service;


    public StatusObservable(ApiClient service) {
        super();
        this.service = service;
    }

    @Override
    protected void subscribeActual(io.reactivex.SingleObserver<? super String> observer) {
        StatusObservable.StatusEmitter emitter = new StatusObservable.StatusEmitter(observer);
        // onSubscribe comes first so the observer holds the disposable before any result can
        // arrive.
        observer.onSubscribe(emitter);
        emitter.fetchStatus(this.service);
    }

    /**
     * Per-subscription state: the observer, plus an atomic disposed flag that dispose sets and
     * that is checked before each emission.
     */
    private final class StatusEmitter implements io.reactivex.disposables.Disposable {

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

        public final void fetchStatus(ApiClient service) {

            try {
                // The value comes from fetchStatus; nothing is emitted if the observer disposed
                // during the call.
                String newStatus = service.fetchStatus();
                if (!this.isDisposed()) {

                    this.observer.onSuccess(newStatus);
                }
            } catch (Exception issue) {
                if (!this.isDisposed()) {

                    this.observer.onError(issue);
                }
            }
        }

        public StatusEmitter(io.reactivex.SingleObserver<? super String> observer) {
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
