/*
 * Converts between the app's CotEvent and the XML-backed api.client.CotEvent, whose detail element
 * holds child elements. toCotEvent gets the outer event from CotConverter, then adds contact, uid,
 * takv, precision location and group children in that order, and adds track and status only when
 * there is data for them. fromCotEvent returns null unless detail exists and holds a contact with
 * a callsign. Every other child is optional and is looked up with case ignored.
 */
package api.client;

import javax.annotation.Nullable;

import app.model2.CotEvent;
import app.model2.Coordinates;
import app.model2.Device;
import app.model2.TeamMember;

/**
 * Codec builds the XML structure of a CoT event.
 */
final class CotXmlCodec {
    /**
     * The battery level is written as a decimal string, e.g. 87 becomes "87", which parseBattery
     * reads back with Integer.parseInt.
     */
    private static XmlElement buildStatusElement(int level) {
        XmlElement node = new XmlElement("status");

        node.getAttributes().add(new XmlAttribute("battery", String.valueOf(level)));

        return node;
    }

    /**
     * The phone attribute is written only when non-null, and endpoint always gets the same fixed
     * value.
     */
    private static XmlElement buildContactElement(String uid, @Nullable String phone) {
        XmlElement node = new XmlElement("contact");

        node.getAttributes().add(new XmlAttribute("callsign", uid));

        if (phone != null) {
            node.getAttributes().add(new XmlAttribute("phone", phone));
        }

        node.getAttributes().add(new XmlAttribute("endpoint", "*:-1:stcp"));

        return node;
    }

    /**
     * String.valueOf turns a null name or role into the text "null" instead of failing.
     */
    private static XmlElement buildGroupElement(TeamMember teamMember) {
        XmlElement node = new XmlElement("__group");

        node.getAttributes().add(new XmlAttribute("name", String.valueOf(teamMember.getName())));
        node.getAttributes().add(new XmlAttribute("role", String.valueOf(teamMember.getRole())));

        return node;
    }

    /**
     * Doubles are written with String.valueOf, e.g. 12.5 becomes "12.5", a form that
     * Double.parseDouble in parseTrack accepts.
     */
    private static XmlElement buildTrackElement(Coordinates coordinates) {
        XmlElement node = new XmlElement("track");

        node.getAttributes().add(new XmlAttribute("speed", String.valueOf(coordinates.getLongitude())));
        node.getAttributes().add(new XmlAttribute("course", String.valueOf(coordinates.getLatitude())));

        return node;
    }

    private static XmlElement buildUidElement(String uid) {
        XmlElement node = new XmlElement("uid");

        node.getAttributes().add(new XmlAttribute("Droid", uid));

        return node;
    }

