package app.settings.entries;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ralvaza.caltenix.R;

import app.settings.DisplayThemeFragment;
import app.settings.SettingsEntry;

/**
 * Settings entry for the general app settings: the display theme page.
 */
public final class GeneralSettingsEntry extends SettingsEntry {
    public GeneralSettingsEntry() {
        // The icon and the title resource shown in the settings list.
        super(R.drawable.ic_settings, R.string.string_settings_group_title_display);
    }

    /**
     * The page replaces the settings list and goes on the back stack, so its Up action returns to
     * the list.
     */
    @Override
    public void onSelected(Context context, FragmentManager fragmentManager, int i) {
        // i is the container the page goes into. commit queues the transaction rather than running
        // it at once.
        fragmentManager.beginTransaction()
                .replace(i, DisplayThemeFragment.Companion.newInstance())
                .addToBackStack(null)
                .commit();
    }
}
