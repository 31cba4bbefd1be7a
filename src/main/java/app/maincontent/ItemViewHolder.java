/*
 * Base RecyclerView view holder; each subclass fills its item view from one item of type T in
 * bind.
 */
package app.maincontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<T>  extends RecyclerView.ViewHolder {


    public abstract void bind(T item);

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
