package app.model2;

import api.client.StreamListener;

public interface Connection {

    void sendText(String data);
    /**
     * Completion is reported through the listener rather than a return value.
     */
    void sendFrame(StreamListener taskCompleteListener);
    void sendFrameBatch(StreamListener taskFinishListener);
    void close();
    void sendEvent(CotEvent e);
    boolean isOpen();

}
