package app.teamcontent;

import static org.junit.Assert.assertEquals;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StandIn;
import testing.AppFixture;
import testing.PendingDownloadManager;

/**
 * A download of the Content tab that fails (the server is gone when the download manager fetches
 * the file): the row offers the download again and nothing to open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PendingDownloadManager.class)
public class FailedDownloadTest {

    @Test
    public void failedDownloadIsOfferedAgain() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            // This stores the version_code that taking the configuration offer leaves behind, so
            // the test starts past that step.
            AppFixture.preferences().edit().putInt("version_code", 20401).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = AppFixture.openTab(activity, "Content", DownloadFragment.class, 20000).requireView();
            RecyclerView list = page.findViewById(R.id.recyclerViewContent);
            AppFixture.idleUntil(() -> list.getAdapter().getItemCount() == 11, 20000);
            ((SearchView) page.findViewById(R.id.searchBar)).setQuery("Notes.md", false);
            AppFixture.idleUntil(() -> list.getChildCount() == 1
                    && list.getChildAt(0).findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE, 5000);
            View row = list.getChildAt(0);

            row.findViewById(R.id.btnDownload).performClick();
            DownloadManager downloads = (DownloadManager) AppFixture.context().getSystemService(Context.DOWNLOAD_SERVICE);
            AppFixture.idleUntil(() -> row.findViewById(R.id.progressBarDownloading).getVisibility() == View.VISIBLE, 5000);
            standIn.close();
            // This is the only download in this test, so its id is 0.
            PendingDownloadManager.fetch(PendingDownloadManager.request(downloads, 0L));

            // A failed download returns the row to its download button.
            AppFixture.idleUntil(() -> row.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE, 5000);
            assertEquals(View.GONE, row.findViewById(R.id.btnOpen).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progressBarDownloading).getVisibility());
        }
    }
}
