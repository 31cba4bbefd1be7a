package app.callback;

import kotlin.Function;

/**
 * Three-argument function; Function is the parent type, so instances can be passed wherever a
 * Function of R is expected.
 */
public interface TriFunction<P1, P2, P3, R> extends Function<R> {

    R apply(P1 one, P2 two, P3 three);

}
