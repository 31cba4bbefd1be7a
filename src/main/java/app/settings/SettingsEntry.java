/*
 * One row of the settings list, holding an optional icon resource, a title string resource, and
 * the action to run when the row is tapped.
 */
package app.settings;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

public abstract class SettingsEntry {
    private final Integer icon;
    private final int titleRes;

    /**
     * SettingsFragment passes the host activity's fragment manager and, as i, the id from
     * MainActivity.getHostContentId().
     */
    public abstract void onSelected(Context context, FragmentManager fragmentManager, int i);

    public SettingsEntry(Integer icon, int i) {
        this.icon = icon;
        this.titleRes = i;
    }

    public final Integer getIcon() {
        return this.icon;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }
}
