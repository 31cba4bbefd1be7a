package viewmodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.model.SessionState;

/**
 * The rule that picks the start screen from the stored session.
 */
public class MainViewModelTest {

    @Test
    public void picksTheScreenFromTheStoredSession() {
        assertEquals(SessionState.LOGIN, MainViewModel.sessionState("", "not_quadania", "", ""));
        assertEquals(SessionState.LOGIN, MainViewModel.sessionState("", "", "kit-token", "http://kit/"));
        for (String status : new String[]{"activation_required_quadania", "over_plan_user_devices_quadania",
                "admin_approval_required_quadania", "over_plan_concurrent_connections_quadania"}) {
            assertEquals(SessionState.QUADANIA, MainViewModel.sessionState("rt", status, "", ""));
            assertEquals(SessionState.QUADANIA, MainViewModel.sessionState("rt", status, "kit-token", "http://kit/"));
        }
        assertEquals(SessionState.CONTENT, MainViewModel.sessionState("rt", "not_quadania", "", ""));
        assertEquals(SessionState.CONTENT, MainViewModel.sessionState("rt", "", "", ""));
        assertEquals(SessionState.CONTENT, MainViewModel.sessionState("rt", "not_quadania", "kit-token", ""));
        assertEquals(SessionState.FLYAWAY_KIT, MainViewModel.sessionState("rt", "not_quadania", "kit-token", "http://kit/"));
    }
}
