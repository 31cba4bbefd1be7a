package app.callback;

/**
 * Three-argument function; Callback is the parent type, so instances can be passed wherever a
 * Callback of R is expected.
 */
public interface TriFunction<P1, P2, P3, R> extends Callback<R> {

    R apply(P1 one, P2 two, P3 three);

}
