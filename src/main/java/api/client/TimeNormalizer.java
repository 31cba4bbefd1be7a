package api.client;

import javax.annotation.Nullable;

import app.model2.Timestamp;

class TimeNormalizer {

    /**
     * Strips a trailing numeric offset and appends "Z", so "12:00:00+02:00" becomes "12:00:00Z";
     * the offset is dropped, not applied. Text with no offset just gets the "Z".
     */
    @Nullable
    static Timestamp normalizeTime(String value) {
        // z should be here.. but it's not always
        String time = value;
        if (time.endsWith("Z") == false) {
            int offset = time.lastIndexOf("+");
            if (offset < 0) {
                offset = time.lastIndexOf("-");
            }

            // A sign only starts an offset after the time's "T"; a date's hyphens do not.
            if (offset > time.indexOf('T')) {
                time = time.substring(0, offset);
            }
            time += "Z";
        }

        return Timestamp.parse(time);
    }
}
