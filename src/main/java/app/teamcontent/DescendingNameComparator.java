/*
 * Orders content item view models by name from Z to A by passing the second item's name first to
 * compareValues.
 */
package app.teamcontent;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class DescendingNameComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((ContentItemViewModel) second).getName(), ((ContentItemViewModel) first).getName());
    }
}
