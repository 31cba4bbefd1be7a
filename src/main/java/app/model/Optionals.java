/*
 * Factory shorthand that wraps any value, null included, in an Optional.
 */
package app.model;

public final class Optionals {
    public static final <T> Optional<T> of(T value) {
        return new Optional(value);
    }
}
