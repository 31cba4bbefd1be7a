package app.settings.entries;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ralvaza.caltenix.R;

import app.settings.AboutFragment;
import app.settings.SettingsEntry;

/**
 * Settings entry for the app itself: the about page with its name and version.
 */
public final class OscarSettingsEntry extends SettingsEntry {
    public OscarSettingsEntry() {
        // This entry passes no icon, only the title resource.
        super(null, R.string.string_settings_group_title_about);
    }

    /**
     * The page replaces the settings list and goes on the back stack, so its Up action returns to
     * the list.
     */
    @Override
    public void onSelected(Context context, FragmentManager fragmentManager, int i) {
        // commit queues the transaction; the page appears only after the fragment manager runs it.
        fragmentManager.beginTransaction()
                .replace(i, AboutFragment.Companion.newInstance())
                .addToBackStack(null)
                .commit();
    }
}
