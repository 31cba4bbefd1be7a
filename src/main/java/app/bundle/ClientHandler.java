package app.bundle;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ClientHandler implements Runnable {
    private final Socket client;
    private final AtomicBoolean running;
    private final boolean connected;

    public ClientHandler(Socket client) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
        this.running = new AtomicBoolean(false);
        // Read once right after running is set false, so it is always false and never follows
        // later changes.
        this.connected = this.running.get();
    }

    public final Socket getClient() {
        return this.client;
    }
}
