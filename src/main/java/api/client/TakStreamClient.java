package api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import app.model2.CotEvent;
import app.model2.Connection;
import app.model2.Envelope;
import app.model2.Request;
import d6.a0_2;
import d6.e0_2;
import d6.f0_2;
import d6.v_2;
import d6.y_2;

public final class TakStreamClient extends f0_2
        implements Connection {

    private final AtomicBoolean open = new AtomicBoolean(false);
    private final e0_2 socket;
    private final StreamSplitter decoder = new XmlEventStream();
    private boolean closing = false;

    private final List<StreamListener> listeners = new CopyOnWriteArrayList<StreamListener>();

    TakStreamClient(final v_2 builder, final String resource,
            final String jwt) {
        socket = builder.w(new y_2.a_2().m(resource)
                .e("Authorization", "Bearer " + jwt).a(), this);
    }

    private boolean dispatchMessage(final Envelope msg) {
        final CotXmlEvent cot = CotConverter.toCot(msg);
        if (cot != null) {
            final String xml = cot.toXml().getXml();
            return socket.c(xml);
        }
        return false;
    }

    @Override
    public void sendText(final String text) {
        socket.c(text);
    }

    @Override
    public void sendFrame(final StreamListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void sendFrameBatch(final StreamListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void close() {
        closing = true;
        socket.a(1000, "Requested close");
    }

    @Override
    public void sendEvent(final CotEvent message) {
        dispatchMessage(message);
    }

    @Override
    public void e(final e0_2 webSocket, final int code,
            final String reason) {
        super.e(webSocket, code, reason);
        this.open.set(false);
        for (final StreamListener l : this.listeners) {
            l.onError2(null);
        }
    }

    @Override
    public void g(final e0_2 webSocket, final Throwable t,
            @Nullable final a0_2 response) {
        super.g(webSocket, t, response);
        this.open.set(false);

        for (final StreamListener l : this.listeners) {
            l.onError2(t);
        }
    }

    @Override
    public void h(final e0_2 webSocket, final String text) {
        super.h(webSocket, text);
        final byte[] v = text.getBytes();
        final List<String> messages = this.decoder.split(v, 0, v.length);
        for (final String msg : messages) {

            for (final StreamListener l : this.listeners) {
                l.onText(msg);
            }

            final CotXmlEvent ev = CotXmlEvent.parse(msg);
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

    @Override
    public void j(final e0_2 webSocket, final a0_2 response) {
        super.j(webSocket, response);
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
