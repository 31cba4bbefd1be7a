package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SingleResultEmitter<T> implements l4.b_2 {

    private final h4.o_2<? super T> observer;


    private final AtomicBoolean disposed;

    @Override
    public boolean f() {
        return this.disposed.get();
    }



    @Override
    public void b() {
        this.disposed.set(true);
    }

    /**
     * Subclasses return a pair holding either a value or an exception.
     */
    public abstract g5.j_2<T, Exception> computeResult();

    public final void deliverResult() {

        g5.j_2<T, Exception> result = this.computeResult();
        T value = result.a();
        Exception error = result.b();
        if (!this.f()) {
            // A value wins if both are set. If both are null nothing is emitted, and the observer
            // never completes.
            if (value != null) {

                this.observer.e(value);
            } else if (error != null) {

                this.observer.onError(error);
            }
        }
    }

    public SingleResultEmitter(h4.o_2<? super T> singleObserver) {
        this.observer = singleObserver;
        this.disposed = new AtomicBoolean(false);
    }

}
