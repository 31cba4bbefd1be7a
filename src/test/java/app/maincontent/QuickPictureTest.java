package app.maincontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.location.TeamBeaconService;
import com.ralvaza.caltenix.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.AuthService;
import discovery.ServiceStreamProvider;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The quick picture from the main screen: the camera app's picture is packed, uploaded to
 * the stand-in and announced to the selected group, at the last location fix, while Team Beacon
 * runs.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPictureTest {

    @Test
    public void pictureIsSentToTheSelectedGroupAtTheLastFix() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            Application app = (Application) AppFixture.context();
            // The picture file lives under getExternalFilesDir, which needs mounted storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // A camera app is registered so that the image-capture intent resolves to an activity.
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "com.example.camera.Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = AppFixture.waitForScreen(activity, MainContentFragment.class, 20000).requireView();
            View quickPic = root.findViewById(R.id.btnQuickPic);
            // The start-up permission request.
            while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            }

            // Quick picture is switched on here, and the button only shows after that.
            AppFixture.preferences().edit().putBoolean("b_quick_cam_enabled", true).commit();
            AppFixture.idleUntil(() -> quickPic.getVisibility() == View.VISIBLE, 10000);
            quickPic.performClick();
            // With no group selected, the button only warns and starts no camera.
            AppFixture.idleUntil(() -> "No group selected".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
            assertNull(shadowOf(activity).getNextStartedActivityForResult());

            // The picture goes to the group over Team Beacon's connection.
            AppFixture.preferences().edit().putString("selected_group", "delta").commit();
            root.findViewById(R.id.btnToggleTeamBeacon).performClick();
            AppFixture.idleUntil(() -> shadowOf(app).getAllStartedServices().stream()
                    .anyMatch(intent -> "com.ralvaza.teambeacon.start".equals(intent.getAction())), 5000);
            Robolectric.buildService(TeamBeaconService.class, shadowOf(app).getAllStartedServices().stream()
                    .filter(intent -> "com.ralvaza.teambeacon.start".equals(intent.getAction())).findFirst().get())
                    .create().startCommand(0, 1);
            // The fix below only reaches delta once the beacon's connection has joined the room.
            AppFixture.idleUntil(() -> standIn.roomClients("delta") == 1, 20000);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            AppFixture.idleUntil(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10000);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.1374);
            fix.setLongitude(11.5755);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            // Team Beacon has reported the fix to the group.
            AppFixture.idleUntil(() -> !standIn.roomFrames("delta").isEmpty(), 10000);

            quickPic.performClick();
            // The camera is started asynchronously after the click.
            AppFixture.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
            ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(7271, capture.requestCode);
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output URI comes from the app's own provider, so the camera app can write to it.
            assertEquals("com.ralvaza.caltenix.provider", output.getAuthority());
            // The camera app writes the picture into the file shared with it.
            File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
            // The app creates the file before handing out its URI.
            assertTrue(picture.exists());
            try (OutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9});
            }
            // RESULT_OK with no data. The picture is read from the output file.
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

            // Team Beacon's battery notice (a platform dialog) shows once its first status is
            // posted, which may come after the confirm dialog, so that is found among those shown.
            AppFixture.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                    && dialog.isShowing()), 5000);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog).findFirst().get();
            ((CheckBox) confirm.findViewById(R.id.ckNoReminder)).setChecked(true);
            // Ticking the no-reminder box turns off ask-before-send, as checked below.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFixture.idleUntil(() -> "Image sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000);
            assertFalse(AppFixture.preferences().getBoolean("b_quick_cam_ask_before_send", true));

            // The package is named after the picture, with .jpg replaced by .zip.
            String name = output.getLastPathSegment().replace(".jpg", "");
            String event = standIn.roomFrames("delta").stream().filter(frame -> frame.contains("b-f-t-r")).findFirst().orElse("");
            // The announcement carries the fix Team Beacon reported before the picture.
            assertTrue(event, event.contains("lat='48.1374' lon='11.5755'"));
            assertTrue(event, event.contains("<fileshare filename='" + name + ".zip'"));
            // The announced package is on the server: the manifest and the picture.
            Matcher sha256 = Pattern.compile("sha256='([0-9a-f]+)'").matcher(event);
            assertTrue(event, sha256.find());
            List<String> entries = new ArrayList<>();
            // The package is fetched by its sha256, with the user's refresh token as bearer.
            Request request = new Request.Builder().url(standIn.baseUrl() + "api/v1/fileshares/" + sha256.group(1))
                    .header("Authorization", "Bearer " + AppFixture.preferences().getString("tc_refresh_token", "")).build();
            try (Response response = new OkHttpClient().newCall(request).execute();
                 ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    entries.add(entry.getName());
                }
            }
            // Exactly two entries, with the manifest first.
            assertEquals(Arrays.asList("MANIFEST/manifest.xml", name + ".jpg"), entries);
        }
    }

    @Test
    public void anUploadEndsWithItsResultOrItsError() throws Exception {
        // The upload reads this file from the cache directory.
        File file = new File(AppFixture.context().getCacheDir(), "package.zip");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        AuthService service;
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            service = ServiceStreamProvider.INSTANCE.getServiceStream(AppFixture.context()).blockingFirst().getValue();
            // The call runs on the io scheduler, and the wait for its end is bounded.
            TestObserver<?> sent = service.uploadFile(file, file.getName()).subscribeOn(Schedulers.io()).test();
            assertTrue(sent.awaitTerminalEvent(10, TimeUnit.SECONDS));
            sent.assertComplete();
        }
        // The server is gone: the upload fails on the network.
        TestObserver<?> failed = service.uploadFile(file, file.getName()).subscribeOn(Schedulers.io()).test();
        assertTrue(failed.awaitTerminalEvent(10, TimeUnit.SECONDS));
        // The network failure arrives as an IOException error.
        failed.assertError(IOException.class);
    }
}
