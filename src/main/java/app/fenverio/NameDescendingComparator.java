package app.fenverio;

import app.model2.Session;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders kit pairs by the kit name, Z to A.
public final class NameDescendingComparator<T> implements Comparator {
    /**
     * Descending order comes from swapping the arguments, which also moves null names to the end.
     */
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((Session) ((Pair) t2).getFirst()).getName(), ((Session) ((Pair) t).getFirst()).getName());
    }
}
