/*
 * Immutable holder for a value that may be null; presence, equality and hashing depend on the held
 * value alone. It is a separate type from java.util.Optional and accepts null directly.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class Optional<T> {
    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    /**
     * Presence depends only on the value being non-null, so Optional(null) is absent.
     */
    public final boolean isPresent() {
        return this.value != null;
    }

    public final T getValue() {
        return this.value;
    }

    /**
     * The value under the name Kotlin callers read it by.
     */
    public final T getOptionalValue() {
        return this.value;
    }

    public String toString() {
        return "Optional(optionalValue=" + this.value + ")";
    }

    public int hashCode() {
        // Every absent Optional hashes to 0 and equals every other absent Optional.
        return this.value == null ? 0 : this.value.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Optional)) {
            return false;
        } else {
            Optional that = (Optional)other;
            return Intrinsics.areEqual(this.value, that.value);
        }
    }
}
