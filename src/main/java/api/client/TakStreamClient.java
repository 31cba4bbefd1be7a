/*
 * Runs one WebSocket stream, authenticated with a bearer token, and translates between CoT XML on
 * the wire and the app's event objects. Outgoing events are converted to CoT and sent as XML text.
 * Each incoming frame is split into messages; every message goes to listeners as raw text, and
 * those that parse and convert also go out as events or data requests. Open, close and failure
 * callbacks from OkHttp keep the open flag current and are relayed to every listener.
 */
package api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import app.model2.CotEvent;
import app.model2.Connection;
import app.model2.Envelope;
import app.model2.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.OkHttpClient;

public final class TakStreamClient extends WebSocketListener
        implements Connection {

    /**
     * Set only by WebSocket callbacks: true after an open that was not preceded by close, false on
     * close or failure.
     */
    private final AtomicBoolean open = new AtomicBoolean(false);
    private final WebSocket socket;
    /**
     * One splitter instance is reused for every received frame.
     */
    private final StreamSplitter decoder = new XmlEventStream();
    /**
     * Set by close so that an open arriving afterwards closes the socket instead of notifying
     * listeners.
     */
    private boolean closing = false;

    private final List<StreamListener> listeners = new CopyOnWriteArrayList<StreamListener>();

    /**
     * OkHttp starts connecting as soon as newWebSocket is called, so listeners added later can
     * miss callbacks that have already fired.
     */
    TakStreamClient(final OkHttpClient builder, final String resource,
            final String jwt) {
        socket = builder.newWebSocket(new okhttp3.Request.Builder().url(resource)
                .header("Authorization", "Bearer " + jwt).build(), this);
    }

    /**
     * Returns false when the envelope has no CoT form; otherwise returns whether the socket
     * accepted the XML for sending.
     */
    private boolean dispatchMessage(final Envelope msg) {
        final api.client.CotEvent cot = CotConverter.toCot(msg);
        if (cot != null) {
            final String xml = cot.toXml().getXml();
            return socket.send(xml);
        }
        return false;
    }

    @Override
    public void sendText(final String text) {
        socket.send(text);
    }

    @Override
    public void addListener(final StreamListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(final StreamListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 1000 is the WebSocket normal-closure code.
     */
    @Override
    public void close() {
        closing = true;
        socket.close(1000, "Requested close");
    }

    /**
     * The boolean from dispatchMessage is not passed on, so the caller can't tell whether the
     * event was sent.
     */
    @Override
    public void sendEvent(final CotEvent message) {
        dispatchMessage(message);
    }

    /**
     * Listeners get a null cause, which separates an orderly close from onFailure.
     */
    @Override
    public void onClosed(final WebSocket webSocket, final int code,
            final String reason) {
        super.onClosed(webSocket, code, reason);
        this.open.set(false);
        for (final StreamListener l : this.listeners) {
            l.onClose(null);
        }
    }

    @Override
    public void onFailure(final WebSocket webSocket, final Throwable t,
            @Nullable final Response response) {
        super.onFailure(webSocket, t, response);
        this.open.set(false);

        for (final StreamListener l : this.listeners) {
            l.onClose(t);
        }
    }

    /**
     * getBytes uses the platform default charset. Raw text reaches listeners even when it doesn't
     * parse. Converted envelopes that are neither CotEvent nor Request are dropped.
     */
    @Override
    public void onMessage(final WebSocket webSocket, final String text) {
        super.onMessage(webSocket, text);
        final byte[] v = text.getBytes();
        final List<String> messages = this.decoder.split(v, 0, v.length);
        for (final String msg : messages) {

            for (final StreamListener l : this.listeners) {
                l.onText(msg);
            }

            final api.client.CotEvent ev = api.client.CotEvent.parse(msg);
            if (ev == null) {
                continue;
            }
            final Envelope message = CotConverter.fromCot(ev);
            if (message == null) {
                continue;
            }
            if (message instanceof CotEvent) {
                for (final StreamListener l : this.listeners) {
                    l.onEvent((CotEvent) message);
                }
            } else if (message instanceof Request) {
                for (final StreamListener l : this.listeners) {
                    l.onData((Request) message);
                }
            }
        }

    }

    @Override
    public boolean isOpen() {
        return open.get();
    }

    /**
     * If close was called before the handshake finished, close is sent again and open stays false.
     */
    @Override
    public void onOpen(final WebSocket webSocket, final Response response) {
        super.onOpen(webSocket, response);
        if (!this.closing) {
            this.open.set(true);
            for (final StreamListener l : this.listeners) {
                l.onOpen();
            }
        } else {
            close();
        }
    }

}
