package h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
 * Sign-in with a device code on the screen MainActivity shows for it, the code approved
 * on the stand-in back-end.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthorizationFragmentTest {

    @Test
    public void signsInOnceTheCodeIsApproved() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.preferences().edit().putString("sign_in_method_state", "DEVICE_AUTHORIZATION").commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = AppFixture.waitForScreen(activity, DeviceAuthorizationFragment.class, 20000).requireView();
            View next = root.findViewById(R.id.btnContinueDeviceAuth);
            ((EditText) root.findViewById(R.id.txtOrganization)).setText("acme");
            // Continue enables only once an organization has been entered.
            AppFixture.idleUntil(next::isEnabled, 10000);
            next.performClick();

            ViewSwitcher pages = root.findViewById(R.id.viewPagerContentDeviceAuth);
            TextView code = root.findViewById(R.id.txtUserCode);
            // Child 1 of the switcher is the page with the user code. The wait ends once a code is
            // shown there.
            AppFixture.idleUntil(() -> pages.getDisplayedChild() == 1 && code.getText().length() > 0, 10000);
            String userCode = standIn.pendingUserCodes().get(0);
            // The code is shown with a dash after its fourth character, e.g. "ABCD1234" →
            // "ABCD-1234".
            assertEquals(userCode.substring(0, 4) + "-" + userCode.substring(4), code.getText().toString());
            assertTrue(AppFixture.visibleTexts(root).contains(
                    activity.getString(R.string.tc_device_auth_user_code_directions, standIn.baseUrl() + "device")));

            // This is cleared first, so the next started activity can only be the one Authorize
            // opens.
            shadowOf(activity).clearNextStartedActivities();
            root.findViewById(R.id.btnAuthorize).performClick();
            AppFixture.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The browser gets the verification URL with the code undashed, as the back-end issued
            // it.
            assertEquals(standIn.baseUrl() + "device?user_code=" + userCode, browser.getDataString());

            // Approval happens only on the back-end. The app must notice it by itself and move on.
            assertTrue(standIn.approveDevice(userCode, "alice@acme.test"));
            AppFixture.waitForScreen(activity, MainContentFragment.class, 20000);
            assertFalse(AppFixture.preferences().getString("tc_refresh_token", "").isEmpty());
            // A device approved this way stores not_quadania and is not held at the quadania gate.
            assertEquals("not_quadania", AppFixture.preferences().getString("tc_device_quadania_status", ""));
        }
    }
}
