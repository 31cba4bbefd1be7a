/*
 * Generic immutable tuple of four values, any of which may be null, compared and hashed by value
 * in item order. The componentN methods give Kotlin callers positional destructuring and return
 * the same fields the getters do.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import lombok.Getter;

public final class Quadruple<T1, T2, T3, T4> {
    @Getter private final T1 item1;
    @Getter private final T2 item2;
    @Getter private final T3 item3;
    @Getter private final T4 item4;

    public Quadruple(T1 item1, T2 item2, T3 item3, T4 item4) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
    }

    public String toString() {
        return "Quadruple(item1=" + this.item1 + ", item2=" + this.item2 + ", item3=" + this.item3 + ", item4=" + this.item4 + ")";
    }

    public int hashCode() {
        // A null item adds 0. All-null items hash to 0, and ("a", null, null, null) hashes to
        // "a".hashCode() * 29791, which is 31 cubed.
        int result = this.item1 == null ? 0 : this.item1.hashCode();
        result = result * 31 + (this.item2 == null ? 0 : this.item2.hashCode());
        result = result * 31 + (this.item3 == null ? 0 : this.item3.hashCode());
        result = result * 31 + (this.item4 == null ? 0 : this.item4.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Quadruple)) {
            return false;
        } else {
            Quadruple that = (Quadruple)other;
            // Type arguments are not checked at runtime, so two tuples with equal items are equal
            // whatever their declared types.
            if (!Intrinsics.areEqual(this.item1, that.item1)) {
                return false;
            } else if (!Intrinsics.areEqual(this.item2, that.item2)) {
                return false;
            } else if (!Intrinsics.areEqual(this.item3, that.item3)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.item4, that.item4);
            }
        }
    }

    // For Kotlin destructuring.

    public final T1 component1() {
        return this.item1;
    }

    public final T2 component2() {
        return this.item2;
    }

    public final T3 component3() {
        return this.item3;
    }

    public final T4 component4() {
        return this.item4;
    }
}
