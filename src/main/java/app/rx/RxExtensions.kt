package app.rx

import app.model.Quadruple
import io.reactivex.Observable

fun <T1, T2> combineLatestPair(
    source1: Observable<T1>,
    source2: Observable<T2>
): Observable<Pair<T1, T2>> {
    // Emits nothing until both sources have emitted once. After that, each emission from either
    // source is paired with the other's latest value.
    return Observable.combineLatest(source1, source2) { t1, t2 -> Pair(t1, t2) }
}

fun <T1, T2, T3, T4> combineLatestQuadruple(
    source1: Observable<T1>,
    source2: Observable<T2>,
    source3: Observable<T3>,
    source4: Observable<T4>
): Observable<Quadruple<T1, T2, T3, T4>> {
    // Same rule as combineLatestPair: nothing is emitted until all four sources have emitted.
    return Observable.combineLatest(source1, source2, source3, source4) { t1, t2, t3, t4 -> Quadruple(t1, t2, t3, t4) }
}

fun Observable<String>.filterNotEmpty(): Observable<String> {
    // Only zero-length strings are dropped. Strings of spaces pass.
    return filter { it.isNotEmpty() }
}

/**
 * Each value of this stream paired with the latest value of the other; values arriving before the
 * other stream has emitted are dropped.
 */
fun <T, U> Observable<T>.withLatestPair(other: Observable<U>): Observable<Pair<T, U>> {
    return withLatestFrom(other, { t: T, u: U -> Pair(t, u) })
}
