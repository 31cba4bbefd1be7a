/*
 * Converts between a point XmlElement and an Endpoint. parsePoint reads lat, lon and hae as
 * required numbers and ce and le as optional ones. toDetail writes all five back as string
 * attributes of a new "point" element.
 */
package api.client;

import app.model2.Endpoint;
import javax.annotation.Nullable;

final class PointDetails {
    @Nullable
    public static Endpoint parsePoint(final XmlElement entity) {
        // A missing or unparseable lat, lon or hae makes the whole result null rather than a
        // partly filled point.
        String lat = entity.getAttribute("lat", true);
        if (lat == null) {
            return null;
        }
        Double latitude = parseDouble(lat);
        if (latitude == null) {
            return null;
        }
        String lng = entity.getAttribute("lon", true);
        if (lng == null) {
            return null;
        }
        Double longitude = parseDouble(lng);
        if (longitude == null) {
            return null;
        }
        String hae = entity.getAttribute("hae", true);
        if (hae == null) {
            return null;
        }
        Double hein = parseDouble(hae);
        if (hein == null) {
            return null;
        }
        String ceStr = entity.getAttribute("ce", true);
        Double ce;
        double circularErrorMeters;
        // A missing or unparseable ce becomes 9999999.0; le below follows the same rule through
        // nested checks.
        if (ceStr != null && (ce = parseDouble(ceStr)) != null) {
            circularErrorMeters = ce;
        } else {
            circularErrorMeters = 9999999.0;
        }
        double linearErrorMeters;
        String leStr = entity.getAttribute("le", true);
        if (leStr == null) {
            linearErrorMeters = 9999999.0;
        } else {
            Double le = parseDouble(leStr);
            if (le == null) {
                linearErrorMeters = 9999999.0;
            } else {
                linearErrorMeters = le;
            }
        }
        Endpoint endpoint = new Endpoint(latitude, longitude, hein,
                                                           circularErrorMeters, linearErrorMeters);
        return endpoint;
    }

    public static XmlElement toDetail(Endpoint endpoint) {

        // String.valueOf writes each double in Java's default form, so the 9999999.0 default comes
        // out as "9999999.0" and parses back to the same value.
        XmlAttribute lat = new XmlAttribute("lat", String.valueOf(endpoint.getLatitude()));
        XmlAttribute lng = new XmlAttribute("lon", String.valueOf(endpoint.getLongitude()));
        XmlAttribute hae = new XmlAttribute("hae", String.valueOf(endpoint.getHae()));
        XmlAttribute ce = new XmlAttribute("ce", String.valueOf(endpoint.getCircularError()));
        XmlAttribute le = new XmlAttribute("le", String.valueOf(endpoint.getLinearError()));
        XmlElement point = new XmlElement("point");
        point.getAttributes().add(lat);
        point.getAttributes().add(lng);
        point.getAttributes().add(hae);
        point.getAttributes().add(ce);
        point.getAttributes().add(le);
        return point;
    }

    @Nullable
    private static Double parseDouble(final String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.parseDouble(value);
        } catch (final Exception e) {
            return null;
        }
    }

}
