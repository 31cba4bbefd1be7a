package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;

public final class StatusObservable extends h4.n_2<String> {

    private final ApiClient service;


    public StatusObservable(ApiClient service) {
        super();
        this.service = service;
    }

    @Override
    protected void o(h4.o_2<? super String> observer) {
        // The emitter is handed to the observer before the fetch starts, so the observer can
        // dispose it while the blocking call is still running.
        StatusObservable.StatusEmitter emitter = new StatusObservable.StatusEmitter(observer);
        observer.c(emitter);
        emitter.fetchStatus(this.service);
    }

    private final class StatusEmitter implements l4.b_2 {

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

        public final void fetchStatus(ApiClient service) {

            try {
                // The value comes from fetchVersion; nothing is emitted if the observer disposed
                // during the call.
                String newStatus = service.fetchVersion();
                if (!this.f()) {

                    this.observer.e(newStatus);
                }
            } catch (Exception issue) {
                if (!this.f()) {

                    this.observer.onError(issue);
                }
            }
        }

        public StatusEmitter(h4.o_2<? super String> observer) {
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
