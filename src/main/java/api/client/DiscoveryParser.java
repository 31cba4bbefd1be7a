/*
 * Parses a discovery announcement frame of colon-separated header lines into a BeaconId. The frame
 * is accepted only when its USN names the expected service URN and carries a uuid, and a LOCATION
 * header is present.
 */
package api.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import app.model2.BeaconId;

public class DiscoveryParser {

    private static String SERVICE_URN = "example-com:device:FenveRio:SA_SERVER";

    @Nullable
    static BeaconId parse(String frame) {
        String[] lines = frame.split("\n");
        if (lines.length < 2) return null;

        Map<String, String> headers = parseHeaders(lines);
        // Header names are matched case-sensitively, and a repeated header keeps its last value.
        String usn = headers.get("USN");
        String location = headers.get("LOCATION");
        if (usn == null) return null;

        // cool, look for something with a urn body
        Map<String, String> usnParts = parseHeaders(usn.split("::"));
        String urn = usnParts.get("urn");

        String uuid = null;
        if (urn != null && urn.equals(SERVICE_URN)) {
            // we have a flyaway device w/ uuid
            uuid = usnParts.get("uuid");
        }


        return (uuid != null && location != null) ? new BeaconId(uuid, location) : null;
    }

    private static Map<String, String> parseHeaders(String[] lines) {
        Map<String, String> result = new HashMap<>(lines.length);
        for (String line : lines) {
            Pair<String, String> parts = splitKeyValue(line, ":");
            if (parts == null) continue;

            result.put(parts.getFirst(), parts.getSecond());
        }

        return result;
    }

    @Nullable
    private static Pair<String, String> splitKeyValue(String data, String divider) {
        // empty lines, lines w/o key/value, etc would fall out
        int index = data.indexOf(divider);
        if (index < 0) return null;

        String key = data.substring(0, index);
        String value = data.substring(index + divider.length());

        // Emptiness is checked before trimming, so a whitespace-only key or value passes and ends
        // up empty after trim.
        if (key.length() > 0 && value.length() > 0) {
            return new Pair<>(key.trim(), value.trim());
        }

        // empty lines, lines w/o key/value, etc would fall out
        return null;
    }
}
