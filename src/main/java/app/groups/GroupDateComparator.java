/*
 * Orders Slot items by end time, latest first, because the second argument's end time is compared
 * against the first's.
 */
package app.groups;

import java.util.Comparator;

import app.model2.Slot;

import kotlin.comparisons.ComparisonsKt;

public final class GroupDateComparator<T> implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((Slot)second).getEnd().getTime(), ((Slot)first).getEnd().getTime());
   }
}
