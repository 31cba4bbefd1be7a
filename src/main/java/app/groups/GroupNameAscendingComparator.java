/*
 * Orders Slot items by label in ascending order; compareValues ranks a null label before any
 * non-null one.
 */
package app.groups;

import java.util.Comparator;

import app.model2.Slot;

import kotlin.comparisons.ComparisonsKt;

public final class GroupNameAscendingComparator<T> implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((Slot)first).getLabel(), ((Slot)second).getLabel());
   }
}
