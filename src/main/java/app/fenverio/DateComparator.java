/*
 * Comparator for the Date sort option: orders kit and beacon pairs ascending by the kit's start,
 * using Kotlin compareValues, which puts nulls first.
 */
package app.fenverio;

import app.model2.Session;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders kit pairs by the kit's start value.
public final class DateComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((Session) ((Pair) t).getFirst()).getStart(), ((Session) ((Pair) t2).getFirst()).getStart());
    }
}
