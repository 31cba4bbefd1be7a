/*
 * Orders Slot items by label in descending order, comparing the second argument's label against
 * the first's.
 */
package app.groups;

import java.util.Comparator;

import app.model2.Slot;

import kotlin.comparisons.ComparisonsKt;

public final class GroupNameDescendingComparator<T> implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((Slot)second).getLabel(), ((Slot)first).getLabel());
   }
}
