package b5;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.operators.observable.ObservableRefCount;

import io.reactivex.observables.ConnectableObservable;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Adds a connect that hands the caller the connection's Disposable, the handle that ends that
 * connection.
 */
public abstract class RefCountConnectable<T> extends ConnectableObservable<T> {
    public abstract void connect(Consumer<? super Disposable> connection);

    /**
     * Returns a new stream built from this instance, not this itself.
     */
    public Observable<T> refCount() {
        // The first subscriber connects this source and the last one to dispose disconnects it.
        return RxJavaPlugins.onAssembly(new ObservableRefCount<>(this));
    }
}
