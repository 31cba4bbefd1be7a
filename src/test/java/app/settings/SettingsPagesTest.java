package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.maincontent.MainContentFragment;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The settings pages, each opened from the Settings tab of MainActivity, signed in
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private StandIn standIn;
    private ActivityController<MainActivity> controller;
    private SharedPreferences preferences;

    @Before
    public void signIn() throws Exception {
        standIn = AppFixture.startStandIn();
        AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
        preferences = AppFixture.preferences();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.close();
    }

    @Test
    public void linkSettingsShowTheAccountAndCheckThePort() {
        View root = openEntry("CalteNix", CalteNixSettingsFragment.class);
        // The account fields fill in from the server after the page opens, so the display name is
        // awaited before the other texts are read.
        AppFixture.idleUntil(() -> AppFixture.visibleTexts(root).contains("Alice Archer"), 15000);
        assertTrue(AppFixture.visibleTexts(root).contains("alice@acme.test"));
        assertTrue(AppFixture.visibleTexts(root).contains("acme"));

        EditText port = root.findViewById(R.id.txtPortNumber);
        port.setText("5000");
        AppFixture.idleUntil(() -> preferences.getInt("server_port", 0) == 5000, 10000);
        assertNull(port.getError());
        // 80 is below the range, so the error shows and the stored port stays 5000.
        port.setText("80");
        AppFixture.idleUntil(() -> port.getError() != null, 10000);
        assertEquals("The port must be between 1024 and 65535", port.getError().toString());
        assertEquals(5000, preferences.getInt("server_port", 0));

        CheckBox startOnBoot = root.findViewById(R.id.switchStartOnBoot);
        // The link's start on boot begins checked, and a click clears boot_at_startup.
        assertTrue(startOnBoot.isChecked());
        startOnBoot.performClick();
        AppFixture.idleUntil(() -> !preferences.getBoolean("boot_at_startup", true), 10000);
    }

    @Test
    public void teamBeaconSettingsWriteTheBeaconPreferences() {
        View root = openEntry("TeamBeacon", TeamBeaconSettingsFragment.class);
        EditText callsign = root.findViewById(R.id.txtCallsign);
        callsign.setText("BRAVO-6");
        ((Spinner) root.findViewById(R.id.spinnerRole)).setSelection(1);
        CheckBox startOnBoot = root.findViewById(R.id.checkStartTeamBeaconOnBoot);
        // The beacon's start on boot begins unchecked, unlike the link setting.
        assertFalse(startOnBoot.isChecked());
        startOnBoot.performClick();

        AppFixture.idleUntil(() -> "BRAVO-6".equals(preferences.getString("b_callsign", ""))
                && "Team Lead".equals(preferences.getString("b_team_role", ""))
                && preferences.getBoolean("b_start_on_boot", false), 10000);
    }

    @Test
    public void displayThemeStoresAndAppliesDarkMode() {
        // Kept to tell the recreated activity apart from this one.
        MainActivity shown = controller.get();
        View root = openEntry("Display", DisplayThemeFragment.class);
        ((Spinner) root.findViewById(R.id.spinnerTheme)).setSelection(1);

        // Applying the night mode recreates the activity, which shows the page again, now dark.
        AppFixture.idleUntil(() -> controller.get() != shown
                && AppFixture.visibleTexts(controller.get().getWindow().getDecorView()).contains("Dark"), 10000);
        // The stored value is the AppCompat night-mode constant, not the spinner position.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, preferences.getInt("display_theme", 0));
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void aboutShowsNameAndVersionAndUpReturnsToTheTabs() {
        View root = openEntry("About", AboutFragment.class);
        assertTrue(AppFixture.visibleTexts(root).contains("CalteNix 1.10.4.1"));

        Toolbar toolbar = root.findViewById(R.id.toolbarSettings);
        // The up button is the toolbar's ImageButton child; clicking it must lead back to the main
        // tabs.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppFixture.waitForScreen(controller.get(), MainContentFragment.class, 10000);
    }

    /** Opens the Settings tab, taps the entry with that title and returns the view of the page it opens. */
    private View openEntry(String title, Class<? extends SettingsGroupFragment> page) {
        // requireView throws if the opened page has no view.
        return AppFixture.openSetting(controller.get(), title, page).requireView();
    }
}
