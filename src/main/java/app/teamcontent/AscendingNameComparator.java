package app.teamcontent;

import i5.a_2;

import java.util.Comparator;

/**
 * Orders content rows by name, A before Z.
 */
public final class AscendingNameComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return a_2.a(((ContentItemViewModel) first).getName(), ((ContentItemViewModel) second).getName());
    }
}
