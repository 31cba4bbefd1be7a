/*
 * Stateless lambda, shared through INSTANCE, that gives a point element five attributes, lat, lon,
 * hae, ce and le, each set to "0".
 */
package app.socketserver;

import api.client.XmlAttribute;
import api.client.XmlElement;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class PointElementInit extends Lambda implements Function1 {
    public static final PointElementInit INSTANCE = new PointElementInit();

    PointElementInit() {
        super(1);
    }

    public final void configure(XmlElement xmlElement) {
        // Adds the attributes through addAttribute, in this order.
        xmlElement.addAttribute(new XmlAttribute("lat", "0"));
        xmlElement.addAttribute(new XmlAttribute("lon", "0"));
        xmlElement.addAttribute(new XmlAttribute("hae", "0"));
        xmlElement.addAttribute(new XmlAttribute("ce", "0"));
        xmlElement.addAttribute(new XmlAttribute("le", "0"));
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be an XmlElement, or the cast throws ClassCastException.
        configure((XmlElement) obj);
        return Unit.INSTANCE;
    }
}
