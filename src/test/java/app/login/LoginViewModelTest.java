package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaza.caltenix.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The messages LoginViewModel shows when a password sign-in or its one-time code fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    @Test
    public void showsTheMessageOfEachFailure() throws Exception {
        Context context = AppFixture.context();
        try (StandIn standIn = AppFixture.startStandIn()) {
            LoginViewModel model = LoginViewModelFactory.INSTANCE.createLoginViewModel(context);
            model.setDomain("acme");
            model.setUsername("alice@acme.test");
            model.setPassword("wrong");
            assertEquals(context.getString(R.string.tc_invalid_username_password), failedSignIn(model));

            model.setUsername("bob@acme.test");
            model.setPassword("bob-pass");
            // null means the password step passed. Bob's account then waits for a one-time code.
            assertEquals(null, model.signIn().blockingGet());
            assertTrue(model.hasOtpCallbackUrl().blockingFirst());
            // A code that cannot be bob's: 000001 if his is 000000, otherwise 000000.
            model.setOtpCode(standIn.otpCode("bob@acme.test").equals("000000") ? "000001" : "000000");
            assertNotNull(model.verifyOtp().blockingGet());
            assertEquals(context.getString(R.string.tc_invalid_otp_code), model.getErrorMessage().blockingFirst());
            // Clears the code step, so the next sign-ins start again from the password.
            model.resetOtpState();

            model.setDomain("nosuch");
            assertEquals(context.getString(R.string.tc_invalid_organization), failedSignIn(model));

            // A domain with a dot gets the format message, not the unknown-organization one.
            model.setDomain("acme.test");
            assertEquals(context.getString(R.string.tc_invalid_organization_format), failedSignIn(model));

            int closedPort;
            // The port is free again once its socket is closed, so a request to it is refused.
            // That gives the unexpected-error message.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            AppFixture.preferences().edit().putString("server_url_format", "http://127.0.0.1:" + closedPort + "/%s/").commit();
            model.setDomain("acme");
            assertEquals(context.getString(R.string.tc_error_unexpected), failedSignIn(model));

            // No failed attempt leaves a refresh token behind.
            assertEquals("", AppFixture.preferences().getString("tc_refresh_token", ""));
        }
    }

    private static String failedSignIn(LoginViewModel model) {
        // A non-null result marks the failure, and the message is then read from the error stream.
        assertNotNull(model.signIn().blockingGet());
        return model.getErrorMessage().blockingFirst();
    }
}
