package app.extensions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import kotlin.Triple;

public final class ObservableUtils {
    private ObservableUtils() {
    }

    /**
     * Emits the latest value of each source as a Triple, once all three have emitted.
     */
    public static <A, B, C> Observable<Triple<A, B, C>> combineLatest(ObservableSource<A> first, ObservableSource<B> second, ObservableSource<C> third) {
        // Emits again whenever any source emits. Nothing is emitted while one source has not
        // emitted, and an error from any source ends the stream.
        return Observable.combineLatest(first, second, third, (a, b, c) -> new Triple<>(a, b, c));
    }
}
