/*
 * Holds one CoT event and converts it to and from XML. parse reads the root element's required
 * attributes and its point child, returning null as soon as any of them is missing or unparseable,
 * and keeps the detail element as it is. toXml rebuilds the event element from the fields, adds
 * the point, then appends the stored detail. The Builder supplies defaults so that
 * CotConverter.newEvent sets only what it knows, and GeoChatCot attaches its detail afterwards
 * through setDetail.
 */
package api.client;

import java.util.UUID;

import javax.annotation.Nullable;

import app.model2.Endpoint;
import app.model2.Timestamp;

final class CotEvent {
    private final Endpoint point;
    private final String type;
    private final String uid;
    private final String how;
    private final Timestamp time;
    private final Timestamp start;
    private final Timestamp stale;
    /**
     * This is the only field that can change after construction; null means the event has no
     * detail child.
     */
    @Nullable
    private XmlElement detail;

    private CotEvent(Endpoint point,
                     String type,
                     String uid,
                     String how,
                     Timestamp time,
                     Timestamp start,
                     Timestamp stale,
                     @Nullable XmlElement detail) {
        this.point = point;
        this.type = type;
        this.uid = uid;
        this.how = how;
        this.time = time;
        this.start = start;
        this.stale = stale;
        this.detail = detail;
    }

    /**
     * Attributes are written in a fixed order with version 2.0, and the point element is always
     * the first child; the detail is appended by toXml, not here.
     */
    private XmlElement buildEvent() {
        XmlElement element = new XmlElement("event");
        XmlAttribute version = new XmlAttribute("version", "2.0");
        XmlAttribute uid = new XmlAttribute("uid", this.uid);
        XmlAttribute type = new XmlAttribute("type", this.type);
        XmlAttribute time = new XmlAttribute("time", this.time.toString());
        XmlAttribute start = new XmlAttribute("start", this.start.toString());
        XmlAttribute stale = new XmlAttribute("stale", this.stale.toString());
        XmlAttribute how = new XmlAttribute("how", this.how);
        element.getAttributes().add(version);
        element.getAttributes().add(uid);
        element.getAttributes().add(type);
        element.getAttributes().add(time);
        element.getAttributes().add(start);
        element.getAttributes().add(stale);
        element.getAttributes().add(how);

        element.getChildren().add(PointDetails.toDetail(this.point));

        return element;
    }

    @Nullable
    public static CotEvent parse(String xml) {
        XmlDocument document = XmlDocument.parse(xml);
        if (document == null || document.getRoot() == null) return null;

        // The root element's tag is not compared with anything, so any root that has the required
        // attributes and a point child is accepted.
        XmlElement element = document.getRoot();

        String uid = element.getAttribute("uid", true);
        if (uid == null) return null;

        String type = element.getAttribute("type", true);
        if (type == null) return null;

        String how = element.getAttribute("how", true);
        if (how == null) return null;

        String time = element.getAttribute("time", true);
        if (time == null) return null;
        // Each timestamp string must also parse, so a time that is present but malformed still
        // yields null.
        Timestamp timestamp = Timestamp.parse(time);
        if (timestamp == null) return null;

        String start = element.getAttribute("start", true);
        if (start == null) return null;
        Timestamp startTimestamp = Timestamp.parse(start);
        if (startTimestamp == null) return null;

        String stale = element.getAttribute("stale", true);
        if (stale == null) return null;
        Timestamp staleTimestamp = Timestamp.parse(stale);
        if (staleTimestamp == null) return null;

        XmlElement pointElement = element.getChild("point", true);
        if (pointElement == null) return null;

        // PointDetails turns the point element into an Endpoint; a failure there also rejects the
        // event.
        Endpoint point = PointDetails.parsePoint(pointElement);
        if (point == null) return null;

        // A missing detail child is allowed and is stored as null.
        XmlElement details = element.getChild("detail", true);
        return new CotEvent(point, type, uid, how, timestamp, startTimestamp, staleTimestamp, details);
    }

    public XmlDocument toXml() {
        XmlElement root = buildEvent();
        if (this.detail != null) {
            // The detail follows the point child because buildEvent has already added the point.
            root.getChildren().add(this.detail);
        }

        XmlDocument document = new XmlDocument();
        document.setRoot(root);
        return document;
    }

    @Nullable
    public XmlElement getDetail() { return detail; }

    public Endpoint getPoint() { return point; }
    public Timestamp getStale() { return stale; }
    public Timestamp getTime() { return time; }
    public String getType() { return type; }
    public String getUid() { return uid; }

    public void setDetail(@Nullable XmlElement detail) { this.detail = detail; }

    public static class Builder {
        private Endpoint point;
        private String type;
        private String uid;
        private String how;
        private Timestamp time;
        private Timestamp start;
        private Timestamp stale;
        @Nullable
        private XmlElement detail;

        /**
         * Defaults are a random UUID as uid, how m-g, and freshly constructed Timestamps for time,
         * start and stale; point and type stay null unless they are set.
         */
        public Builder() {
            this.uid = UUID.randomUUID().toString();
            this.how = "m-g";
            this.time = new Timestamp();
            this.start = new Timestamp();
            this.stale = new Timestamp();
            this.detail = null;
        }

        /**
         * build copies the fields as they stand, and point and type have no default, so callers
         * set them first, as CotConverter.newEvent does.
         */
        public CotEvent build() {
            return new CotEvent(this.point,
                    this.type,
                    this.uid,
                    this.how,
                    this.time,
                    this.start,
                    this.stale,
                    this.detail);
        }

        public Builder setPoint(Endpoint point) {
            this.point = point;
            return this;
        }

        public Builder setStale(Timestamp stale) {
            this.stale = stale;
            return this;
        }

        public Builder setStart(Timestamp start) {
            this.start = start;
            return this;
        }

        public Builder setTime(Timestamp time) {
            this.time = time;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }
    }
}
