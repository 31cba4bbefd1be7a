/*
 * RecyclerView adapter that inflates layout_settings_entry for each SettingsEntry and fills its
 * icon and title. The click handler is handed to SelectableListAdapter, which reports tapped
 * entries through it.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaza.caltenix.R;

import app.session.ViewVisibilityKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.maincontent.ItemViewHolder;
import app.maincontent.SelectableListAdapter;

public final class SettingsEntryAdapter extends SelectableListAdapter<SettingsEntry> {
	public SettingsEntryAdapter(Function1<? super SettingsEntry, Unit> clickHandler) {
		super(false, clickHandler);
		Intrinsics.checkNotNullParameter(clickHandler, "clickHandler");
	}

	@Override // app.maincontent.SelectableListAdapter
	public ItemViewHolder<SettingsEntry> onCreateViewHolder(ViewGroup parent, int i) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_entry, parent, false);
		Intrinsics.checkNotNullExpressionValue(view, "view");
		return new EntryViewHolder(view);
	}
	private final class EntryViewHolder extends ItemViewHolder<SettingsEntry> {
		private final ImageView icon;
		private final TextView title;

		public EntryViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
			this.icon = (ImageView) itemView.findViewById(R.id.imgSetting);
			this.title = (TextView) itemView.findViewById(R.id.txtSettingName);
		}

		@Override // app.maincontent.ItemViewHolder
		public void bind(SettingsEntry item) {
			Intrinsics.checkNotNullParameter(item, "item");
			Integer iconRes = item.getIcon();
			// A null icon hides the image and clears its drawable, so a recycled row does not keep
			// a previous entry's icon.
			if (iconRes == null) {
				this.icon.setVisibility(ViewVisibilityKt.toVisibility(false));
				this.icon.setImageDrawable(null);
			} else {
				this.icon.setVisibility(ViewVisibilityKt.toVisibility(true));
				this.icon.setImageResource(iconRes);
			}
			// getTitleRes is an int, so this setText overload loads it as a string resource id.
			this.title.setText(item.getTitleRes());
		}
	}
}
