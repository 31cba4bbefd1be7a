/*
 * Callbacks through which CotServer reports lifecycle events and each non-ping message.
 */
package app.socketserver;

public interface ServerListener {
    void onClientPending();

    void onConnected();

    void onDisconnected();

    void onError(Exception exc);

    void onMessage(String message);

    void onStarted();

    void onStopped();
}
