package app.settings.entries;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ralvaza.caltenix.R;

import app.settings.CalteNixSettingsFragment;
import app.settings.SettingsEntry;

/**
 * Settings entry for the CalteNix link service: its page with the account, port and start options.
 */
public final class ServiceSettingsEntry extends SettingsEntry {
    public ServiceSettingsEntry() {
        // The link service icon and its title resource in the settings list.
        super(R.drawable.ic_team_connect, R.string.string_settings_group_title_caltenix);
    }

    /**
     * The page replaces the settings list and goes on the back stack, so its Up action returns to
     * the list.
     */
    @Override
    public void onSelected(Context context, FragmentManager fragmentManager, int i) {
        // i names the container view. The back stack entry has no name, so a plain back press pops
        // it.
        fragmentManager.beginTransaction()
                .replace(i, CalteNixSettingsFragment.factory.create())
                .addToBackStack(null)
                .commit();
    }
}
