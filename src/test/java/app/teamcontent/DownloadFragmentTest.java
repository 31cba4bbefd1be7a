package app.teamcontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SearchView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvaza.caltenix.R;
import com.ralvaza.caltenix.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;
import testing.AppFixture;
import testing.PendingDownloadManager;

/**
 * The Content tab from MainActivity against the stand-in's 11 items: the configuration
 * offer, sorting, and a download through the download manager to opening the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PendingDownloadManager.class)
public class DownloadFragmentTest {

    @Test
    public void downloadsAnItemAndOpensIt() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            Application app = (Application) AppFixture.context();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = AppFixture.openTab(activity, "Content", DownloadFragment.class, 20000).requireView();
            RecyclerView list = page.findViewById(R.id.recyclerViewContent);
            AppFixture.idleUntil(() -> list.getAdapter().getItemCount() == 11, 20000);

            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

            // The configuration archive is offered once; taking the offer downloads it.
            AppFixture.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Configuration available", String.valueOf(shadowOf(offer).getTitle()));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Taking the offer stores version_code 20401.
            AppFixture.idleUntil(() -> AppFixture.preferences().getInt("version_code", -1) == 20401, 5000);
            // Requests stay pending until fetched. The configuration archive is the first, id 0,
            // and the item download below is id 1.
            AppFixture.idleUntil(() -> PendingDownloadManager.request(downloads, 0L) != null, 5000);
            assertEquals("CalteNixConfig.zip", String.valueOf(shadowOf(PendingDownloadManager.request(downloads, 0L)).getTitle()));
            PendingDownloadManager.fetch(PendingDownloadManager.request(downloads, 0L));
            AppFixture.idleUntil(() -> "Downloaded CalteNixConfig.zip".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);

            page.findViewById(R.id.btnSort).performClick();
            AppFixture.idleUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null, 5000);
            PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
            sort.getMenu().performIdentifierAction(R.id.menuItemSize, 0);
            // The sort is applied asynchronously, so the test waits for the sizes to ascend.
            AppFixture.idleUntil(() -> ascending(sizes(list)), 5000);
            // The chosen sort is saved in the preferences.
            assertEquals("Size", AppFixture.preferences().getString("sort_content_preference", ""));

            ((SearchView) page.findViewById(R.id.searchBar)).setQuery("briefing", false);
            // This waits for the filter to leave one row and for that row to be bound with its
            // download button shown.
            AppFixture.idleUntil(() -> list.getChildCount() == 1
                    && list.getChildAt(0).findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE, 5000);
            // The same row view is checked through the whole download.
            View row = list.getChildAt(0);
            row.findViewById(R.id.btnDownload).performClick();
            AppFixture.idleUntil(() -> row.findViewById(R.id.progressBarDownloading).getVisibility() == View.VISIBLE, 5000);
            // While a download runs, only the progress bar shows.
            assertEquals(View.GONE, row.findViewById(R.id.btnDownload).getVisibility());

            PendingDownloadManager.fetch(PendingDownloadManager.request(downloads, 1L));
            AppFixture.idleUntil(() -> row.findViewById(R.id.btnOpen).getVisibility() == View.VISIBLE, 5000);
            assertEquals(View.GONE, row.findViewById(R.id.btnDownload).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progressBarDownloading).getVisibility());

            row.findViewById(R.id.btnOpen).performClick();
            // Opening goes through a chooser that wraps the ACTION_VIEW intent.
            Intent chooser = chooser(app);
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("text/plain", view.getType());
            File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Briefing.txt");
            // The file is shared as a FileProvider content URI under the app's authority, not as a
            // file path.
            assertEquals(FileProvider.getUriForFile(app, "com.ralvaza.caltenix.provider", file), view.getData());
            assertEquals("Briefing.txt for acme, item 3\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
    }

    /** The chooser the app has started, once it is there. */
    private static Intent chooser(Application app) {
        List<Intent> started = new ArrayList<>();
        AppFixture.idleUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so all of them are kept here.
            // That way the chooser is found even when other activities started before it.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                started.add(next);
            }
            return started.stream().anyMatch(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        }, 5000);
        return started.stream().filter(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())).findFirst().get();
    }

    private static boolean ascending(List<Long> sizes) {
        for (int i = 1; i < sizes.size(); i++) {
            // Equal neighbours still count as ascending.
            if (sizes.get(i - 1) > sizes.get(i)) {
                return false;
            }
        }
        return true;
    }

    private static List<Long> sizes(RecyclerView list) {
        List<Long> sizes = new ArrayList<>();
        for (ContentItemViewModel item : ((ContentItemAdapter) list.getAdapter()).getItems()) {
            sizes.add(item.getSize());
        }
        return sizes;
    }
}
