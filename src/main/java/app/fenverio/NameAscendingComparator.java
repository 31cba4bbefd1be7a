package app.fenverio;

import app.model2.Session;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders kit pairs by the kit name, A to Z.
public final class NameAscendingComparator<T> implements Comparator {
    /**
     * compareValues handles null names, putting them before all non-null names.
     */
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((Session) ((Pair) t).getFirst()).getName(), ((Session) ((Pair) t2).getFirst()).getName());
    }
}
