package streams;

import io.reactivex.Observable;
import kotlin.Pair;
import kotlin.Triple;

/**
 * Joins streams into kotlin Pairs and Triples.
 */
public final class CombineStreams {
    private CombineStreams() {
    }

    /**
     * Emits the latest values of both streams each time either emits.
     */
    public static <A, B> Observable<Pair<A, B>> combineLatest(Observable<A> first, Observable<B> second) {
        // A source that completes without emitting ends the result without any pair.
        return Observable.combineLatest(first, second, Pair::new);
    }

    /**
     * Emits the latest values of the three streams each time any of them emits.
     */
    public static <A, B, C> Observable<Triple<A, B, C>> combineLatest(Observable<A> first, Observable<B> second, Observable<C> third) {
        return Observable.combineLatest(first, second, third, Triple::new);
    }

    /**
     * Same stream as the three-argument combineLatest.
     */
    public static <A, B, C> Observable<Triple<A, B, C>> combine(Observable<A> first, Observable<B> second, Observable<C> third) {
        return combineLatest(first, second, third);
    }

    /**
     * Pairs each value with the latest value of a setting.
     */
    public static <A, B> Observable<Pair<A, B>> combineWithSetting(Observable<A> values, Observable<B> setting) {
        // A new setting value re-emits the last value with it, so downstream sees that value
        // again.
        return combineLatest(values, setting);
    }

    /**
     * Emits only when the first stream emits, paired with the latest value of the second; values
     * of the first stream before the second has emitted are dropped.
     */
    public static <A, B> Observable<Pair<A, B>> withLatestFrom(Observable<A> source, Observable<B> other) {
        return source.withLatestFrom(other, Pair::new);
    }
}
