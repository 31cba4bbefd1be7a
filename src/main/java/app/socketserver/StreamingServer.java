/*
 * Server that passes each accepted client socket to a BundleHandler on the executor, together with
 * a shared OkHttpClient, the storage directory and the current refresh token and url. Both the
 * token and the url can be replaced while the server runs and are read once per client.
 */
package app.socketserver;

import app.bundle.BundleHandler;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.net.BindException;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import logging.Logger;

public final class StreamingServer extends ServerBase {
    private final String storageDirectory;
    private final OkHttpClient httpClient;
    /**
     * Volatile so that a value set from another thread is seen by the accept thread.
     */
    private volatile String refreshToken;
    private volatile String url;

    public StreamingServer(int port, ExecutorService executorService, String storageDirectory, String url, String refreshToken) {
        super(port, executorService);
        this.storageDirectory = storageDirectory;
        this.url = url;
        this.refreshToken = refreshToken;
        this.httpClient = new OkHttpClient();
    }

    @Override
    public void handleClient(Socket socket) throws IOException {
        Logger.debug("Processing Client");
        super.onConnected();
        // Read once into locals, so a concurrent setter cannot change a value between the null
        // check and its use.
        String token = this.refreshToken;
        String currentUrl = this.url;
        if (isCancelled() || token == null || currentUrl == null) {
            // Only whether a token is present is logged, never the token itself.
            Logger.debug("Closing Client: RefreshToken: " + (token != null ? "[redacted]" : "null") + "; Url: " + currentUrl);
            socket.close();
            return;
        }
        Executor executor = getExecutor();
        // Returns right after queueing the handler, so the accept loop can take the next client
        // while the handler still uses this socket.
        if (executor != null) {
            executor.execute(new BundleHandler(this.httpClient, token, this.storageDirectory, currentUrl, socket));
        }
    }

    @Override
    public void onError(Exception exception) {
        // A bind failure cancels the server. Any other exception is rethrown unchecked out of
        // onError and so out of run.
        if (exception instanceof BindException) {
            Logger.logException(exception, "Cancelling, error binding, is the port already in use?");
            cancel();
            return;
        }
        throw sneakyThrow(exception);
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
