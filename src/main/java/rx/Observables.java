package rx;

import app.model.Quintuple;

import io.reactivex.Observable;

import kotlin.Pair;
import kotlin.Triple;

/**
 * combineLatest over several streams, with the latest values packed into one tuple.
 */
public final class Observables {
    private Observables() {
    }

    /**
     * Nothing is emitted until each source has emitted once; after that, every emission of either
     * source emits a new pair.
     */
    public static <T1, T2> Observable<Pair<T1, T2>> combineLatest(Observable<T1> source1, Observable<T2> source2) {
        return Observable.combineLatest(source1, source2, (t1, t2) -> new Pair<>(t1, t2));
    }

    /**
     * The triple holds the values in argument order.
     */
    public static <T1, T2, T3> Observable<Triple<T1, T2, T3>> combineLatest(Observable<T1> source1, Observable<T2> source2, Observable<T3> source3) {
        return Observable.combineLatest(source1, source2, source3, (t1, t2, t3) -> new Triple<>(t1, t2, t3));
    }

    /**
     * If any source completes without emitting, the result completes without emitting.
     */
    public static <T1, T2, T3, T4, T5> Observable<Quintuple<T1, T2, T3, T4, T5>> combineLatest(Observable<T1> source1, Observable<T2> source2, Observable<T3> source3, Observable<T4> source4, Observable<T5> source5) {
        return Observable.combineLatest(source1, source2, source3, source4, source5, (t1, t2, t3, t4, t5) -> new Quintuple<>(t1, t2, t3, t4, t5));
    }

    /**
     * The name LocationReporter uses for the five-stream combineLatest.
     */
    public static <T1, T2, T3, T4, T5> Observable<Quintuple<T1, T2, T3, T4, T5>> combineLatestAll(Observable<T1> source1, Observable<T2> source2, Observable<T3> source3, Observable<T4> source4, Observable<T5> source5) {
        return combineLatest(source1, source2, source3, source4, source5);
    }
}
