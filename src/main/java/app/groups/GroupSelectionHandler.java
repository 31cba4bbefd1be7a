package app.groups;

import app.model2.Slot;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function adapter passed to GroupListAdapter; the receiver given here is the fragment that
 * handles the click.
 */
final class GroupSelectionHandler extends FunctionReferenceImpl implements Function1 {
   GroupSelectionHandler(Object receiver) {
      super(1, receiver, GroupsFragment.class, "onGroupSelected", "onGroupSelected(Lteamconnect/data/CalteNixGroup;)V", 0);
   }

   @Override
   public Object invoke(Object item) {
      this.onGroupSelected((Slot)item);
      return Unit.INSTANCE;
   }

   public final void onGroupSelected(Slot group) {
      Intrinsics.checkNotNullParameter(group, "p0");
      // receiver holds the object passed to the constructor, which must be a GroupsFragment or this
      // cast fails.
      GroupsFragment.handleGroupSelected((GroupsFragment)this.receiver, group);
   }
}
