/*
 * Orders content item view models by name, A to Z, through Kotlin's compareValues, which puts a
 * null name first.
 */
package app.teamcontent;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class AscendingNameComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((ContentItemViewModel) first).getName(), ((ContentItemViewModel) second).getName());
    }
}
