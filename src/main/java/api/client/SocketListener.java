/*
 * Callbacks for a MulticastDiscovery opening, closing and receiving a BeaconId message.
 */
package api.client;

import app.model2.BeaconId;

public interface SocketListener {
    void onOpen(final MulticastDiscovery webSocket);


    void onClosing(final MulticastDiscovery webSocket);

    void onMessage(final MulticastDiscovery webSocket, final BeaconId text);
}
