package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvaza.caltenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.oscar.ContextStringProvider;
import app.util.SharedPreferencesStore;
import discovery.ServiceStreamProvider;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The device-code request and the token poll of DeviceAuthManager against the stand-in back-end:
 * a pending or slow-down answer keeps the poll going, invalid_grant ends it, and a failed code
 * request shows why.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthManagerTest {
    private static final String EMAIL = "alice@acme.test";

    private final Context context = AppFixture.context();
    private final SharedPreferences preferences = AppFixture.preferences();

    /**
     * Each call builds a new manager over the app's service stream and the test preferences.
     */
    private DeviceAuthManager manager() {
        return new DeviceAuthManager(ServiceStreamProvider.INSTANCE.getServiceStream(context),
                new SharedPreferencesStore(preferences), new ContextStringProvider(context));
    }

    /** Requests a code for organization acme; the poll then starts at once. */
    private String requestCode(DeviceAuthManager manager) {
        preferences.edit().putString("tc_domain", "acme").commit();
        assertNull(manager.requestAuthorizationCodes().blockingGet());
        return manager.getUserCode().blockingFirst();
    }

    /**
     * Idles for ms of wall-clock time; the extra 5 s keeps idleUntil's own limit above the wait.
     */
    private static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppFixture.idleUntil(() -> System.currentTimeMillis() >= end, ms + 5000);
    }

    @Test
    public void keepsPollingWhileTheCodeIsPending() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            DeviceAuthManager manager = manager();
            String userCode = requestCode(manager);
            // After 1 s without approval the code is still pending, so no token is stored yet.
            idleFor(1000);
            assertEquals("", preferences.getString("tc_refresh_token", ""));

            assertTrue(standIn.approveDevice(userCode, EMAIL));
            // The token and the status are written one after the other on a background thread.
            AppFixture.idleUntil(() -> !preferences.getString("tc_refresh_token", "").isEmpty()
                    && !preferences.getString("tc_device_quadania_status", "").isEmpty(), 10000);
            assertEquals("not_quadania", preferences.getString("tc_device_quadania_status", ""));
            // Sign-in also stamps last_token_refresh, which the daily renewal reads.
            assertTrue(preferences.getLong("last_token_refresh", 0) > 0);
            assertEquals("", manager.getErrorMessage().blockingFirst());
        }
    }

    @Test
    public void requestsACodeWhenUnknownHostsAreTrusted() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            // With trust_unknown_hosts set, the code must still be requested and approvable.
            preferences.edit().putBoolean("trust_unknown_hosts", true).commit();
            assertTrue(standIn.approveDevice(requestCode(manager()), EMAIL));
        }
    }

    @Test
    public void keepsPollingAfterASlowDown() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            DeviceAuthManager manager = manager();
            String userCode = requestCode(manager);
            // A poll of the same code halfway to the next tick makes that tick come too soon.
            idleFor(2500);
            // A separate token request for the same code, outside the manager's poll.
            Disposable early = ServiceStreamProvider.INSTANCE.getServiceStream(context).blockingFirst().getValue()
                    .requestAccessToken().subscribeOn(Schedulers.io()).subscribe();
            assertTrue(standIn.approveDevice(userCode, EMAIL));
            // Although the code is approved, no token is stored within 4 s of approval; the poll
            // goes on and gets the token later.
            idleFor(4000);
            assertEquals("", preferences.getString("tc_refresh_token", ""));

            AppFixture.idleUntil(() -> !preferences.getString("tc_refresh_token", "").isEmpty(), 10000);
            assertEquals("", manager.getErrorMessage().blockingFirst());
            early.dispose();
        }
    }

    @Test
    public void signsInWithACodeRequestedAgainAfterACancel() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            DeviceAuthManager manager = manager();
            requestCode(manager);
            // Cancelled and asked again halfway to the first poll's next tick.
            idleFor(2500);
            // With ticks 5 s apart, the first poll's next tick would fall 2.5 s into the new
            // code's wait; sign-in must still complete with the new code.
            manager.cancelAuthorization();
            String userCode = requestCode(manager);
            idleFor(1000);
            assertTrue(standIn.approveDevice(userCode, EMAIL));
            AppFixture.idleUntil(() -> !preferences.getString("tc_refresh_token", "").isEmpty(), 15000);
        }
    }

    @Test
    public void stopsWithItsMessageWhenTheCodeIsNoLongerValid() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            DeviceAuthManager manager = manager();
            String userCode = requestCode(manager);
            idleFor(1000);
            // The expired code ends the poll with the invalid_grant message and no token.
            assertTrue(standIn.expireDevice(userCode));

            String invalidGrant = context.getString(R.string.tc_device_auth_error_invalid_grant);
            AppFixture.idleUntil(() -> invalidGrant.equals(manager.getErrorMessage().blockingFirst()), 10000);
            assertEquals("", preferences.getString("tc_refresh_token", ""));
        }
    }

    @Test
    public void showsWhyTheCodeRequestFailed() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            DeviceAuthManager manager = manager();
            preferences.edit().putString("tc_domain", "nosuch").commit();
            assertNotNull(manager.requestAuthorizationCodes().blockingGet());
            assertEquals(context.getString(R.string.tc_invalid_organization), manager.getErrorMessage().blockingFirst());

            // A name with a dot is refused for its format, not as an unknown organization.
            preferences.edit().putString("tc_domain", "acme.test").commit();
            assertNotNull(manager.requestAuthorizationCodes().blockingGet());
            assertEquals(context.getString(R.string.tc_invalid_organization_format), manager.getErrorMessage().blockingFirst());
        }
        // A back-end that does not know the app's client id refuses the request with 400.
        System.setProperty("stub.clientId", "another-app");
        try (StandIn standIn = AppFixture.startStandIn()) {
            DeviceAuthManager manager = manager();
            preferences.edit().putString("tc_domain", "acme").commit();
            assertNotNull(manager.requestAuthorizationCodes().blockingGet());
            assertEquals(context.getString(R.string.string_request_error_with_code, 400), manager.getErrorMessage().blockingFirst());
        } finally {
            System.clearProperty("stub.clientId");
        }
    }
}
