package app.model2;

import api.client.StreamListener;

public interface Connection {

    void sendText(String data);
    /**
     * The listener hears of the connection's state and of each message, until it is removed.
     */
    void addListener(StreamListener listener);
    void removeListener(StreamListener listener);
    void close();
    void sendEvent(CotEvent e);
    boolean isOpen();

}
