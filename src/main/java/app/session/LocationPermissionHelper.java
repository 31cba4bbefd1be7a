/*
 * Decides from the location grants, the API level and a stored preference flag whether location
 * access is already complete or another step is needed, and reports the outcome through a
 * callback. checkLocationPermissions is the only public entry point. It either invokes the
 * callback with true, or takes one step and then invokes it with false. That step is a snackbar, a
 * system permission request or a rationale dialog. Dismissing the rationale dialog sets the flag,
 * which changes what later calls do. Every request uses request code 53.
 */
package app.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ralvaza.caltenix.R;

import logging.Logger;

import discovery.ServiceProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationPermissionHelper {
    /**
     * Both public fields refer to the same single instance.
     */
    public static final LocationPermissionHelper instance = new LocationPermissionHelper();
    public static final LocationPermissionHelper INSTANCE = instance;

    private static final String[] fineLocationPermissions = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    private static final String[] backgroundLocationPermissions = new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"};

    private LocationPermissionHelper() {
    }

    /**
     * From API 29, background access is its own grant; below it, fine location stands in for it,
     * so a fine grant alone counts as full access.
     */
    private final boolean hasBackgroundLocationPermission(Context context) {
        String perm = (Build.VERSION.SDK_INT >= 29) ? "android.permission.ACCESS_BACKGROUND_LOCATION" : "android.permission.ACCESS_FINE_LOCATION";

        return PermissionCheckKt.hasPermission(context, perm);
    }

    private final void requestLocationPermission(Activity activity, boolean background) {
        // Below API 29, or when background access is not wanted, only fine location is asked for;
        // on API 29 and up, the background grant is requested on its own.
        if (Build.VERSION.SDK_INT < 29 || !background) {
            ActivityCompat.requestPermissions(activity, fineLocationPermissions, 53);
        } else {
            ActivityCompat.requestPermissions(activity, backgroundLocationPermissions, 53);
        }
    }

    /**
     * On API 29 and up, the rationale asks for fine and background location together, because
     * older versions have no separate background grant.
     */
    private final String[] getLocationPermissions() {
        return (Build.VERSION.SDK_INT >= 29) ? new String[] { "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION" } : new String[] { "android.permission.ACCESS_FINE_LOCATION" };
    }

    private final void showPermissionRationale(Activity activity, final SharedPreferences sharedPrefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder
                .setTitle(R.string.tb_service_rationale_title)
                .setMessage(R.string.tb_service_rationale_message)
                .setPositiveButton(R.string.tb_service_rationale_button,
                        (dialog, which) -> onRationaleConfirmed(activity, dialog, which))
                .setOnDismissListener(dialog -> onRationaleDismissed(sharedPrefs, dialog));
        builder.create();
        // getButton only returns the button once the dialog is shown, so the colour is set after
        // show().
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.lightAccent));
    }

    private static final void onRationaleConfirmed(Activity activity, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, instance.getLocationPermissions(), 53);
    }

    /**
     * Android dismisses the dialog after the positive button is tapped as well, so any close of
     * the rationale sets the flag. From then on, a missing fine grant shows the snackbar instead
     * of a request.
     */
    private static final void onRationaleDismissed(SharedPreferences sharedPrefs, DialogInterface dialog) {
        sharedPrefs.edit().putBoolean("show_location_permission_rationale", true).apply();
    }

    public final void checkLocationPermissions(Activity activity, Context context, View view, Function1<? super Boolean, Unit> callback) {
        boolean hasBackground = hasBackgroundLocationPermission(context);
        boolean hasFine = PermissionCheckKt.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        // This is asked for the background permission only; Android returns true after the user
        // has refused it before without choosing never to be asked again.
        boolean shouldShow = activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION");
        ServiceProvider serviceProvider = ServiceProvider.instance;
        SharedPreferences sharedPrefs = serviceProvider.getPreferences(context);
        boolean showPermissionRationale = sharedPrefs.getBoolean("show_location_permission_rationale", false);
        // Full access ends here with true, before any request or message is shown.
        if (hasBackground) {
            callback.invoke(true);
            return;
        }
        // Order matters. A missing fine grant is handled first: with the snackbar once the flag is
        // set, otherwise with a fine request. Only with fine granted does the background step
        // come, either as the rationale dialog or as a direct request.
        if (showPermissionRationale && !hasFine) {
            Snackbar.make(view, R.string.tb_service_background_location_denied, Snackbar.LENGTH_SHORT).show();
        } else if (!hasFine) {
            requestLocationPermission(activity, false);
        } else if (shouldShow) {
            showPermissionRationale(activity, sharedPrefs);
        } else {
            if (hasFine) {
                requestLocationPermission(activity, true);
            } else {
                Logger.debug("Unexpected permissions state");
            }
        }
        // Every path that reaches this line reports false, even when a request was just started;
        // the result of that request is not passed to this callback.
        callback.invoke(false);
    }
}
