/*
 * Single that fetches the user's profile, as a Config, from the API client on each subscription.
 * subscribeActual gives the observer a new emitter as its disposable and then runs fetchProfile
 * synchronously on the subscribing thread. The emitter sends either the Config or the thrown
 * exception, and sends neither once it has been disposed.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;

import app.model2.Config;

public final class UserObservable extends io.reactivex.Single<Config> {

    private final ApiClient service;

    public UserObservable(ApiClient service) {
        super();
        this.service = service;
    }

    @Override
    protected void subscribeActual(io.reactivex.SingleObserver<? super Config> observer) {

        // The emitter receives the service directly and keeps its own reference to it.
        UserObservable.UserEmitter emitter = new UserObservable.UserEmitter(this.service, observer);
        observer.onSubscribe(emitter);
        emitter.fetchUser();
    }

    /**
     * Per-subscription state: the service, the observer, and an atomic disposed flag that dispose
     * sets and that is checked before each emission.
     */
    public final class UserEmitter implements io.reactivex.disposables.Disposable {

        private final ApiClient service;

        private final io.reactivex.SingleObserver<? super Config> observer;

        private final AtomicBoolean disposed;

        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }


        @Override
        public void dispose() {
            this.disposed.set(true);
        }

        public final void fetchUser() {

            try {
                Config user = this.service.fetchProfile();
                if (!this.isDisposed()) {
                    this.observer.onSuccess(user);
                }
            } catch (Exception issue) {
                if (!this.isDisposed()) {
                    this.observer.onError(issue);
                }
            }
        }

        public UserEmitter(ApiClient service, io.reactivex.SingleObserver<? super Config> observer) {
            this.service = service;
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
