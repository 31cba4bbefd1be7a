package rx;

import io.reactivex.Observable;

import kotlin.Pair;

import kotlin.jvm.functions.Function2;

/**
 * Combines each value with the one before it: the function gets the previous value (the seed for
 * the first one) and the current value, and its result is emitted.
 */
public final class ObservableCombiner {
    private ObservableCombiner() {
    }

    /**
     * Example: seed 0, values 1, 4, 9 and function (a, b) -> b - a emit 1, 3, 5. An empty source
     * emits nothing, since only the seed pair is dropped.
     */
    public static <T, R> Observable<R> combine(Observable<T> source, T seed, Function2<? super T, ? super T, ? extends R> function) {
        // The pair holds the previous and the current value; the seed pair itself is skipped.
        return source.scan(new Pair<T, T>(seed, seed), (previous, current) -> new Pair<T, T>(previous.getSecond(), current))
                .skip(1L)
                .map(pair -> function.invoke(pair.getFirst(), pair.getSecond()));
    }

    /**
     * The name LocationReporter uses for combine.
     */
    public static <T, R> Observable<R> scan(Observable<T> source, T seed, Function2<? super T, ? super T, ? extends R> function) {
        return combine(source, seed, function);
    }
}
