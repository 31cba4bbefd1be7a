package app.subject;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

/**
 * An Observable that also takes values pushed in through accept.
 */
public abstract class BaseSubject<T> extends Observable<T> implements Consumer<T> {
    /**
     * This subject seen only as an Observable, so its holders cannot push values through it.
     */
    public final Observable<T> asObservable() {
        return hide();
    }
}
