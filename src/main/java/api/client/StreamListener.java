/*
 * Callbacks a stream connection uses to report open, raw text, parsed events, data requests and
 * close.
 */
package api.client;

import javax.annotation.Nullable;

import app.model2.CotEvent;
import app.model2.Request;

public interface StreamListener {

    void onOpen();

    void onText(final String message);

    void onEvent(final CotEvent event);

    void onClose(@Nullable final Throwable t);

    void onData(Request attach);

}
