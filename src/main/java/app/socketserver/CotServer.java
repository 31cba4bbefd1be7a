/*
 * Loopback server that exchanges XML event messages with one client at a time. handleClient blocks
 * until releaseClient sets the ready flag, then reads the socket in 2048-byte chunks and splits
 * them into messages with XmlEventStream. A ping event (type "t-x-c-t" in any case) gets a freshly
 * built event reply on the same socket, and every other message goes to the ServerListener.
 * pauseClient clears the ready flag and closes the current client. Each lifecycle hook from
 * ServerBase is passed on to the listener.
 */
package app.socketserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import xml.XmlBuilder;
import api.client.XmlDocument;
import api.client.XmlElement;

import app.model2.Timestamp;

import kotlin.jvm.internal.Intrinsics;

import api.client.XmlEventStream;

import logging.Logger;

import kotlin.text.Charsets;

public final class CotServer extends ServerBase {
    private final AtomicBoolean clientReady;
    private ServerListener listener;
    private final Object lock;
    /**
     * One instance handles every read of every client, so whatever it keeps between split calls
     * carries over across reads.
     */
    private final XmlEventStream messagePump;

    public CotServer(int port, ServerListener serverListener, ExecutorService executorService) {
        super(port, executorService);
        this.listener = serverListener;
        this.messagePump = new XmlEventStream();
        this.lock = new Object();
        this.clientReady = new AtomicBoolean(false);
    }

    private final String buildEvent() {
        Timestamp timestamp = new Timestamp();
        // Builds an "event" whose time and start are now and whose stale is 30 seconds later.
        // Under the Kotlin default-argument convention, mask 1 means the first option takes its
        // default and the false passed here is ignored.
        return XmlDocument.serialize$default(XmlBuilder.document("event", new EventElementInit(timestamp, timestamp.plusSeconds(30))), false, 1, (Object) null);
    }

    private final boolean isPingMessage(String message) {
        XmlElement root;
        // A message that does not parse is logged and then counts as not a ping, so handleMessages
        // still hands it to the listener.
        XmlDocument document = XmlDocument.Companion.parse(message);
        if (document != null) {
            root = document.getRoot();
        } else {
            root = null;
        }
        if (root == null) {
            Logger.error("Error parsing message: " + message);
            return false;
        } else if (!Intrinsics.areEqual(root.getName(), "event")) {
            return false;
        } else {
            String type = root.getAttribute("type");
            String lowerType = null;
            // The type is lowercased before comparing, so "T-X-C-T" is a ping as well; an event
            // with no type attribute never is.
            if (type != null) {
                lowerType = type.toLowerCase();
            }
            return Intrinsics.areEqual(lowerType, "t-x-c-t");
        }
    }

    /**
     * Messages are handled in order, and a ping is answered at once, before later messages from
     * the same read reach the listener.
     */
    private final void handleMessages(Collection<String> collection) throws IOException {
        for (String message : collection) {
            if (isPingMessage(message)) {
                Logger.verbose("Sending Pong");
                sendMessage(buildEvent());
            } else {
                ServerListener serverListener = this.listener;
                if (serverListener != null) {
                    serverListener.onMessage(message);
                }
            }
        }
    }

    @Override
    public void handleClient(Socket socket) throws IOException, InterruptedException {
        // The lock stays held for the whole session, except while waiting. A releaseClient call
        // made during a session therefore blocks on its synchronized block until the session ends.
        synchronized (this.lock) {
            // The flag is checked before each wait, so a release that came before this thread
            // arrived is not missed, and a wakeup without the flag waits again.
            while (!this.clientReady.get()) {
                this.lock.wait();
            }
            Logger.debug("Processing COT Client");
            onConnected();
            byte[] buffer = new byte[2048];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(socket.getInputStream());
            int bytesRead = 0;
            // Reading stops on cancel, on a closed socket, or at end of stream, when read returns
            // -1; a read of 0 bytes just loops.
            while (!isCancelled() && !socket.isClosed() && bytesRead > -1) {
                bytesRead = bufferedInputStream.read(buffer, 0, 2048);
                if (bytesRead > 0) {
                    // Only the bytes filled by this read, from 0 to bytesRead, are passed to the
                    // splitter.
                    List<String> messages = this.messagePump.split(buffer, 0, bytesRead);
                    handleMessages(messages);
                }
            }
            // Closes the socket only on a normal exit; an IOException leaves the closing to
            // ServerBase.run.
            socket.close();
        }
    }

    /**
     * ServerBase calls this right after accept and before handleClient, so the listener hears of
     * the client before it is released.
     */
    @Override
    public void onClientAccepted() {
        super.onClientAccepted();
        Logger.debug("onClientPending");
        ServerListener serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onClientPending();
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        Logger.debug("onConnected");
        ServerListener serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        Logger.debug("onDisconnected");
        ServerListener serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onDisconnected();
        }
    }

    @Override
    public void onError(Exception exc) {
        // Does not call the base method, which is abstract there.
        ServerListener serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onError(exc);
        }
    }

    @Override
    public void onStarted() {
        super.onStarted();
        Logger.debug("onStarted");
        ServerListener serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onStarted();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Logger.debug("onStopped");
        ServerListener serverListener = this.listener;
        if (serverListener != null) {
            serverListener.onStopped();
        }
    }

    /**
     * Clearing the flag first makes the next accepted client wait in handleClient until
     * releaseClient. Closing the socket makes the running session's read fail or see a closed
     * socket.
     */
    public final void pauseClient() throws IOException {
        this.clientReady.set(false);
        Socket clientSocket = getClientSocket();
        if (clientSocket != null) {
            clientSocket.close();
        }
        onDisconnected();
    }

    public final void releaseClient() {
        this.clientReady.set(true);
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    /**
     * Sends the message as UTF-8 bytes. With no client socket or no output stream it is dropped; a
     * failed write is logged and not rethrown.
     */
    public final void sendMessage(String message) throws IOException {
        Socket clientSocket = getClientSocket();
        if (clientSocket != null) {
            OutputStream outputStream = clientSocket.getOutputStream();
            if (outputStream != null) {
                try {
                    byte[] bytes = message.getBytes(Charsets.UTF_8);
                    outputStream.write(bytes);
                } catch (Exception e) {
                    if (e instanceof SocketException) {
                        Logger.error("Cannot send message because ATAK is closed");
                    } else {
                        Logger.logException(e, "Error sending message to ATAK");
                    }
                }
            }
        }
    }

    public final void setListener(ServerListener serverListener) {
        this.listener = serverListener;
    }
}
