package app.fenverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.login.LoginFragment;
import app.maincontent.MainContentFragment;
import app.model2.BeaconId;
import app.model.SessionState;
import app.settings.CalteNixSettingsFragment;
import discovery.DiscoveryManager;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The Flyaway Kits tab and signing out of a kit session, run from MainActivity against the
 * stand-in back-end, kit server and kit announcer.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyawayKitsTest {
    /** The activity shown last; destroyed after each test, so the app's singletons let go of it. */
    private ActivityController<MainActivity> controller;

    @After
    public void destroyActivity() {
        // Every test must set controller, or this throws.
        controller.pause().stop().destroy();
    }

    @Test
    public void joinsTheAnnouncedKitAndLeavesIt() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            View window = joinNorthKit(activity, standIn);
            SharedPreferences preferences = AppFixture.preferences();
            // Joining stores the kit's token, endpoint and group.
            assertFalse(preferences.getString("flyaway_kit_refresh_token", "").isEmpty());
            assertEquals(standIn.kitUrl(), preferences.getString("flyaway_kit_endpoint", ""));
            assertEquals("kit-north", preferences.getString("flyaway_kit_group", ""));
            assertEquals(SessionState.FLYAWAY_KIT, ((MainContentFragment) AppFixture.shownScreen(activity)).getViewState());

            window.findViewById(R.id.btnLeave).performClick();
            // Leaving returns to the Flyaway Kits list.
            AppFixture.idleUntil(() -> AppFixture.visibleTexts(window).contains("Flyaway Kits"), 15000);
            assertEquals(SessionState.CONTENT, ((MainContentFragment) AppFixture.shownScreen(activity)).getViewState());
            // The default "x" tells a cleared, empty value apart from a missing key.
            assertEquals("", preferences.getString("flyaway_kit_refresh_token", "x"));
            assertEquals("", preferences.getString("flyaway_kit_endpoint", "x"));
            assertEquals("", preferences.getString("flyaway_kit_group", "x"));
        }
    }

    /** Sign-out from a kit session: the next e-mail sign-in goes to the organization's server. */
    @Test
    public void signingOutOfAKitSessionSignsInAtTheOrganizationAgain() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            joinNorthKit(activity, standIn);
            // Counted before sign-out, so only a token issued by the new sign-in passes the final
            // check.
            int tokens = standIn.tokensIssued("alice@acme.test");

            AppFixture.openSetting(activity, "CalteNix", CalteNixSettingsFragment.class).requireView()
                    .findViewById(R.id.btnLogout).performClick();
            View login = AppFixture.waitForScreen(activity, LoginFragment.class, 15000).requireView();
            ((EditText) login.findViewById(R.id.txtUsername)).setText("alice@acme.test");
            ((EditText) login.findViewById(R.id.txtPassword)).setText("alice-pass");
            ((EditText) login.findViewById(R.id.txtOrganization)).setText("acme");
            AppFixture.idleUntil(login.findViewById(R.id.btnLogin)::isEnabled, 10000);
            login.findViewById(R.id.btnLogin).performClick();

            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            assertTrue(standIn.tokensIssued("alice@acme.test") > tokens);
        }
    }

    @Test
    public void listsTheSavedKitsWhenTheServerCannotBeReached() throws Exception {
        StandIn standIn = AppFixture.startStandIn();
        AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        View firstKits = openKitsTab(first.get());
        // The description is read only once the server's kit list is shown.
        AppFixture.idleUntil(() -> joinButton(firstKits, "Flyaway Kit South") != null, 15000);
        // Kept to check that the saved description, dates included, survives the restart
        // unchanged.
        String dates = description(firstKits, "Flyaway Kit South");
        first.pause().stop().destroy();
        standIn.close();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View kits = openKitsTab(controller.get());
        AppFixture.idleUntil(() -> joinButton(kits, "Flyaway Kit North") != null
                && joinButton(kits, "Flyaway Kit South") != null, 15000);
        assertEquals(dates, description(kits, "Flyaway Kit South"));
    }

    /**
     * Announces the stand-in kit, then taps Join on Flyaway Kit North in the Flyaway Kits tab until the kit
     * screen shows; returns the window.
     */
    private static View joinNorthKit(MainActivity activity, StandIn standIn) {
        // Waits until discovery holds the announced beacon, or the list would show no kit as
        // joinable.
        standIn.announce();
        BeaconId beacon = new BeaconId(standIn.kitUid(), standIn.kitUrl());
        AppFixture.idleUntil(() -> DiscoveryManager.instance.getOrCreateService().getDiscoveredPackages()
                .blockingFirst().contains(beacon), 15000);

        View kits = openKitsTab(activity);
        AppFixture.idleUntil(() -> joinButton(kits, "Flyaway Kit South") != null
                && joinButton(kits, "Flyaway Kit South").getVisibility() == View.INVISIBLE, 15000);
        // Only the announced kit offers Join; South's button stays invisible.
        assertEquals(View.VISIBLE, joinButton(kits, "Flyaway Kit North").getVisibility());

        // A tap in the first moments of the list can be lost: the search field's first (empty) query
        // shows the list again, which drops the tap still waiting out its 200 ms. So the test taps
        // again, as a user would, until the kit screen shows.
        View window = activity.getWindow().getDecorView();
        // An array, so the lambda can move the next tap time.
        long[] nextTap = {0};
        AppFixture.idleUntil(() -> {
            View join = joinButton(kits, "Flyaway Kit North");
            if (join != null && System.currentTimeMillis() >= nextTap[0]) {
                join.performClick();
                // Three seconds between taps gives a pending tap time to open the kit screen
                // before another follows.
                nextTap[0] = System.currentTimeMillis() + 3000;
            }
            return AppFixture.visibleTexts(window).contains("You joined a flyaway kit.");
        }, 20000);
        return window;
    }

    /** Selects the Flyaway Kits tab of the main screen and returns the view of its list. */
    private static View openKitsTab(MainActivity activity) {
        return AppFixture.openTab(activity, "Flyaway Kits", FenveRioListFragment.class, 15000).requireView();
    }

    /** The Join button of the shown kit row with that name, or null while no such row is shown. */
    private static View joinButton(View list, String kitName) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, kitName, View.FIND_VIEWS_WITH_TEXT);
        for (View name : found) {
            if (name.getId() == R.id.txtName && name.isShown()) {
                // The Join button sits in the name view's grandparent, the row.
                return ((View) name.getParent().getParent()).findViewById(R.id.btnJoin);
            }
        }
        return null;
    }

    private static String description(View list, String kitName) {
        // The Join button's parent holds the description.
        View row = (View) joinButton(list, kitName).getParent();
        return ((TextView) row.findViewById(R.id.txtDescription)).getText().toString();
    }
}
