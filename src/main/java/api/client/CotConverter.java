/*
 * Converts between app envelopes and CoT events. toCot and fromCot dispatch on the envelope
 * subtype or the event type, sending each to either the group codec or the GeoChat builder.
 * parseMessage and toXmlString wrap those two with XML parsing and serialization. The class also
 * builds and reads the takv and precisionlocation detail elements that those builders share.
 */
package api.client;

import javax.annotation.Nullable;

import app.model2.Device;
import app.model2.Envelope;
import app.model2.Request;

public final class CotConverter {
    /**
     * Both time and start come from the envelope's received time, and stale comes from its sent
     * time; how keeps the builder's default.
     */
    static CotEvent newEvent(Envelope envelope, String uid, String type) {
        CotEvent.Builder builder = new CotEvent.Builder();
        return builder.setPoint(envelope.getSender())
                .setType(type)
                .setUid(uid)
                .setTime(envelope.getReceivedAt())
                .setStart(envelope.getReceivedAt())
                .setStale(envelope.getSentAt())
                .build();
    }

    /**
     * The device and os attributes are added only when non-null, and always after platform and
     * version.
     */
    static XmlElement buildTakv(String platform,
                                String version,
                                @Nullable String device,
                                @Nullable String os) {
        XmlAttribute pAttr = new XmlAttribute("platform", platform);
        XmlAttribute vAttr = new XmlAttribute("version", version);
        XmlElement element = new XmlElement("takv");
        element.getAttributes().add(pAttr);
        element.getAttributes().add(vAttr);
        if (device != null) {
            XmlAttribute dAttr = new XmlAttribute("device", device);
            element.getAttributes().add(dAttr);
        }
        if (os != null) {
            XmlAttribute oAttr = new XmlAttribute("os", os);
            element.getAttributes().add(oAttr);
        }

        return element;
    }

    /**
     * The device model goes in geopointsrc and the manufacturer in altsrc; parsePrecisionLocation
     * reads them back the same way.
     */
    static XmlElement buildPrecisionLocation(Device device) {
        XmlAttribute uiAttr = new XmlAttribute("geopointsrc", device.getModel());
        XmlAttribute aiAttr = new XmlAttribute("altsrc", device.getManufacturer());
        XmlElement element = new XmlElement("precisionlocation");
        element.getAttributes().add(uiAttr);
        element.getAttributes().add(aiAttr);
        return element;
    }

    @Nullable
    static Device parsePrecisionLocation(XmlElement element) {
        // Accepts either the precisionlocation element itself, matched case-insensitively, or a
        // parent such as the detail element that contains it; a Device is returned only when both
        // attributes are present.
        if (element.tag.toLowerCase().equals("precisionlocation") == false) {
            // try with parent element
            element = element.getChild("precisionlocation", true);
        }

        if (element == null) return null;

        String model = element.getAttribute("geopointsrc", true);
        String manufacturer = element.getAttribute("altsrc", true);
        return (model != null && manufacturer != null) ? new Device(model, manufacturer) : null;
    }

    @Nullable
    static CotEvent toCot(Envelope envelope) {
        if (envelope instanceof app.model2.CotEvent) {
            return CotXmlCodec.toCotEvent((app.model2.CotEvent) envelope);
        }

        if (envelope instanceof Request) {
            return GeoChatCot.toCot((Request) envelope);
        }

        return null;
    }

    @Nullable
    static Envelope fromCot(CotEvent cotEvent) {
        if (isGroupEvent(cotEvent)) {
            return CotXmlCodec.fromCotEvent(cotEvent);
        }

        if (isGeoChatType(cotEvent)) {
            return GeoChatCot.toGeoChat(cotEvent);
        }


        // Events of any other type, and a-f or a-a events without a __group detail child, yield
        // null.
        return null;
    }

    @Nullable
    public static Envelope parseMessage(String xml) {
        CotEvent event = CotEvent.parse(xml);
        return (event != null) ? fromCot(event) : null;
    }

    private static boolean isGeoChatType(CotEvent cotEvent) {
        return cotEvent.getType().equals("b-t-f");
    }

    private static boolean isGroupEvent(CotEvent cotEvent) {
        String type = cotEvent.getType();
        // Only types starting with a-f or a-a qualify, and only when the event has a detail
        // element holding a __group child.
        boolean interestedIn = type.startsWith("a-f") || type.startsWith("a-a");
        return interestedIn &&
                cotEvent.getDetail() != null &&
                cotEvent.getDetail().hasChild("__group", false);
    }

    @Nullable
    public static String toXmlString(Envelope envelope) {
        CotEvent event = toCot(envelope);
        return event != null ? event.toXml().toXml() : null;
    }
}
