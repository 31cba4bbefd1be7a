/*
 * One-argument Kotlin lambda that fills the root "event" element of the ping reply. It adds fixed
 * version, type and how values, a fresh random uid and the time window it was given, then appends
 * a "point" child built by PointElementInit.
 */
package app.socketserver;

import java.util.UUID;

import api.client.XmlAttribute;
import xml.XmlBuilder;
import api.client.XmlElement;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.model2.Timestamp;

import kotlin.jvm.internal.Lambda;

final class EventElementInit extends Lambda implements Function1 {
    final Timestamp time;
    final Timestamp stale;

    EventElementInit(Timestamp time, Timestamp stale) {
        // Arity 1, matching Function1.
        super(1);
        this.time = time;
        this.stale = stale;
    }

    public final void configure(XmlElement root) {
        root.getAttributes().add(new XmlAttribute("version", "2.0"));
        // A new random UUID on each call, so every reply has its own uid.
        root.getAttributes().add(new XmlAttribute("uid", UUID.randomUUID().toString()));
        root.getAttributes().add(new XmlAttribute("type", "t-x-c-t-r"));
        root.getAttributes().add(new XmlAttribute("time", this.time.toString()));
        // time and start share one timestamp; stale is passed separately and CotServer sets it 30
        // seconds later.
        root.getAttributes().add(new XmlAttribute("start", this.time.toString()));
        root.getAttributes().add(new XmlAttribute("stale", this.stale.toString()));
        root.getAttributes().add(new XmlAttribute("how", "m-g"));
        root.getChildren().add(XmlBuilder.element("point", PointElementInit.INSTANCE));
    }

    @Override
    public Object invoke(Object obj) {
        configure((XmlElement) obj);
        // Returns Unit, the value Kotlin expects from a function that returns nothing.
        return Unit.INSTANCE;
    }
}
