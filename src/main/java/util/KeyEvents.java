package util;

import android.widget.TextView;

import app.util.TextViewKeyObservable;
import io.reactivex.Observable;

/**
 * Streams of the key codes pressed in a text field.
 */
public final class KeyEvents {
    private KeyEvents() {
    }

    /**
     * Emits the code of each key in keyCodes pressed in the view with the given key action.
     */
    public static Observable<Integer> keys(TextView view, int action, int[] keyCodes) {
        // Each call builds a new observable over the same view.
        return new TextViewKeyObservable(view, action, keyCodes);
    }

    public static Observable<Integer> keyEvents(TextView view, int action, int[] keyCodes) {
        // Same stream as keys.
        return keys(view, action, keyCodes);
    }
}
