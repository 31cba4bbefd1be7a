package app.socketserver;

import app.model.Optional;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import logging.Logger;

/**
 * The local servers of the TAK link: the CotServer on the configured port, where the local ATAK
 * client sends and receives CoT, and the StreamingServer, the HTTP proxy for ATAK's Marti calls.
 * The CotServer's callbacks become the server state, message and exception streams.
 */
public final class TakServer {
    /**
     * The proxy's replies hand ATAK addresses on http://127.0.0.1:8080, so it listens there.
     */
    private static final int STREAMING_PORT = 8080;

    private final int port;
    private final String storageDirectory;
    /**
     * Runs both server loops and the proxy's request handlers.
     */
    private final ExecutorService executor;
    private final Object lock;
    private final Relay<ServerState> serverStateRelay;
    private final Relay<String> messageRelay;
    private final Relay<Optional<Throwable>> serverExceptionRelay;
    private volatile CotServer cotServer;
    private volatile StreamingServer streamingServer;
    /**
     * The CotServer's run; done once its loop has ended, after a stop or an error.
     */
    private Future<?> cotServerRun;
    private volatile String refreshToken;
    private volatile String baseUrl;

    public TakServer(int port, String storageDirectory) {
        this.port = port;
        this.storageDirectory = storageDirectory;
        // A cached pool starts threads as needed. Both server loops run for as long as they are
        // up, so a pool with a single thread would leave the proxy waiting.
        this.executor = Executors.newCachedThreadPool();
        this.lock = new Object();
        // The relays are serialized because server threads and the callers of stop call accept at
        // the same time. The state starts as IDLE.
        this.serverStateRelay = BehaviorRelay.createDefault(ServerState.IDLE).toSerialized();
        this.messageRelay = PublishRelay.<String>create().toSerialized();
        // An Optional holding null means no error so far. As a behavior relay, it hands the last
        // error to each new subscriber.
        this.serverExceptionRelay = BehaviorRelay.createDefault(new Optional<Throwable>(null)).toSerialized();
    }

    /**
     * Passes the CotServer's callbacks on to the streams.
     */
    private final class Listener implements ServerListener {
        @Override
        public void onClientPending() {
            serverStateRelay.accept(ServerState.CLIENT_PENDING);
        }

        @Override
        public void onConnected() {
            serverStateRelay.accept(ServerState.CONNECTED_TO_CLIENT);
        }

        @Override
        public void onDisconnected() {
            serverStateRelay.accept(ServerState.DISCONNECTED_FROM_CLIENT);
        }

        @Override
        public void onError(Exception exc) {
            // After an error the state stays ERROR until a later callback, a start or a stop
            // changes it.
            Logger.logException(exc, "CoT server error");
            serverStateRelay.accept(ServerState.ERROR);
            serverExceptionRelay.accept(new Optional<Throwable>(exc));
        }

        @Override
        public void onMessage(String message) {
            messageRelay.accept(message);
        }

        @Override
        public void onStarted() {
            serverStateRelay.accept(ServerState.STARTED);
        }

        @Override
        public void onStopped() {
            serverStateRelay.accept(ServerState.STOPPED);
        }
    }

    /**
     * Starts both servers unless the CoT server is still running.
     */
    public void startIfPossible() {
        synchronized (lock) {
            // cotServerRun is null before the first start and after a stop, so both of those allow
            // a start.
            if (cotServerRun != null && !cotServerRun.isDone()) {
                return;
            }
            Logger.debug("Starting the CoT server on port " + port + " and the proxy on port " + STREAMING_PORT);
            serverStateRelay.accept(ServerState.STARTING);
            cotServer = new CotServer(port, new Listener(), executor);
            // The proxy gets the URL and token set so far. Later changes reach it through
            // setBaseUrl and setRefreshToken.
            streamingServer = new StreamingServer(STREAMING_PORT, executor, storageDirectory, baseUrl, refreshToken);
            // submit keeps an exception thrown out of a server loop in its Future instead of
            // ending the thread with it.
            cotServerRun = executor.submit(cotServer);
            // The proxy's Future is not kept, so only the CoT server's run decides whether a new
            // start may begin.
            executor.submit(streamingServer);
        }
    }

    /**
     * Lets the pending client through, so the CoT server starts reading it.
     */
    public void start() {
        // The volatile field is read once, so the null check and the call use the same server even
        // if stop clears the field in between.
        CotServer server = cotServer;
        if (server != null) {
            server.releaseClient();
        }
    }

    /**
     * Closes both servers. The CoT server is detached first, so its closing callbacks no longer
     * reach the streams, and a client still held back is let go so its thread can end.
     */
    public void stop() {
        synchronized (lock) {
            if (cotServer != null) {
                cotServer.setListener(null);
                cotServer.cancel();
                cotServer.releaseClient();
                cotServer = null;
                // Clearing the run lets the next startIfPossible begin at once, even while the old
                // loop is still ending.
                cotServerRun = null;
            }
            if (streamingServer != null) {
                streamingServer.cancel();
                streamingServer = null;
            }
            // STOPPED is emitted even when nothing was running.
            serverStateRelay.accept(ServerState.STOPPED);
        }
    }

    /**
     * Drops the connected client; the next one is held back until start.
     */
    public void disconnectClient() {
        // The field is read once, as in start.
        CotServer server = cotServer;
        if (server != null) {
            try {
                server.pauseClient();
            } catch (IOException e) {
                Logger.logException(e, "Error closing the client");
            }
        }
    }

    public void send(String message) {
        CotServer server = cotServer;
        if (server != null) {
            try {
                server.sendMessage(message);
            } catch (IOException e) {
                Logger.logException(e, "Error sending message to ATAK");
            }
        }
    }

    public void setRefreshToken(String refreshToken) {
        // The token is stored as well, so a server created by a later start gets it.
        this.refreshToken = refreshToken;
        StreamingServer server = streamingServer;
        if (server != null) {
            server.setRefreshToken(refreshToken);
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        StreamingServer server = streamingServer;
        if (server != null) {
            server.setUrl(baseUrl);
        }
    }

    public Observable<ServerState> getServerStateStream() {
        // hide keeps callers from pushing values into the relay.
        return serverStateRelay.hide();
    }

    public Observable<String> getMessageStream() {
        return messageRelay.hide();
    }

    public Observable<Optional<Throwable>> getServerExceptionStream() {
        return serverExceptionRelay.hide();
    }
}
