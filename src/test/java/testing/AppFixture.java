package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralvaza.caltenix.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

import app.maincontent.MainContentFragment;
import stubs.StandIn;

/**
 * Joins the app under Robolectric to the stand-in server: points the app's server setting at it,
 * signs in through it, and waits for the main thread and the app's background work.
 */
public final class AppFixture {
    private AppFixture() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences file. */
    public static SharedPreferences preferences() {
        return context().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
    }

    /** Starts the stand-ins on free ports and points the app's server URL format at them. */
    public static StandIn startStandIn() throws IOException {
        StandIn standIn = new StandIn(0, 0).start();
        preferences().edit().putString("server_url_format", standIn.urlFormat()).commit();
        return standIn;
    }

    /** Signs in with the stand-in's password grant and stores what the app stores after a sign-in. */
    public static void signIn(StandIn standIn, String email, String password) throws Exception {
        String body = "{\"grant_type\":\"password\",\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\"},\"claims\":{\"device_name\":\"test\",\"device_id\":\"test-device\"}}";
        String key = android.util.Base64.encodeToString("caltenix-android-key".getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        Request request = new Request.Builder().url(standIn.baseUrl() + "api/v1/auth/token")
                .header("Authorization", "Basic " + key)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            preferences().edit()
                    .putString("tc_domain", "acme")
                    .putString("tc_refresh_token", json.getString("refresh_token"))
                    .putString("tc_device_quadania_status", json.optString("quadania_status", ""))
                    .putLong("last_token_refresh", System.currentTimeMillis())
                    .commit();
        }
    }

    /** Runs the main looper until the condition holds, letting background threads work between runs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The screen MainActivity shows in its content host, or null. */
    public static Fragment shownScreen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.hostContent);
    }

    /** Runs the main looper until MainActivity shows a screen of that class, and returns it. */
    public static <T extends Fragment> T waitForScreen(FragmentActivity activity, Class<T> screen, long timeoutMs) {
        idleUntil(() -> screen.isInstance(shownScreen(activity)) && shownScreen(activity).getView() != null, timeoutMs);
        return screen.cast(shownScreen(activity));
    }

    /** Selects the main screen's tab with that title and returns its page of that class once shown. */
    public static <T extends Fragment> T openTab(FragmentActivity activity, String title, Class<T> page, long timeoutMs) {
        MainContentFragment content = waitForScreen(activity, MainContentFragment.class, timeoutMs);
        TabLayout tabs = content.requireView().findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        idleUntil(() -> content.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> page.isInstance(f) && f.getView() != null && f.getView().isShown()), timeoutMs);
        return page.cast(content.getChildFragmentManager().getFragments().stream()
                .filter(page::isInstance).findFirst().get());
    }

    /** Opens the Settings tab, taps the entry with that title and returns the page it opens. */
    public static <T extends Fragment> T openSetting(FragmentActivity activity, String title, Class<T> page) {
        View hub = openTab(activity, "Settings", app.settings.SettingsFragment.class, 15000).requireView();
        idleUntil(() -> settingEntry(hub, title) != null, 10000);
        View row = settingEntry(hub, title);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        return waitForScreen(activity, page, 10000);
    }

    /** The shown row of the settings list with that title, or null. */
    private static View settingEntry(View root, String title) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.txtSettingName && view.isShown()) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        return null;
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws a view into a PNG file. */
    public static void savePicture(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The next service start the app asked Android for, checked to be for that service. */
    public static Intent nextStartedService(Class<? extends Service> service) {
        Intent intent = shadowOf((Application) context()).getNextStartedService();
        if (intent == null || !service.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + service.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    /** The text of a service's foreground notification, or null while it has none. */
    public static String foregroundText(Service service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        CharSequence text = notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }
}
