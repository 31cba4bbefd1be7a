package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The main screen asks to exempt the app from battery optimizations, and warns with notification
 * 9000 while power saving is on.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationHelperTest {

    @Test
    public void mainScreenAsksForTheExemptionAndWarnsWhilePowerSavingIsOn() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            Application app = (Application) AppFixture.context();
            PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Power saving is on before the activity starts, so notification 9000 must appear
            // without any broadcast.
            shadowOf(powerManager).setIsPowerSaveMode(true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppFixture.idleUntil(() -> shadowOf(notificationManager).getNotification(9000) != null, 10000);

            String message = app.getString(R.string.battery_optimization_alert_message);
            // Other dialogs may be shown as well, so the alert is picked by its message; get()
            // throws if it never appeared.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(shown -> shown instanceof AlertDialog
                            && message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())))
                    .findFirst().get();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent request = shadowOf(activity).getNextStartedActivity();
            // Other activities may have been started first, so they are skipped until the settings
            // request; if it never comes, the loop reaches null and throws.
            while (!Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(request.getAction())) {
                request = shadowOf(activity).getNextStartedActivity();
            }
            // The request names this app by a package: URI.
            assertEquals("package:" + app.getPackageName(), request.getDataString());

            shadowOf(powerManager).setIsPowerSaveMode(false);
            // Changing the shadow flag alone tells the app nothing; the broadcast does, and its
            // receiver runs when the main looper idles.
            app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(notificationManager).getNotification(9000));

            // Turning power saving back on must post the warning again.
            shadowOf(powerManager).setIsPowerSaveMode(true);
            app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(notificationManager).getNotification(9000));
        }
    }
}
