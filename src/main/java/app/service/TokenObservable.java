package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;

public final class TokenObservable extends h4.n_2<String> {

    private final ApiClient service;


    public TokenObservable(ApiClient service) {
        super();
        this.service = service;
    }

    @Override
    protected void o(h4.o_2<? super String> observer) {
        // The emitter is handed to the observer before the fetch, so disposal during the blocking
        // call suppresses delivery.
        TokenObservable.TokenEmitter emitter = new TokenObservable.TokenEmitter(observer);
        observer.c(emitter);
        emitter.fetchToken(this.service);
    }

    private final class TokenEmitter implements l4.b_2 {

        private final h4.o_2<? super String> observer;

        private final AtomicBoolean disposed;

        @Override
        public boolean f() {
            return this.disposed.get();
        }


        @Override
        public void b() {
            this.disposed.set(true);
        }

        public final void fetchToken(ApiClient service) {

            try {
                // The emitted value comes from fetchStatus, not from a token-named call.
                String newToken = service.fetchStatus();
                if (!this.f()) {

                    this.observer.e(newToken);
                }
            } catch (Exception issue) {
                if (!this.f()) {

                    this.observer.onError(issue);
                }
            }
        }

        public TokenEmitter(h4.o_2<? super String> observer) {
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
