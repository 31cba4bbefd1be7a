/*
 * Turns key presses on a text view into an observable of key codes. Subscribing installs a key
 * listener that replaces any listener already on the view and doubles as the subscription's
 * disposable. It emits a key code only when the event's action matches the configured action and
 * the code is in the handled set. Disposal removes the key listener from the view.
 */
package app.util;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class TextViewKeyObservable extends Observable<Integer> {
    private final TextView view;
    // key event action that must match for a key to be emitted
    private final int action;
    /**
     * Held by reference, not copied, so later changes to the caller's array change which keys are
     * handled.
     */
    private final int[] handledKeyCodes;

    public TextViewKeyObservable(TextView view, int action, int[] handledKeyCodes) {
        super();
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handledKeyCodes, "handledKeyCodes");
        this.view = view;
        this.action = action;
        this.handledKeyCodes = handledKeyCodes;
    }

    @Override
    protected void subscribeActual( Observer<? super Integer> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        TextViewKeyObservable.TextViewKeyListener listener = new TextViewKeyObservable.TextViewKeyListener( observer, this.view, this.action, this.handledKeyCodes);
        observer.onSubscribe(listener);
        this.view.setOnKeyListener(listener);
    }

    private final class TextViewKeyListener extends MainThreadDisposable implements View.OnKeyListener {
        private final Observer<? super Integer> observer;
        private final TextView view;
        private final int action;
        private final int[] handledKeyCodes;

        public TextViewKeyListener( Observer<? super Integer> observer, TextView view, int action, int[] handledKeyCodes) {
            super();
            Intrinsics.checkNotNullParameter(observer, "observer");
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(handledKeyCodes, "handledKeyCodes");
            this.observer = observer;
            this.view = view;
            this.action = action;
            this.handledKeyCodes = handledKeyCodes;
        }

        @Override
        protected void onDispose() {
            this.view.setOnKeyListener(null);
        }

        /**
         * For example, with action ACTION_UP and codes containing KEYCODE_ENTER, releasing Enter
         * emits that code and returns true, consuming the event. Pressing it down, or any other
         * key, returns false so the view handles it as usual.
         */
        @Override
        public boolean onKey( View v, int keyCode, KeyEvent event) {
            Intrinsics.checkNotNullParameter(event, "event");
            boolean handled = false;
            if (this.action == event.getAction()){
                if (ArraysKt.contains(this.handledKeyCodes, keyCode)){
                    handled = true;
                }
            }

            // A matching key is still consumed after disposal, though nothing is emitted.
            if (handled && !this.isDisposed()) {
                this.observer.onNext(keyCode);
            }

            return handled;
        }
    }
}
