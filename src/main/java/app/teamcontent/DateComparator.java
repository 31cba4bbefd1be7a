/*
 * Orders content item view models newest first by passing the second item's submission date to
 * compareValues first.
 */
package app.teamcontent;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class DateComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((ContentItemViewModel) second).getSubmissionDate(), ((ContentItemViewModel) first).getSubmissionDate());
    }
}
