package app.session;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Kotlin extension function that checks whether a given permission has been granted.
 *
 * <p>Evaluates to true if the permission is granted; false otherwise.
 */
public final class PermissionCheckKt {
    public static final boolean hasPermission(Context context, String permission) {
        // 0 is the granted result of the permission check.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
