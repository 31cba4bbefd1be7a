package app.teamcontent;

import i5.a_2;

import java.util.Comparator;

/**
 * Orders content rows by byte size, smallest first.
 */
public final class SizeComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return a_2.a(((ContentItemViewModel) first).getSize(), ((ContentItemViewModel) second).getSize());
    }
}
