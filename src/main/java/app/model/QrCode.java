/*
 * Immutable value of three strings (subdomain, host and eventId) with value-based equality,
 * hashing and text form. The no-argument and mask constructors fill any omitted field with the
 * empty string and then delegate to the three-argument constructor, which rejects null.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import lombok.Getter;

public final class QrCode {
    @Getter private final String subdomain;
    private final String host;
    @Getter private final String eventId;

    public QrCode() {
        // Mask 7 sets bits 1, 2 and 4, so all three fields default to "" and the nulls passed here
        // are never used.
        this(null, null, null, 7, null);
    }

    public QrCode(String subdomain, String host, String eventId) {
        Intrinsics.checkNotNullParameter(subdomain, "subdomain");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        this.subdomain = subdomain;
        this.host = host;
        this.eventId = eventId;
    }

    public /* synthetic */ QrCode(String subdomain, String host, String eventId, int mask, DefaultConstructorMarker o) {
        // Bit 1 is subdomain, 2 host, 4 eventId. Mask 2 keeps the given subdomain and eventId and
        // replaces host with "".
        this(
                (mask & 1) != 0 ? "" : subdomain,
                (mask & 2) != 0 ? "" : host,
                (mask & 4) != 0 ? "" : eventId
        );
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof QrCode)) {
            return false;
        } else {
            QrCode that = (QrCode)other;
            if (!Intrinsics.areEqual(this.subdomain, that.subdomain)) {
                return false;
            } else if (!Intrinsics.areEqual(this.host, that.host)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.eventId, that.eventId);
            }
        }
    }

    public int hashCode() {
        // All three fields are non-null by construction, so hashCode is called on them without
        // null checks.
        return (this.subdomain.hashCode() * 31 + this.host.hashCode()) * 31 + this.eventId.hashCode();
    }

    public String toString() {
        return "QRCode(subdomain=" + this.subdomain + ", host=" + this.host + ", eventId=" + this.eventId + ")";
    }
}
