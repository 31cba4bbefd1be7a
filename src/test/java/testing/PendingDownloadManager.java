package testing;

import android.app.DownloadManager;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's download manager, which fetches nothing, with what the platform's does around a
 * transfer: a new download is pending until fetch() transfers it. Use with
 * {@code @Config(shadows = PendingDownloadManager.class)}.
 */
@Implements(DownloadManager.class)
public class PendingDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        request(request).setStatus(DownloadManager.STATUS_PENDING);
        return id;
    }

    /** The request the app has enqueued under that id (0 for the first), or null. */
    public static DownloadManager.Request request(DownloadManager downloadManager, long id) {
        return ((ShadowDownloadManager) Shadow.extract(downloadManager)).getRequest(id);
    }

    /**
     * Transfers the download as the platform would: the request's URI fetched with its headers into
     * its destination, then marked successful, or failed when the server cannot be reached or
     * refuses.
     */
    public static void fetch(DownloadManager.Request download) {
        ShadowRequest shadow = request(download);
        Request.Builder get = new Request.Builder().url(shadow.getUri().toString());
        for (Pair<String, String> header : shadow.getRequestHeaders()) {
            get.header(header.first, header.second);
        }
        try (Response response = new OkHttpClient().newCall(get.build()).execute()) {
            if (!response.isSuccessful()) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
                return;
            }
            byte[] bytes = response.body().bytes();
            File file = new File(URI.create(shadow.getDestination().toString()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            shadow.setTotalSize(bytes.length);
            shadow.setBytesSoFar(bytes.length);
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            shadow.setStatus(DownloadManager.STATUS_FAILED);
        }
    }

    private static ShadowRequest request(DownloadManager.Request request) {
        return (ShadowRequest) Shadow.extract(request);
    }
}
