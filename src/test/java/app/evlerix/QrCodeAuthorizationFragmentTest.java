package app.evlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * Sign-in from a QR link: MainActivity opened with the link shows the QR sign-in screen
 * for the link's organization and asks for a device code for its event.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeAuthorizationFragmentTest {

    @Test
    public void signsInForTheEventOfTheLink() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            // The link's host gives the organization and its last path segment the event id.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.caltenix.example/qr/field-day"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            View root = AppFixture.waitForScreen(activity, QrCodeAuthorizationFragment.class, 20000).requireView();
            EditText organization = root.findViewById(R.id.etOrganization);
            // Both the organization field and the server URL must come from the link before
            // signing in.
            AppFixture.idleUntil(() -> organization.getText().toString().equals("acme")
                    && AppFixture.visibleTexts(root).contains(standIn.baseUrl()), 10000);
            assertEquals("field-day", AppFixture.preferences().getString("tc_event_id", ""));

            View authenticate = root.findViewById(R.id.btnAuthenticate);
            AppFixture.idleUntil(authenticate::isEnabled, 10000);
            authenticate.performClick();
            TextView code = root.findViewById(R.id.tvCode);
            AppFixture.idleUntil(() -> code.getText().length() > 0, 10000);
            String userCode = code.getText().toString().replace("-", "");
            // The device code request carries the link's event id in its scope.
            assertTrue(standIn.deviceScope(userCode).endsWith(" event_identifier:field-day"));

            assertTrue(standIn.approveDevice(userCode, "alice@acme.test"));
            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            assertFalse(AppFixture.preferences().getString("tc_refresh_token", "").isEmpty());
            // A QR sign-in is stored with the same sign-in method as an e-mail sign-in.
            assertEquals("EMAIL_PASSWORD", AppFixture.preferences().getString("sign_in_method_state", ""));
        }
    }
}
