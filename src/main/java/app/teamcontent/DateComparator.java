package app.teamcontent;

import i5.a_2;

import java.util.Comparator;

/**
 * The arguments are swapped so the newest submission comes first.
 */
public final class DateComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return a_2.a(((ContentItemViewModel) second).getSubmissionDate(), ((ContentItemViewModel) first).getSubmissionDate());
    }
}
