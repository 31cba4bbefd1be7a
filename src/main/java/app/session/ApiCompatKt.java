/*
 * Picks the default night mode: follow the system setting on API 28 and newer, otherwise follow
 * battery saver.
 */
package app.session;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public final class ApiCompatKt {
    public static final int getDefaultNightMode() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= Build.VERSION_CODES.P ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
    }
}
