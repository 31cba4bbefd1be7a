/*
 * Disposable base that delivers one computed result to a Single observer. Subclasses return a
 * value-and-exception pair from computeResult, and deliverResult forwards that result unless the
 * emitter has been disposed.
 */
package app.service;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SingleResultEmitter<T> implements io.reactivex.disposables.Disposable {

    private final io.reactivex.SingleObserver<? super T> observer;


    private final AtomicBoolean disposed;

    @Override
    public boolean isDisposed() {
        return this.disposed.get();
    }



    @Override
    public void dispose() {
        this.disposed.set(true);
    }

    public abstract kotlin.Pair<T, Exception> computeResult();

    public final void deliverResult() {

        // The computation runs even when the emitter is already disposed; only delivery is
        // skipped.
        kotlin.Pair<T, Exception> result = this.computeResult();
        T value = result.component1();
        Exception error = result.component2();
        if (!this.isDisposed()) {
            // A non-null value wins even when an exception is also set. A pair with both sides
            // null delivers nothing, so the observer receives no terminal event.
            if (value != null) {

                this.observer.onSuccess(value);
            } else if (error != null) {

                this.observer.onError(error);
            }
        }
    }

    public SingleResultEmitter(io.reactivex.SingleObserver<? super T> singleObserver) {
        this.observer = singleObserver;
        this.disposed = new AtomicBoolean(false);
    }

}
