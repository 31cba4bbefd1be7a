/*
 * Single-method test that takes a primitive boolean, so no Boolean boxing is involved.
 */
package app.model;

public interface BoolPredicate {
    boolean test(boolean value);
}
