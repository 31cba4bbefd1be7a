package app.rx;

import io.reactivex.Observable;

/**
 * Small operators over string streams.
 */
public final class ObservableExtensions {
    private ObservableExtensions() {
    }

    /**
     * Emits "" when the stream completes without a value.
     */
    public static Observable<String> orEmpty(Observable<String> source) {
        // Only an empty completion gets the default. An error still passes straight through.
        return source.defaultIfEmpty("");
    }
}
