/*
 * Orders content item view models by byte size, smallest first, comparing the boxed long sizes
 * through compareValues.
 */
package app.teamcontent;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class SizeComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((ContentItemViewModel) first).getSize(), ((ContentItemViewModel) second).getSize());
    }
}
