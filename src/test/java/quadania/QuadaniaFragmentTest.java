package quadania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AuthService;
import app.download.DownloadRepository;
import app.download.LocationFactory;
import app.fenverio.FenveRioRepository;
import app.fenverio.KitRepository;
import app.login.LoginFragment;
import app.maincontent.MainContentFragment;
import discovery.ServiceStreamProvider;
import stubs.StandIn;
import testing.AppFixture;

/**
 * The quadania gate and logout, from MainActivity started with an account the
 * stand-in back-end holds for an administrator's approval.
 */
@RunWith(RobolectricTestRunner.class)
public class QuadaniaFragmentTest {
    private static final String CAROL = "carol@acme.test";

    @Test
    public void letsTheDeviceInOnceTheServerApprovesIt() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, CAROL, "carol-pass");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = AppFixture.waitForScreen(activity, QuadaniaFragment.class, 20000).requireView();
            TextView title = root.findViewById(R.id.txtQuadaniaStatusTitle);
            TextView status = root.findViewById(R.id.txtQuadaniaStatus);
            TextView ticker = root.findViewById(R.id.txtTicker);
            View refresh = root.findViewById(R.id.btnRefresh);
            View next = root.findViewById(R.id.btnContinue);
            // The screen is ready once the held status shows, refresh is enabled and the countdown
            // is running.
            AppFixture.idleUntil(() -> status.getText().toString().equals(
                    activity.getString(R.string.string_quadania_status_admin_approval_required_quadania))
                    && refresh.isEnabled() && ticker.getText().length() > 0, 10000);
            assertEquals(activity.getString(R.string.string_quadania_title_quadania), title.getText().toString());
            // Continue stays disabled while the device is held.
            assertFalse(next.isEnabled());

            assertTrue(standIn.setQuadaniaStatus(CAROL, "not_quadania"));
            refresh.performClick();
            AppFixture.idleUntil(next::isEnabled, 10000);
            // The screen shows approval, yet the stored status stays held until Continue is
            // pressed.
            assertEquals(activity.getString(R.string.string_quadania_title_approved), title.getText().toString());
            assertEquals("admin_approval_required_quadania",
                    AppFixture.preferences().getString("tc_device_quadania_status", ""));

            next.performClick();
            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            // Continue is what stores not_quadania.
            assertEquals("not_quadania", AppFixture.preferences().getString("tc_device_quadania_status", ""));
        }
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToSignIn() throws Exception {
        Context context = AppFixture.context();
        SharedPreferences preferences = AppFixture.preferences();
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, CAROL, "carol-pass");
            // A group and an event are set so that their clearing on logout can be checked.
            preferences.edit().putString("selected_group", "alpha").putString("tc_event_id", "field-day").commit();
            AuthService service = ServiceStreamProvider.INSTANCE.getServiceStream(context).blockingFirst().getValue();
            KitRepository kits = FenveRioRepository.Companion.getInstance(context);
            // A saved kit and a queued download give logout something to remove.
            kits.saveKits(service.observe().blockingFirst()).blockingAwait();
            DownloadRepository downloads = LocationFactory.INSTANCE.getRepository(context);
            downloads.enqueue(service.getContentItems().blockingGet().get(0)).blockingAwait();
            assertFalse(kits.getKits().blockingFirst().isEmpty());
            assertFalse(downloads.observeActiveTickets().blockingFirst().isEmpty());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = AppFixture.waitForScreen(activity, QuadaniaFragment.class, 20000).requireView();
            root.findViewById(R.id.btnLogout).performClick();
            AppFixture.waitForScreen(activity, LoginFragment.class, 20000);

            for (String key : new String[]{"tc_domain", "tc_event_id", "selected_group", "tc_refresh_token",
                    "tc_device_quadania_status"}) {
                // The "unset" default would show a removed key, so "" means logout wrote an empty
                // string to each key.
                assertEquals(key, "", preferences.getString(key, "unset"));
            }
            // last_token_refresh is reset to 0, not removed, since -1 would show removal.
            assertEquals(0L, preferences.getLong("last_token_refresh", -1));
            assertTrue(kits.getKits().blockingFirst().isEmpty());
            assertTrue(downloads.observeActiveTickets().blockingFirst().isEmpty());
        }
    }
}
