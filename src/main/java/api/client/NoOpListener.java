/*
 * StreamListener whose five callbacks do nothing; a subclass can override only the events it
 * needs.
 */
package api.client;

import app.model2.CotEvent;
import app.model2.Request;
import javax.annotation.Nullable;

public class NoOpListener implements StreamListener {

    @Override
    public void onOpen() {
        // nop
    }

    @Override
    public void onText(final String text) {
        // nop
    }

    @Override
    public void onEvent(final CotEvent cotEvent) {
        // nop
    }

    @Override
    public void onClose(@Nullable final Throwable exception) {
        // nop
    }

    @Override
    public void onData(final Request data) {

    }
}
