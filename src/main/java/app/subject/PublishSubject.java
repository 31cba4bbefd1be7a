/*
 * Multicasts each accepted value to the observers subscribed at that moment, with no replay of
 * earlier values. Subscribers live in a copy-on-write array swapped by compare-and-set, so accept
 * iterates a snapshot without locking while add and remove retry on contention. Each
 * Subscription's own flag marks it disposed and makes its removal run once.
 */
package app.subject;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class PublishSubject<T> extends BaseSubject<T> {

    /**
     * The inherited boolean is the disposed flag: false while active, true once dispose wins the
     * compare-and-set.
     */
    static final class Subscription<T> extends AtomicBoolean implements Disposable {
        final Observer<? super T> downstream;
        final PublishSubject<T> parent;
        Subscription(Observer<? super T> downstream, PublishSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        void emit(T value) {
            // A subscription disposed after accept took its snapshot is still visited, and this
            // check keeps it from receiving the value.
            if (!get()) {
                downstream.onNext(value);
            }
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                parent.removeSubscriber(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<>();
    }
    private static final Subscription[] EMPTY = new Subscription[0];
    private final AtomicReference<Subscription<T>[]> subscribers;

    private PublishSubject() {
        this.subscribers = new AtomicReference<>(EMPTY);
    }

    private void addSubscriber(Subscription<T> s) {
        Subscription[] a;
        do {
            a = subscribers.get();
            int len = a.length;

            Subscription[] b = new Subscription[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = s;

            // If another thread changed the array since it was read, the copy is rebuilt from the
            // new array.
            if (subscribers.compareAndSet(a, b)) {
                break;
            }
        } while (true);
    }

    void removeSubscriber(Subscription<T> s) {
        Subscription[] a;
        Subscription[] b;
        outer:
        do {
            a = subscribers.get();
            if (a == EMPTY) {
                break outer;
            }

            int len = a.length;
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == s) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                break;
            }
            // Removing the last subscriber reuses the shared EMPTY array, which the identity check
            // above turns into an early exit.
            if (len == 1) {
                b = EMPTY;
            } else {
                b = new Subscription[len - 1];

                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, len - j - 1);
            }

            if (subscribers.compareAndSet(a, b)) {
                break;
            }
        } while (true);
    }

    @Override
    public void accept(T value) {
        if (value == null) {
            throw new NullPointerException("value == null");
        }

        for (Subscription<T> s : subscribers.get()) {
            s.emit(value);
        }
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        Subscription<T> parent = new Subscription<T>(observer, this);
        // onSubscribe runs before the subscription is added, so an observer that disposes inside
        // it is removed again right after; removeSubscriber ignores a subscription not yet in the
        // array.
        observer.onSubscribe(parent);
        addSubscriber(parent);
        if (parent.isDisposed()) {
            removeSubscriber(parent);
        }
    }
}
