/*
 * Turns a list of Slot items into selectable rows inflated from the group layout. Each row shows
 * the label and shows the kind text only when it is not blank. A selection icon shows whether the
 * item equals the entry at the adapter's selected position. The holder is an inner class, so while
 * binding it reads the enclosing adapter's selected position and items. The constructor passes the
 * selection handler to the superclass.
 */
package app.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaza.caltenix.R;

import app.maincontent.ItemViewHolder;
import app.maincontent.SelectableListAdapter;

import app.model2.Slot;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class GroupListAdapter extends SelectableListAdapter<Slot> {
   public GroupListAdapter(Function1<? super Slot, Unit> selectionHandler) {
      super(true, selectionHandler);
      Intrinsics.checkNotNullParameter(selectionHandler, "selectionHandler");
   }

   @Override
   public ItemViewHolder<Slot> onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because the recycler view adds the row to its parent itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_caltenix_group, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return (ItemViewHolder<Slot>)(new GroupListAdapter.GroupViewHolder(view));
   }

   /**
    * Non-static so bind can reach GroupListAdapter.this for the selected position and the item
    * list.
    */
   private final class GroupViewHolder extends ItemViewHolder<Slot> {
      private final TextView nameView;
      private final TextView descriptionView;
      private final ImageButton selectionButton;

      public GroupViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         // Views are looked up once per holder, so a recycled holder's bind does no further view
         // searches.
         View nameLookup = this.itemView.findViewById(R.id.txtGroupName);
         TextView nameText = (TextView)nameLookup;
         this.nameView = nameText;
         this.descriptionView = (TextView)this.itemView.findViewById(R.id.txtGroupDescription);
         this.selectionButton = (ImageButton)this.itemView.findViewById(R.id.groupSelection);
      }

      @Override
      public void bind(Slot item) {
         Intrinsics.checkNotNullParameter(item, "item");
         this.nameView.setText(item.getLabel());
         // The kind text is set even when blank; the visibility below then decides whether it
         // takes up space.
         this.descriptionView.setText(item.getKind());
         TextView descriptionText = this.descriptionView;
         String description = item.getKind();
         Intrinsics.checkNotNullExpressionValue(description, "item.description");
         boolean hasDescription;
         // isBlank is true for empty or whitespace-only text, so a kind of "  " makes the view
         // GONE and the row collapses instead of leaving a gap.
         if (!StringsKt.isBlank(description)) {
            hasDescription = true;
         } else {
            hasDescription = false;
         }

         byte visibility;
         if (hasDescription) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         descriptionText.setVisibility(visibility);
         boolean isSelected;
         // The selected-position checks must come first: -1 means no selection, and a filtered list
         // may be shorter than the selected position; either would make get() throw.
         if (GroupListAdapter.this.getSelectedPosition() > -1 && GroupListAdapter.this.getSelectedPosition() < GroupListAdapter.this.getItems().size() && Intrinsics.areEqual(GroupListAdapter.this.getItems().get(GroupListAdapter.this.getSelectedPosition()), item)) {
            isSelected = true;
         } else {
            isSelected = false;
         }

         // An icon is set on every bind, whether selected or not, so a recycled holder never keeps
         // the icon of the item it showed before.
         int iconRes;
         if (isSelected) {
            iconRes = R.drawable.ic_downloaded;
         } else {
            iconRes = R.drawable.dark_circular_progress_background;
         }

         this.selectionButton.setImageResource(iconRes);
      }

   }
}
