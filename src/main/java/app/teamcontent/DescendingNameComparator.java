package app.teamcontent;

import i5.a_2;

import java.util.Comparator;

/**
 * Same as ascending, with the arguments swapped to reverse the order.
 */
public final class DescendingNameComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return a_2.a(((ContentItemViewModel) second).getName(), ((ContentItemViewModel) first).getName());
    }
}
