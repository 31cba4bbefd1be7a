/*
 * Immutable bundle of four optional numeric settings (start, count, end, step), an enabled flag
 * and two no-argument callbacks. The second constructor lets a caller leave arguments out through
 * a bit mask; it fills in the defaults and then delegates to the first.
 */
package app.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import lombok.Getter;

public final class ListOptions {
    /**
     * Each of these four Integers may be null, which is also the default the mask constructor
     * gives them.
     */
    @Getter private final Integer start;
    @Getter private final Integer count;
    @Getter private final Integer end;
    @Getter private final Integer step;
    @Getter private final boolean enabled;
    /**
     * Both callbacks may be null; null is the default the mask constructor gives them.
     */
    @Getter private final Function0<Unit> before;
    @Getter private final Function0<Unit> after;

    public ListOptions(
            Integer start,
            Integer count,
            Integer end,
            Integer step,
            boolean enabled,
            Function0<Unit> before,
            Function0<Unit> after
    ) {
        this.start = start;
        this.count = count;
        this.end = end;
        this.step = step;
        this.enabled = enabled;
        this.before = before;
        this.after = after;
    }

    // Default-argument constructor: each set bit in mask replaces the matching argument with its default
    public ListOptions(
            Integer start,
            Integer count,
            Integer end,
            Integer step,
            boolean enabled,
            Function0 before,
            Function0 after,
            int mask,
            DefaultConstructorMarker o
    ) {
        // Bit 1 is start, 2 count, 4 end, 8 step, 16 enabled, 32 before, 64 after. Mask 5 sets
        // start and end to null and keeps the rest, and mask 0 passes every argument through
        // unchanged.
        this(
                (mask & 1) != 0 ? null : start,
                (mask & 2) != 0 ? null : count,
                (mask & 4) != 0 ? null : end,
                (mask & 8) != 0 ? null : step,
                (mask & 16) != 0 ? false : enabled,
                (mask & 32) != 0 ? null : before,
                (mask & 64) != 0 ? null : after
        );
    }
}
