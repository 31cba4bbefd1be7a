package quadania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AuthService;
import discovery.ServiceStreamProvider;
import io.reactivex.disposables.CompositeDisposable;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The quadania rules: which statuses hold the device back, and that only the server's answer of
 * another status lets it through; an empty answer or a failed refresh keeps the stored status and
 * the checks going.
 */
@RunWith(RobolectricTestRunner.class)
public class QuadaniaViewModelTest {
    private static final String CAROL = "carol@acme.test";
    private static final String HELD = "admin_approval_required_quadania";

    @Test
    public void onlyTheServersApprovalLetsTheDeviceThrough() throws Exception {
        for (QuadaniaStatus status : QuadaniaStatus.values()) {
            // Every status except NOT_QUADANIA holds the device back.
            assertEquals(status != QuadaniaStatus.NOT_QUADANIA, QuadaniaStatus.companion.isQuadaniaStatus(status.getValue()));
        }
        // "" and unknown values are not holding statuses, yet an empty server answer below still
        // does not approve.
        assertFalse(QuadaniaStatus.companion.isQuadaniaStatus(""));
        assertFalse(QuadaniaStatus.companion.isQuadaniaStatus("approved"));

        Context context = AppFixture.context();
        SharedPreferences preferences = AppFixture.preferences();
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, CAROL, "carol-pass");
            QuadaniaViewModel model = QuadaniaViewModelFactory.INSTANCE.createViewModel(context);

            // The server now answers with an empty status.
            assertTrue(standIn.setQuadaniaStatus(CAROL, ""));
            AuthService service = currentService();
            String token = service.getRefreshToken();
            CompositeDisposable checks = startChecks(model);
            // The refresh token rotates on each check, so a changed token proves a check ran.
            AppFixture.idleUntil(() -> !token.equals(service.getRefreshToken()), 10000);
            assertStillHeldWhileCounting(model);
            checks.dispose();
            // This token is kept to sign in again after the revoked case.
            String rotated = service.getRefreshToken();

            preferences.edit().putString("tc_refresh_token", "rt-revoked").commit();
            AuthService revoked = currentService();
            checks = startChecks(model);
            // The failed refresh leaves the service with a null token.
            AppFixture.idleUntil(() -> revoked.getRefreshToken() == null, 10000);
            assertStillHeldWhileCounting(model);
            checks.dispose();

            preferences.edit().putString("tc_refresh_token", rotated).commit();
            assertTrue(standIn.setQuadaniaStatus(CAROL, "not_quadania"));
            checks = startChecks(model);
            AppFixture.idleUntil(() -> model.isApproved().blockingFirst(), 10000);
            checks.dispose();
            // The model sees approval, but the stored status stays held until approveDevice runs.
            assertEquals(HELD, preferences.getString("tc_device_quadania_status", ""));
            assertNull(model.approveDevice().blockingGet());
            assertEquals("not_quadania", preferences.getString("tc_device_quadania_status", ""));
        }
    }

    private static AuthService currentService() {
        return ServiceStreamProvider.INSTANCE.getServiceStream(AppFixture.context()).blockingFirst().getValue();
    }

    /** What the screen starts: the status check every 30 s and the countdown. */
    private static CompositeDisposable startChecks(QuadaniaViewModel model) {
        // The screen starts both. The test stops them after each case so the next case starts
        // fresh.
        return new CompositeDisposable(model.startStatusPolling(), model.startTicker());
    }

    /** The stored status still applies and the countdown runs on to the next check. */
    private static void assertStillHeldWhileCounting(QuadaniaViewModel model) {
        // "27" shows the countdown kept running past the check toward the next one 30 s later.
        AppFixture.idleUntil(() -> model.getTickerStream().blockingFirst().equals("27"), 10000);
        assertEquals(HELD, model.getStatusStream().blockingFirst());
        assertFalse(model.isApproved().blockingFirst());
    }
}
