package com.ralvaza.caltenix.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.caltenix.CalteNixLink;
import app.location.ServiceState;

import com.ralvaza.caltenix.TAKConnectionService;
import com.ralvaza.caltenix.location.TeamBeaconService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppFixture;

/**
 * Start at boot and restart after an update, broadcast as Android sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiversTest {

    /**
     * Each test starts signed in and with no start pending. The last case of each test shows that
     * without this refresh token neither receiver starts anything.
     */
    @Before
    public void signedIn() {
        servicesTookTheirStarts();
        AppFixture.preferences().edit().putString("tc_refresh_token", "rt-1").commit();
    }

    @Test
    public void bootStartsTheLinkAfterItsDelayAndTheBeaconOnlyWhenAsked() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With no boot preferences stored, the link starts after 60000 ms and the beacon does not
        // start at all.
        assertEquals(60000L, AppFixture.nextStartedService(TAKConnectionService.class).getLongExtra("start_delay", 0L));
        assertNoStart();

        servicesTookTheirStarts();
        // boot_at_startup false keeps the link from starting. The beacon's delay comes from
        // b_start_on_boot_delay, here 5000 ms.
        AppFixture.preferences().edit().putBoolean("boot_at_startup", false).putBoolean("b_start_on_boot", true)
                .putLong("b_start_on_boot_delay", 5000L).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(5000L, AppFixture.nextStartedService(TeamBeaconService.class).getLongExtra("start_delay", 0L));
        assertNoStart();

        servicesTookTheirStarts();
        // The link is asked for again, but no refresh token is left, so nothing starts.
        AppFixture.preferences().edit().putBoolean("boot_at_startup", true).remove("tc_refresh_token").commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNoStart();
    }

    @Test
    public void updateRestartsWhatWasRunningAndClearsAnOldNumericGroup() {
        // An all-digit group name such as "7" is reset to "" on update, while "alpha" below is
        // kept.
        AppFixture.preferences().edit().putString("selected_group", "7").putBoolean("caltenix_link_was_enabled", true).commit();
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals("", AppFixture.preferences().getString("selected_group", null));
        // A restart after an update has no start_delay extra, unlike a start at boot.
        assertFalse(AppFixture.nextStartedService(TAKConnectionService.class).hasExtra("start_delay"));
        assertNoStart();

        servicesTookTheirStarts();
        AppFixture.preferences().edit().putString("selected_group", "alpha").putBoolean("caltenix_link_was_enabled", false)
                .putBoolean("teambeacon_was_enabled", true).commit();
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals("alpha", AppFixture.preferences().getString("selected_group", null));
        assertFalse(AppFixture.nextStartedService(TeamBeaconService.class).hasExtra("start_delay"));
        assertNoStart();

        servicesTookTheirStarts();
        AppFixture.preferences().edit().putBoolean("caltenix_link_was_enabled", true).remove("tc_refresh_token").commit();
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNoStart();
    }

    private static void broadcast(String action) {
        AppFixture.context().sendBroadcast(new Intent(action).setPackage(AppFixture.context().getPackageName()));
        // The receivers run on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoStart() {
        // getNextStartedService takes each start as it is checked, so null here means no further
        // start was queued.
        assertNull(shadowOf((Application) AppFixture.context()).getNextStartedService());
    }

    /** What each service does when its start arrives: no start request is pending any more. */
    private static void servicesTookTheirStarts() {
        CalteNixLink.getStartRequested().set(false);
        ServiceState.getStartRequested().set(false);
    }
}
