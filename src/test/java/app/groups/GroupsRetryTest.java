package app.groups;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The Groups tab when loading the groups fails: the error with its retry button, and the list
 * once a retry succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsRetryTest {

    @Test
    public void retryLoadsTheGroupsAfterAFailedLoad() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            // An organization the server does not know: it answers 404.
            AppFixture.preferences().edit().putString("tc_domain", "elsewhere").commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = AppFixture.openTab(activity, "Groups", GroupsFragment.class, 20000).requireView();
            View retry = page.findViewById(R.id.btnRetry);
            AppFixture.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 20000);
            // The message carries the HTTP status code.
            assertEquals("The request failed (code 404)", ((TextView) page.findViewById(R.id.txtMessage)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.imgViewError).getVisibility());

            // Restored before the retry so the retry succeeds; commit makes it visible at once.
            AppFixture.preferences().edit().putString("tc_domain", "acme").commit();
            retry.performClick();
            RecyclerView list = page.findViewById(R.id.recyclerViewContent);
            // Waits for the list to be shown, not only loaded.
            AppFixture.idleUntil(() -> list.getAdapter().getItemCount() == 12 && list.getVisibility() == View.VISIBLE, 20000);
            // A successful retry hides the error views.
            assertEquals(View.GONE, retry.getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.txtMessage).getVisibility());
        }
    }
}
