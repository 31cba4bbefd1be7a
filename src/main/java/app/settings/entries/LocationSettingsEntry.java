package app.settings.entries;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ralvaza.caltenix.R;

import app.settings.TeamBeaconSettingsFragment;
import app.settings.SettingsEntry;

/**
 * Settings entry for location reporting: the Team Beacon page.
 */
public final class LocationSettingsEntry extends SettingsEntry {
    public LocationSettingsEntry() {
        // The Team Beacon icon and the title resource for the settings list.
        super(R.drawable.ic_team_beacon, R.string.string_settings_group_title_teambeacon);
    }

    /**
     * The page replaces the settings list and goes on the back stack, so its Up action returns to
     * the list.
     */
    @Override
    public void onSelected(Context context, FragmentManager fragmentManager, int i) {
        // i is the id of the container that holds the list. replace removes whatever fragment that
        // container holds.
        fragmentManager.beginTransaction()
                .replace(i, TeamBeaconSettingsFragment.Companion.create())
                .addToBackStack(null)
                .commit();
    }
}
