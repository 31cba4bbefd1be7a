package app.settings;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppFixture;

/**
 * The checks of the typed settings: the TAK port and the start delays.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsInputValidationTest {
    private static final String OUT_OF_RANGE = "The port must be between 1024 and 65535";
    private static final String NOT_A_NUMBER = "The port must be a number";
    private static final String BAD_DELAY = "The start delay must be a number of seconds";

    @Test
    public void portMustBeANumberFrom1024To65535() {
        SettingsViewModel viewModel = SettingsModule.instance.createSettingsViewModel(AppFixture.context());
        SharedPreferences preferences = AppFixture.preferences();

        // 1024 is the lowest accepted port and is stored at once in server_port.
        viewModel.setPort("1024");
        assertEquals("", viewModel.getPortErrorStream().blockingFirst());
        assertEquals(1024, preferences.getInt("server_port", 0));
        // 1023 and 65536 lie just outside the range, so both bounds are inclusive.
        viewModel.setPort("1023");
        assertEquals(OUT_OF_RANGE, viewModel.getPortErrorStream().blockingFirst());
        viewModel.setPort("65536");
        assertEquals(OUT_OF_RANGE, viewModel.getPortErrorStream().blockingFirst());
        viewModel.setPort("80a");
        assertEquals(NOT_A_NUMBER, viewModel.getPortErrorStream().blockingFirst());
        // Neither a refused nor a non-numeric port overwrites the last valid one.
        assertEquals(1024, preferences.getInt("server_port", 0));
        viewModel.setPort("65535");
        assertEquals("", viewModel.getPortErrorStream().blockingFirst());
        assertEquals(65535, (int) viewModel.getPortStream().blockingFirst());
    }

    @Test
    public void startDelaysAreWholeSecondsStoredInMilliseconds() {
        SettingsViewModel link = SettingsModule.instance.createSettingsViewModel(AppFixture.context());
        TeamBeaconSettingsViewModel beacon = SettingsModule.instance.createTeamBeaconSettingsViewModel(AppFixture.context());
        SharedPreferences preferences = AppFixture.preferences();

        // Seconds are stored as milliseconds: 30 becomes 30000.
        link.setBootStartupDelay("30");
        assertEquals(30000L, preferences.getLong("boot_at_startup_delay", 0));
        // A fraction is refused and leaves the stored 30000 as it was.
        link.setBootStartupDelay("1.5");
        assertEquals(BAD_DELAY, link.getStartupDelayErrorStream().blockingFirst());
        assertEquals(30000L, preferences.getLong("boot_at_startup_delay", 0));

        // The beacon page refuses an empty delay, and its error is read from the subject's current
        // value.
        beacon.setStartupDelay("");
        assertEquals(BAD_DELAY, beacon.startupDelayErrorSubject().getValue());
        beacon.setStartupDelay("45");
        assertEquals("", beacon.startupDelayErrorSubject().getValue());
        assertEquals(45000L, preferences.getLong("b_start_on_boot_delay", 0));
    }
}
