package app.subject;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the latest value: a new subscriber gets it at once, then every value accepted after it.
 */
public final class BehaviorSubject<T> extends BaseSubject<T> {

    /**
     * The inherited boolean is the disposed flag; once it is true, emit drops values.
     */
    static final class Subscription<T> extends AtomicBoolean implements Disposable {
        final Observer<? super T> downstream;
        final BehaviorSubject<T> parent;
        /**
         * Starting at -1 lets index 0, the default held before any accept, be emitted.
         */
        private long emittedIndex = -1L;

        Subscription(Observer<? super T> downstream, BehaviorSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        /**
         * A value older than the last one emitted is dropped, so the current value handed over on
         * subscribe never follows a newer value accepted meanwhile.
         */
        synchronized void emit(T value, long index) {
            if (!get() && index > emittedIndex) {
                emittedIndex = index;
                downstream.onNext(value);
            }
        }

        @Override
        public void dispose() {
            // Only the first dispose call removes the subscriber.
            if (compareAndSet(false, true)) {
                parent.removeSubscriber(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }

    public static <T> BehaviorSubject<T> createDefault(T defaultValue) {
        if (defaultValue == null) {
            // Nulls are refused here and in accept, so the subject always holds a value.
            throw new NullPointerException("defaultValue == null");
        }
        return new BehaviorSubject<>(defaultValue);
    }

    /**
     * One shared empty array is enough, because subscriber arrays are replaced and never written
     * in place.
     */
    private static final Subscription[] EMPTY = new Subscription[0];
    private final Object lock = new Object();
    /**
     * Replaced under the lock, never changed in place, so accept can loop over a snapshot outside
     * the lock.
     */
    private Subscription<T>[] subscribers;
    private T value;
    /**
     * Counts the accepted values; the value and its index always change together under the lock.
     */
    private long index;

    private BehaviorSubject(T defaultValue) {
        this.subscribers = EMPTY;
        this.value = defaultValue;
    }

    public T getValue() {
        synchronized (lock) {
            return value;
        }
    }

    void removeSubscriber(Subscription<T> s) {
        synchronized (lock) {
            Subscription[] a = subscribers;
            int len = a.length;
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == s) {
                    j = i;
                    break;
                }
            }
            if (j < 0) {
                return;
            }
            if (len == 1) {
                subscribers = EMPTY;
            } else {
                Subscription[] b = new Subscription[len - 1];
                System.arraycopy(a, 0, b, 0, j);
                // This copies the entries after j. With len 3 and j 1, one entry moves from index
                // 2 to index 1.
                System.arraycopy(a, j + 1, b, j, len - j - 1);
                subscribers = b;
            }
        }
    }

    @Override
    public void accept(T value) {
        if (value == null) {
            throw new NullPointerException("value == null");
        }
        Subscription<T>[] current;
        long valueIndex;
        synchronized (lock) {
            this.value = value;
            valueIndex = ++index;
            current = subscribers;
        }
        // Emitted outside the lock, to the subscribers present when the value was stored.
        for (Subscription<T> s : current) {
            s.emit(value, valueIndex);
        }
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        Subscription<T> parent = new Subscription<T>(observer, this);
        // onSubscribe runs before the subscriber is added, so it may dispose first.
        observer.onSubscribe(parent);
        T current;
        long currentIndex;
        synchronized (lock) {
            // A dispose made inside onSubscribe leaves nothing to add.
            if (parent.isDisposed()) {
                return;
            }
            Subscription[] b = new Subscription[subscribers.length + 1];
            System.arraycopy(subscribers, 0, b, 0, subscribers.length);
            b[subscribers.length] = parent;
            subscribers = b;
            current = value;
            currentIndex = index;
        }
        // Sent outside the lock. If an accept has already sent a newer index, emit drops this
        // older value.
        parent.emit(current, currentIndex);
    }
}
