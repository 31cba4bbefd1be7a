package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;

import app.model2.Config;

public final class UserObservable extends h4.n_2<Config> {

    private final ApiClient service;

    public UserObservable(ApiClient service) {
        super();
        this.service = service;
    }

    @Override
    protected void o(h4.o_2<? super Config> observer) {

        UserObservable.UserEmitter emitter = new UserObservable.UserEmitter(this.service, observer);
        // The emitter is handed to the observer before the fetch, so disposal during the call
        // suppresses delivery.
        observer.c(emitter);
        emitter.fetchUser();
    }

    public final class UserEmitter implements l4.b_2 {

        private final ApiClient service;

        private final h4.o_2<? super Config> observer;

        private final AtomicBoolean disposed;

        @Override
        public boolean f() {
            return this.disposed.get();
        }


        @Override
        public void b() {
            this.disposed.set(true);
        }

        public final void fetchUser() {

            try {
                Config user = this.service.fetchProfile();
                if (!this.f()) {
                    this.observer.e(user);
                }
            } catch (Exception issue) {
                if (!this.f()) {
                    this.observer.onError(issue);
                }
            }
        }

        public UserEmitter(ApiClient service, h4.o_2<? super Config> observer) {
            this.service = service;
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
