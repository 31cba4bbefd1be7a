/*
 * RecyclerView adapter base for a list whose rows can be tapped and, when selectable is true,
 * highlight one selected row at a time. Subclasses create the view holders. Binding calls the
 * holder's bind, paints the background from the selected or not-selected theme attribute, and
 * attaches a touch handler that reports the item and moves the selection. selectPosition marks the
 * old and new rows as changed so both repaint.
 */
package app.maincontent;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import extensions.ContextExtensions;

import com.ralvaza.caltenix.R;

import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public abstract class SelectableListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {

    /**
     * Starts as an empty list.
     */
    private List<? extends T> items;


    /**
     * -1 means no row is selected, which is also the starting value.
     */
    private int selectedPosition;

    private final Function1<T, Unit> onItemClick;
    private final boolean selectable;

    public final List<T> getItems() {
        return (List<T>) this.items;
    }

    /**
     * Only swaps the list; it raises no change notification, so the caller has to notify the
     * adapter.
     */
    public final void setItems(List<? extends T> items) {
        this.items = items;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<T> holder, int position) {
        final T item = this.items.get(position);
        holder.bind(item);
//coloring items based on selectedPosition

        if (this.selectable) {
            Context context = holder.itemView.getContext();
            if (context != null) {
                int color = ContextExtensions.getColorFromAttr(context, position == this.selectedPosition ? R.attr.colorSelected : R.attr.colorNotSelected);
                holder.itemView.setBackgroundColor(color);
            }


        }

        if (this.onItemClick != null) {
        // The item and position are captured when the row is bound. The listener returns true, so
        // it consumes every touch on the row, not only the release.
        holder.itemView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.onItemClick.invoke(item);
                if (this.selectable) {
                    this.selectPosition(position);
                }
            }
            return true;
        });
        }
    }

    public final void selectPosition(int position) {
        // Selecting the row that is already selected does nothing, so repeated taps cause no
        // rebind.
        if (position == this.selectedPosition) {
            return;
        }

        // Example: moving the selection from row 2 to row 5 marks both rows changed, so row 2
        // loses its highlight and row 5 gains it. A value of -1 on either side skips that row's
        // notification.
        if (this.selectedPosition != -1) {
            this.notifyItemChanged(this.selectedPosition);
        }

        if (position != -1) {
            this.notifyItemChanged(position);
        }


        this.selectedPosition = position;
    }

    public SelectableListAdapter(boolean selectable, Function1<? super T, Unit> onItemClick) {
        this.selectable = selectable;
        this.onItemClick = (Function1<T, Unit>) onItemClick;
        this.items = CollectionsKt.emptyList();
        this.selectedPosition = -1;
    }


}
