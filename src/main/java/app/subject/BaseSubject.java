package app.subject;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

/**
 * An Observable that also takes values pushed in through accept.
 */
public abstract class BaseSubject<T> extends Observable<T> implements Consumer<T> {
}
