package app.teamcontent;

import java.util.EnumSet;

import s5.g_2;
import s5.k_2;

/**
 * The declaration order is relied on by TeamContentListModel.sortItems, which switches on ordinal.
 */
public enum SortOption {
    None,
    Date,
    Size,
    AlphabeticallyAscending,
    AlphabeticallyDescending;

    /**
     * Holder for the helper sets. getSortMethods offers every option, None included.
     */
    public static final SortOptionSets sets = new SortOptionSets(null);

    public static final class SortOptionSets {
        private SortOptionSets() {
        }

        public SortOptionSets(g_2 defaultConstructorMarker) {
            this();
        }

        public final EnumSet<SortOption> allOptions() {
            EnumSet<SortOption> allOf = EnumSet.allOf(SortOption.class);
            k_2.d(allOf, "allOf(SortOptions::class.java)");
            return allOf;
        }

        /**
         * Returns an empty set.
         */
        public final EnumSet<SortOption> noOptions() {
            EnumSet<SortOption> noneOf = EnumSet.noneOf(SortOption.class);
            k_2.d(noneOf, "noneOf(SortOptions::class.java)");
            return noneOf;
        }
    }
}
