package app.maincontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.TAKConnectionService;
import com.ralvaza.caltenix.location.TeamBeaconService;
import com.ralvaza.caltenix.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.caltenix.CalteNixLink;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The main screen from MainActivity against the stand-in: its tabs, and the buttons that
 * start and stop the TAK link and Team Beacon.
 */
@RunWith(RobolectricTestRunner.class)
public class MainContentFragmentTest {

    @Test
    public void tabsSwitchPagesAndTheButtonsToggleTheServices() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            Application app = (Application) AppFixture.context();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainContentFragment content = AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            View root = content.requireView();
            TabLayout tabs = root.findViewById(R.id.tabLayout);
            // With kits enabled there are four tabs, in this order.
            assertEquals(Arrays.asList("Groups", "Content", "Flyaway Kits", "Settings"), titles(tabs));

            tabs.getTabAt(1).select();
            AppFixture.idleUntil(() -> ((ViewPager) root.findViewById(R.id.viewPagerContent)).getCurrentItem() == 1, 5000);
            // The selected tab's icon is fully opaque (255), and the others are dimmed to 135.
            assertEquals(255, tabs.getTabAt(1).getIcon().getAlpha());
            assertEquals(135, tabs.getTabAt(0).getIcon().getAlpha());

            ImageButton link = root.findViewById(R.id.btnToggleCalteNix);
            // The toggle buttons become visible later than the screen, so the test waits before
            // reading them.
            AppFixture.idleUntil(() -> link.getVisibility() == View.VISIBLE, 10000);
            assertEquals(R.drawable.ic_link_off, icon(link));
            link.performClick();
            // Robolectric only records the start request. The running state the button follows is
            // therefore fed in by hand below.
            assertEquals(TAKConnectionService.class.getName(),
                    startedService(app, "com.ralvaza.caltenix.start").getComponent().getClassName());
            // What TAKConnectionService reports once it has the start request.
            CalteNixLink.getForegroundServiceRunningSubject().accept(true);
            AppFixture.idleUntil(() -> icon(link) == R.drawable.ic_link_on, 5000);
            link.performClick();
            // Stopping sends its own request with the stop action.
            startedService(app, "com.ralvaza.caltenix.stop");

            ImageButton beacon = root.findViewById(R.id.btnToggleTeamBeacon);
            AppFixture.idleUntil(() -> beacon.getVisibility() == View.VISIBLE, 10000);
            assertEquals(R.drawable.ic_location_off, icon(beacon));
            beacon.performClick();
            Intent start = startedService(app, "com.ralvaza.teambeacon.start");
            // The beacon service is run by hand from the recorded intent. Its start is what turns
            // the icon on.
            ServiceController<TeamBeaconService> service =
                    Robolectric.buildService(TeamBeaconService.class, start).create().startCommand(0, 1);
            AppFixture.idleUntil(() -> icon(beacon) == R.drawable.ic_location_on, 10000);
            beacon.performClick();
            // The stop request goes to the same service instance, with the next start id.
            service.withIntent(startedService(app, "com.ralvaza.teambeacon.stop")).startCommand(0, 2);
            AppFixture.idleUntil(() -> icon(beacon) == R.drawable.ic_location_off, 10000);
        }
    }

    @Test
    public void tabsFollowTheKitsSettingAndTheJoinedKit() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            // With kits_enabled false, the Flyaway Kits tab is left out.
            AppFixture.preferences().edit().putBoolean("kits_enabled", false).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainContentFragment content = AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            assertEquals(Arrays.asList("Groups", "Content", "Settings"),
                    titles(content.requireView().findViewById(R.id.tabLayout)));

            // Joining a kit replaces the main screen with a kit screen that has two tabs.
            joinKit(standIn);
            // Waits for a different screen whose view already exists, since the tabs are read from
            // that view.
            AppFixture.idleUntil(() -> AppFixture.shownScreen(activity) != content
                    && AppFixture.shownScreen(activity) != null && AppFixture.shownScreen(activity).getView() != null, 20000);
            assertEquals(Arrays.asList("Flyaway Kit", "Settings"),
                    titles(AppFixture.shownScreen(activity).requireView().findViewById(R.id.tabLayout)));
        }
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static int icon(ImageButton button) {
        // The drawable is identified by the resource it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The start request with the given action that the app has sent, once it is there. */
    private static Intent startedService(Application app, String action) {
        // Started requests accumulate. The first one with the action is returned, so a repeated
        // action yields the earlier intent.
        AppFixture.idleUntil(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(intent -> action.equals(intent.getAction())), 5000);
        return shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> action.equals(intent.getAction())).findFirst().get();
    }

    /**
     * Joins flyaway kit kit-0001 the way the kit's sign-in works (a JWT signed with the kit's
     * password, carrying its user token) and stores what the app stores after a join.
     */
    private static void joinKit(StandIn standIn) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String token = AppFixture.preferences().getString("tc_refresh_token", "");
        // The first kit the server lists is joined. Its token authorizes the metadata call and
        // goes into the JWT payload.
        JSONObject kit = new JSONArray(call(http, new Request.Builder().url(standIn.baseUrl() + "api/v1/flyaway_kits")
                .header("Authorization", "Bearer " + token).build())).getJSONObject(0);
        JSONObject metadata = new JSONObject(call(http, new Request.Builder().url(standIn.kitUrl() + "api/v1/fenverio/metadata")
                .header("Authorization", "Bearer " + kit.getString("token"))
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build())).getJSONObject("FENVERIO");
        String header = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes("UTF-8"));
        String payload = base64Url(("{\"user\":{\"auth_token\":\"" + kit.getString("token") + "\"}}").getBytes("UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA256");
        // The HMAC key is the Base64 text of metadata field P, not P's own bytes. NO_WRAP keeps
        // line breaks out of the key.
        mac.init(new SecretKeySpec(Base64.encodeToString(metadata.getString("P").getBytes("UTF-8"), Base64.NO_WRAP)
                .getBytes("UTF-8"), "HmacSHA256"));
        // The JWT signature covers "header.payload", and all three parts are base64url without
        // padding.
        String jwt = header + "." + payload + "." + base64Url(mac.doFinal((header + "." + payload).getBytes("UTF-8")));
        JSONObject grant = new JSONObject(call(http, new Request.Builder().url(standIn.kitUrl() + "api/v1/auth/token")
                .header("Authorization", "Bearer " + jwt)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()));
        // These are the values the app watches. Storing them is what makes the main screen switch
        // to the kit screen.
        AppFixture.preferences().edit()
                .putString("flyaway_kit_refresh_token", grant.getString("refresh_token"))
                .putString("flyaway_kit_endpoint", standIn.kitUrl())
                .putString("flyaway_kit_group", metadata.getString("G"))
                .commit();
    }

    private static String call(OkHttpClient http, Request request) throws Exception {
        try (Response response = http.newCall(request).execute()) {
            // The body is read inside the try, before the response is closed.
            return response.body().string();
        }
    }

    private static String base64Url(byte[] bytes) {
        // URL_SAFE together with NO_PADDING gives the base64url form that JWT parts use.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