    /**
     * Returns -1 when status is missing, lacks battery, or is not an integer, e.g. "87%". A
     * negative level is exactly what toCotEvent skips writing.
     */
    private static int parseBattery(XmlElement root) {
        XmlElement element = root.getChild("status", true);

        if (element == null) {
            return -1;
        }

        String strValue = element.getAttribute("battery", true);

        if (strValue == null) {
            return -1;
        }

        try {
            return Integer.parseInt(strValue);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Name and role are both required; if either is missing the result is null and the builder's
     * team member stays unset.
     */
    @Nullable
    private static TeamMember parseGroup(XmlElement detail) {
        XmlElement element = detail.getChild("__group", true);

        if (element == null) {
            return null;
        }

        String name = element.getAttribute("name", true);
        String role = element.getAttribute("role", true);

        if (name == null || role == null) {
            return null;
        }

        return new TeamMember(name, role);
    }

    /**
     * Returns null when track is missing, when either attribute is missing, or when either fails
     * to parse as a double, e.g. "fast".
     */
    @Nullable
    private static Coordinates parseTrack(XmlElement detail) {
        XmlElement element = detail.getChild("track", true);

        if (element == null) {
            return null;
        }

        String speedOrLatitude = element.getAttribute("speed", true);
        String courseOrLongitude = element.getAttribute("course", true);

        if (speedOrLatitude == null || courseOrLongitude == null) {
            return null;
        }

        try {
            double latitude = Double.parseDouble(speedOrLatitude);
            double longitude = Double.parseDouble(courseOrLongitude);

            return new Coordinates(latitude, longitude);
        } catch (Exception e) {
            // Malformed numbers yield no track
        }

        return null;
    }

    /**
     * Convert from CoT XML structure to event the app can use.
     *
     * @param xmlEvent Structured CoT XML event
     * @return Lightweight CoT event or null if malformed
     */
    @Nullable
    static CotEvent fromCotEvent(api.client.CotEvent xmlEvent) {
        XmlElement detail = xmlEvent.getDetail();

        // detail, contact and callsign are the only required parts; without any of them the event
        // is treated as malformed.
        if (detail == null) {
            return null;
        }

        XmlElement contactElement = detail.getChild("contact", true);

        if (contactElement == null) {
            return null;
        }

        String sender = contactElement.getAttribute("callsign", true);

        if (sender == null) {
            return null;
        }

        // The phone attribute feeds setHow, matching toCotEvent, which writes getHow back as
        // phone, so the value round-trips.
        String how = contactElement.getAttribute("phone", true);

        // The point starts as the event's own point and is replaced further down when a track
        // element parses.
        CotEvent.CotEventBuilder builder = new CotEvent.CotEventBuilder(xmlEvent.getPoint(), sender)
                .setId(xmlEvent.getUid())
                .setHow(how)
                .setReceivedAt(xmlEvent.getTime())
                .setType(xmlEvent.getType())
                .setSentAt(xmlEvent.getStale());

        // Parse additional sparse event properties

        TeamMember teamMember = parseGroup(detail);

        if (teamMember != null) {
            builder.setTeamMember(teamMember);
        }

        Device plugin = CotConverter.parsePrecisionLocation(detail);

        if (plugin != null) {
            builder.setDevice(plugin);
        }

        // The level is always set, so an absent or malformed status gives -1.
        builder.setLevel(parseBattery(detail));

        Coordinates result = parseTrack(detail);

        if (result != null) {
            builder.setPoint(result);
        }

        // Platform and version are set only when present, but device and os are passed on even
        // when null.
        XmlElement electronicVoiceID = detail.getChild("takv", true);

        if (electronicVoiceID != null) {
            String platform = electronicVoiceID.getAttribute("platform", true);

            if (platform != null) {
                builder.setSource(platform);
            }

            String version = electronicVoiceID.getAttribute("version", true);

            if (version != null) {
                builder.setVersion(version);
            }

            builder.setCallsign(electronicVoiceID.getAttribute("device", true));
            builder.setGroup(electronicVoiceID.getAttribute("os", true));
        }

        return builder.build();
    }

    /**
     * Convert an event the app uses to its CoT XML structure.
     *
     * @param cotEvent CoT event structure
     * @return Structured CoT XML event
     */
    static api.client.CotEvent toCotEvent(CotEvent cotEvent) {
        // The outer event is built from id and type; the detail element is attached only after all
        // of its children are in place.
        api.client.CotEvent nodeBasedEvent = CotConverter.newEvent(cotEvent, cotEvent.getId(), cotEvent.getType());

        XmlElement detail = new XmlElement("detail");

        detail.getChildren().add(buildContactElement(cotEvent.getUid(), cotEvent.getHow()));
        detail.getChildren().add(buildUidElement(cotEvent.getUid()));
        detail.getChildren().add(CotConverter.buildTakv(cotEvent.getSource(), cotEvent.getVersion(),
                cotEvent.getCallsign(), cotEvent.getGroup()));
        detail.getChildren().add(CotConverter.buildPrecisionLocation(cotEvent.getDevice()));
        detail.getChildren().add(buildGroupElement(cotEvent.getTeamMember()));

        Coordinates coordinates = cotEvent.getPoint();

        if (coordinates != null) {
            detail.getChildren().add(buildTrackElement(coordinates));
        }

        // A negative level, such as the -1 parseBattery gives for a missing status, leaves out the
        // status element.
        if (cotEvent.getLevel() >= 0) {
            detail.getChildren().add(buildStatusElement(cotEvent.getLevel()));
        }

        nodeBasedEvent.setDetail(detail);

        return nodeBasedEvent;
    }
}
