package app.oscar;

import static org.junit.Assert.assertEquals;

import com.ralvaza.caltenix.TAKConnectionService;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The TAK link's status text, shown in its notification: sign-in is reported before a
 * group connection error, and that error before a missing group.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkStatusTest {

    @Test
    public void reportsSignInBeforeAGroupErrorBeforeAMissingGroup() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            Robolectric.buildActivity(MainActivity.class).setup();
            ServiceController<TAKConnectionService> service = Robolectric.buildService(TAKConnectionService.class,
                    AppFixture.nextStartedService(TAKConnectionService.class)).create().startCommand(0, 1);
            // Signed in but with no selected_group, the lowest-ranked status is the one shown.
            awaitStatus(service, "No group selected");

            // A group the server does not know fails the group connection.
            AppFixture.preferences().edit().putString("selected_group", "zulu").commit();
            awaitStatus(service, "Cannot connect to the group");
            // Clearing the group must not replace the error text, since a group error ranks above
            // a missing group.
            AppFixture.preferences().edit().putString("selected_group", "").commit();
            AppFixture.idleUntil(() -> true, 3000);
            assertEquals("Cannot connect to the group", AppFixture.foregroundText(service.get()));

            // Removing the refresh token signs out, and that outranks the group error still in
            // place.
            AppFixture.preferences().edit().remove("tc_refresh_token").commit();
            awaitStatus(service, "Not signed in");
        }
    }

    private static void awaitStatus(ServiceController<TAKConnectionService> service, String text) {
        AppFixture.idleUntil(() -> text.equals(AppFixture.foregroundText(service.get())), 20000);
    }
}
