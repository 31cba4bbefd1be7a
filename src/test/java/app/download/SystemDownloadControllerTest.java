package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import api.client.ContentItem;
import app.model2.Timestamp;
import app.oscar.ContextStringProvider;
import app.teamcontent.ContentItemViewModel;
import stubs.StandIn;
import testing.AppFixture;
import testing.PendingDownloadManager;

/**
 * The download ticket of a content item through the states of the platform download manager, as
 * the 500 ms poll copies them, and what the item then offers: a running download, a file to open,
 * or the download again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PendingDownloadManager.class)
public class SystemDownloadControllerTest {
    private final Context context = AppFixture.context();
    private final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    private final DownloadTicketRepository repository = new DownloadTicketRepository(context);
    private final SystemDownloadController controller =
            new SystemDownloadController(repository, downloadManager, new ContextUriLauncher(context));
    /**
     * Size 2000 bytes: 500 bytes downloaded is 25 percent.
     */
    private final ContentItem item = new ContentItem("7", "Briefing.txt", new Timestamp(1704067200000L), 2000L,
            "ANDROID-CHARLIE-3", "carol@acme.test", "uid-7", "text/plain", "5ab1c0de");
    private final ContentItemViewModel viewModel =
            new ContentItemViewModel(new ContextStringProvider(context), item, controller, repository);

    @Test
    public void ticketStatusDecidesWhatTheItemOffers() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            // No ticket yet: nothing running, nothing to open.
            assertState(false, false, 0);

            controller.enqueue(item).blockingAwait();
            assertTrue(context.getDatabasePath("Downloads.db").exists());
            ShadowDownloadManager.ShadowRequest download = latestRequest();
            // The URL is built from the item's 5ab1c0de field, not from its id or uid.
            assertEquals(standIn.baseUrl() + "api/v1/fileshares/5ab1c0de", download.getUri().toString());
            // The bearer token is the stored refresh token.
            assertTrue(download.getRequestHeaders().contains(Pair.create("Authorization",
                    "Bearer " + AppFixture.preferences().getString("tc_refresh_token", ""))));
            File file = new File(URI.create(download.getDestination().toString()));
            assertEquals(new File(context.getExternalFilesDir("Download"), "Briefing.txt"), file);
            // Pending (1), running (2) and paused (4) are a download in progress.
            assertState(true, false, 0);
            // Status changes reach the ticket only through the poll, so it starts before the
            // states below are set.
            controller.startMonitoring();
            download.setBytesSoFar(500L);
            download.setStatus(DownloadManager.STATUS_RUNNING);
            awaitTicket(ticket -> ticket.getStatus() == DownloadManager.STATUS_RUNNING && ticket.getBytesDownloaded() == 500L);
            // 500 of 2000 bytes is 25.
            assertState(true, false, 25);
            download.setStatus(DownloadManager.STATUS_PAUSED);
            awaitTicket(ticket -> ticket.getStatus() == DownloadManager.STATUS_PAUSED);
            assertState(true, false, 25);

            // Finished (8), but the file is gone: nothing to open, and Open drops the ticket.
            download.setBytesSoFar(2000L);
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            awaitTicket(ticket -> ticket.getStatus() == DownloadManager.STATUS_SUCCESSFUL);
            // 100 percent but not openable, since no file exists at the destination.
            assertState(false, false, 100);
            viewModel.getOpenRequest().blockingAwait();
            awaitTicket(DownloadTicket::isPlaceholder);

            controller.enqueue(item).blockingAwait();
            download = latestRequest();
            // The file written before the success status makes the item openable.
            Files.write(file.toPath(), "Briefing".getBytes("UTF-8"));
            download.setBytesSoFar(2000L);
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            awaitTicket(ticket -> ticket.getStatus() == DownloadManager.STATUS_SUCCESSFUL);
            assertState(false, true, 100);
            assertEquals(file.getPath(), URI.create(repository.observeTicket("uid-7").blockingFirst().getLocalUri()).getPath());

            // Failed (16): offered again.
            controller.enqueue(item).blockingAwait();
            // A new enqueue shows a running download at 0 percent again.
            assertState(true, false, 0);
            latestRequest().setStatus(DownloadManager.STATUS_FAILED);
            awaitTicket(ticket -> ticket.getStatus() == DownloadManager.STATUS_FAILED);
            assertState(false, false, 0);

            // A download the download manager no longer knows: its ticket is dropped.
            controller.enqueue(item).blockingAwait();
            long id = repository.observeTicket("uid-7").blockingFirst().getDownloadId();
            // Once removed, the next poll finds no download for this id.
            downloadManager.remove(id);
            awaitTicket(DownloadTicket::isPlaceholder);
            controller.stopMonitoring();
        }
    }

    private ShadowDownloadManager.ShadowRequest latestRequest() {
        ShadowDownloadManager shadow = Shadow.extract(downloadManager);
        // Each enqueue adds one request, so the last one belongs to the latest enqueue.
        return Shadow.extract(shadow.getRequest(shadow.getRequestCount() - 1));
    }

    private void awaitTicket(Predicate<DownloadTicket> condition) {
        // Waits until the ticket meets the condition; after 5 seconds blockingFirst throws and the
        // test fails.
        repository.observeTicket("uid-7").filter(condition::test).timeout(5, TimeUnit.SECONDS).blockingFirst();
    }

    private void assertState(boolean downloading, boolean openable, int progress) {
        assertEquals(downloading, viewModel.isDownloadingObservable().blockingFirst());
        assertEquals(openable, viewModel.isOpenableObservable().blockingFirst());
        assertEquals(progress, (int) viewModel.getProgressObservable().blockingFirst());
    }
}
