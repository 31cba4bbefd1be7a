package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.maincontent.MainContentFragment;
import stubs.StandIn;
import testing.AppFixture;

/**
 * Sign-in with e-mail and password on the sign-in screen MainActivity shows, against the
 * stand-in back-end: without and with the one-time-code step.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** Starts the app signed out, fills the form and presses Login. */
    private static View signIn(MainActivity activity, StandIn standIn, String email, String password) {
        // The app starts signed out, so the sign-in screen comes up first.
        View root = AppFixture.waitForScreen(activity, LoginFragment.class, 20000).requireView();
        View login = root.findViewById(R.id.btnLogin);
        ((EditText) root.findViewById(R.id.txtUsername)).setText(email);
        ((EditText) root.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) root.findViewById(R.id.txtOrganization)).setText("acme");
        // Login is only pressed once the filled form has enabled it.
        AppFixture.idleUntil(login::isEnabled, 10000);
        assertTrue(AppFixture.visibleTexts(root).contains(standIn.baseUrl()));
        login.performClick();
        return root;
    }

    @Test
    public void signsInOnceWithPassword() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            signIn(activity, standIn, "alice@acme.test", "alice-pass");

            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            // Exactly one token was issued. Opening the main screen does not sign in again.
            assertEquals(1, standIn.tokensIssued("alice@acme.test"));
            assertFalse(AppFixture.preferences().getString("tc_refresh_token", "").isEmpty());
            // A sign-in stores these values besides the refresh token.
            assertEquals("not_quadania", AppFixture.preferences().getString("tc_device_quadania_status", ""));
            assertEquals("acme", AppFixture.preferences().getString("tc_domain", ""));
        }
    }

    @Test
    public void asksForTheOneTimeCodeOfAnAccountThatHasOne() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = signIn(activity, standIn, "bob@acme.test", "bob-pass");
            ViewSwitcher pages = root.findViewById(R.id.viewPagerContent);
            // Child 1 of the switcher is the code step. No refresh token is stored until the code
            // is verified.
            AppFixture.idleUntil(() -> pages.getDisplayedChild() == 1, 10000);
            assertEquals("", AppFixture.preferences().getString("tc_refresh_token", ""));

            ((EditText) root.findViewById(R.id.txtOtpCode)).setText(standIn.otpCode("bob@acme.test"));
            View verify = root.findViewById(R.id.btnVerifyOtp);
            AppFixture.idleUntil(verify::isEnabled, 10000);
            verify.performClick();

            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            assertFalse(AppFixture.preferences().getString("tc_refresh_token", "").isEmpty());
            assertEquals("not_quadania", AppFixture.preferences().getString("tc_device_quadania_status", ""));
        }
    }
}
