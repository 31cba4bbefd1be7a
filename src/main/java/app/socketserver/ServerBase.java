/*
 * Accept loop for loopback socket servers. run binds a ServerSocket, accepts one client at a time,
 * runs the subclass's handleClient for it on the same thread, and calls the lifecycle hooks around
 * each step. cancel sets a flag and closes both sockets, which unblocks a pending accept or read.
 * clientSocket holds the current client so that subclass methods on other threads can write to it
 * or close it.
 */
package app.socketserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;

public abstract class ServerBase implements Runnable {
    private AtomicReference<Socket> clientSocket;
    private final AtomicBoolean cancelled;
    private final boolean initialPortChanged;
    private final ExecutorService executor;
    private int port;
    private final AtomicBoolean portChanged;
    private AtomicReference<ServerSocket> serverSocket;

    public ServerBase(int port, ExecutorService executorService) {
        this.executor = executorService;
        this.cancelled = new AtomicBoolean(false);
        this.portChanged = new AtomicBoolean(false);
        this.initialPortChanged = this.portChanged.get();
        this.clientSocket = new AtomicReference<>(null);
        this.serverSocket = new AtomicReference<>(null);
        this.port = port;
    }

    /**
     * The flag is set first so that both loops see it, then the client socket is closed to end a
     * blocked read and the server socket to end a blocked accept. An IOException from close is
     * rethrown unchecked.
     */
    public final void cancel() {
        try {
            Logger.debug("Cancelling");
            this.cancelled.set(true);
            Logger.debug("Closing client");
            Socket client = getClientSocket();
            if (client != null) {
                client.close();
            }
            Logger.debug("Closing server");
            ServerSocket server = getServerSocket();
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public abstract void handleClient(Socket socket) throws IOException, InterruptedException;

    protected final Socket getClientSocket() {
        return this.clientSocket.get();
    }

    public final ExecutorService getExecutor() {
        return this.executor;
    }

    protected final ServerSocket getServerSocket() {
        return this.serverSocket.get();
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public void onClientAccepted() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public abstract void onError(Exception exc);

    public void onStarted() {
    }

    public void onStopped() {
    }

    @Override
    public void run() {
        ServerSocket server;
        // Each pass binds a new server socket. Leaving the inner loop because the server closed or
        // a port change is pending comes back here and binds again, unless cancelled.
        while (!isCancelled()) {
            try {
                Logger.debug("Creating server on port " + this.port);
                // Backlog 100, bound to the loopback address only, so only this device can
                // connect. A bind failure goes to onError and ends run.
                server = new ServerSocket(this.port, 100, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                this.serverSocket.set(null);
                onError(e);
                return;
            }
            this.serverSocket.set(server);
            // Clears any pending port change, since this bind used the port as it is now.
            this.portChanged.set(false);
            onStarted();
            while (!isCancelled() && !server.isClosed()) {
                // onStarted fires again on each pass of the accept loop, not only once after the
                // bind.
                onStarted();
                if (this.portChanged.get()) {
                    Logger.debug("Port change pending, leaving current server's processing loop");
                    break;
                } else {
                    Socket socket = null;
                    try {
                        Logger.debug("Waiting for client");
                        socket = server.accept();
                    } catch (SocketTimeoutException e) {
                        Logger.debug("Timed out while waiting for client");
                    } catch (SocketException e) {
                        Logger.logException(e, "Misc. Socket Exception");
                    } catch (Exception e) {
                        Logger.logException(e, "Error while waiting for client");
                        onError(e);
                    }
                    if (socket != null) {
                        // The hook runs before clientSocket is set, so at that moment
                        // getClientSocket still returns the previous client, if any.
                        onClientAccepted();
                        this.clientSocket.set(socket);
                        try {
                            Logger.debug("Processing Client");
                            handleClient(socket);
                        } catch (IOException e) {
                            this.clientSocket.set(null);
                            Logger.logException(e, "I/O Error processing client stream");
                            try {
                                socket.close();
                            } catch (IOException closeError) {
                                // The client is gone either way.
                            }
                            onDisconnected();
                            continue;
                        } catch (Exception e) {
                            Logger.logException(e, "Error processing client stream");
                            // The server ends here, so its client and its port are let go first.
                            cancel();
                            onStopped();
                            onError(e);
                            this.clientSocket.set(null);
                            return;
                        }
                        // A normal return counts as a disconnect even when, as in StreamingServer,
                        // the socket has been handed to another thread; clientSocket keeps the old
                        // socket until the next accept.
                        onDisconnected();
                    }
                }
            }
            Logger.debug("Stopped Listening for Clients");
            onStopped();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
