/*
 * Emits a preference's value on subscribe and again after each change to its key. The transform
 * function receives the key and produces the item, so the value is read fresh each time rather
 * than taken from the change event. Each subscriber gets its own change listener, which is also
 * its disposable. Disposing it unregisters the listener from the preferences at most once, and
 * later changes are dropped.
 */
package app.util;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PreferenceObservable<T> extends Observable<T> {
    private final SharedPreferences prefs;
    private final String key;
    private final Function1<String, T> transformFunction;

    public PreferenceObservable(SharedPreferences sharedPreferences,
                         String key, Function1<? super String, ? extends T> transformFunction) {
        super();
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(transformFunction, "transformFunction");
        this.prefs = sharedPreferences;
        this.key = key;
        // The cast only narrows the wildcard type; the function is always given a String key and
        // its result is used as T.
        this.transformFunction = (Function1<String, T>)transformFunction;
    }

    @Override
    protected void subscribeActual( Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        PreferenceObservable.PreferenceChangeListener listener = new PreferenceObservable.PreferenceChangeListener(this.prefs, this.key, observer, transformFunction);
        observer.onSubscribe((Disposable)listener);
        // Registration is per subscriber, so two subscribers add two listeners to the same
        // preferences.
        this.prefs.registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener)listener);
        // The listener is registered before the current value is read, so no change is missed and
        // a dispose during this emission unregisters it.
        observer.onNext(transformFunction.invoke(this.key));
    }

    private final class PreferenceChangeListener implements Disposable, SharedPreferences.OnSharedPreferenceChangeListener {
        private final SharedPreferences prefs;
        private final String key;
        private final Observer<? super T> observer;
        private final Function1<String, T> transformFunction;
        /**
         * Set by dispose and checked before each change is emitted.
         */
        private final AtomicBoolean disposed;


        public PreferenceChangeListener( SharedPreferences sharedPreferences, String targetKey, Observer<? super T> observer,  Function1<? super String, ? extends T> transformFunction) {
            Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
            Intrinsics.checkNotNullParameter(targetKey, "targetKey");
            Intrinsics.checkNotNullParameter(observer, "observer");
            Intrinsics.checkNotNullParameter(transformFunction, "transformFunction");

            this.prefs = sharedPreferences;
            this.key = targetKey;
            this.observer = observer;
            this.transformFunction = (Function1<String, T>) transformFunction;
            this.disposed = new AtomicBoolean(false);
        }

        @Override
        public void dispose() {
            // getAndSet makes repeated dispose calls unregister only once.
            if (!this.disposed.getAndSet(true)) {
                this.prefs.unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener)this);
            }

        }

        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }

        @Override
        public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String changedKey) {
            // A change reported with a null key is ignored rather than matched.
            if (changedKey == null)
                return;

            // Changes to other keys in the same preferences are skipped.
            if (changedKey.equals(this.key)) {
                // The transform runs before the disposal check, so a subscriber disposed meanwhile
                // still causes one read but receives nothing.
                T item = this.transformFunction.invoke(changedKey);
                if (!this.isDisposed()) {
                    this.observer.onNext(item);
                }
            }
        }
    }
}
