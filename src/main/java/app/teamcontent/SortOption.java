/*
 * Lists the ways the content list can be sorted, with a shared helper that builds enum sets of
 * them. Declaration order matters because sortItems switches on ordinals: None is 0, Date 1, Size
 * 2, and the two name orders 3 and 4.
 */
package app.teamcontent;

import java.util.EnumSet;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum SortOption {
    None,
    Date,
    Size,
    AlphabeticallyAscending,
    AlphabeticallyDescending;

    public static final SortOptionSets sets = new SortOptionSets(null);

    public static final class SortOptionSets {
        private SortOptionSets() {
        }

        public SortOptionSets(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final EnumSet<SortOption> allOptions() {
            EnumSet<SortOption> allOf = EnumSet.allOf(SortOption.class);
            Intrinsics.checkNotNullExpressionValue(allOf, "allOf(SortOptions::class.java)");
            return allOf;
        }

        /**
         * Same result as allOptions.
         */
        public final EnumSet<SortOption> all() {
            return allOptions();
        }

        /**
         * Returns a new, empty, mutable set on each call.
         */
        public final EnumSet<SortOption> noOptions() {
            EnumSet<SortOption> noneOf = EnumSet.noneOf(SortOption.class);
            Intrinsics.checkNotNullExpressionValue(noneOf, "noneOf(SortOptions::class.java)");
            return noneOf;
        }
    }
}
