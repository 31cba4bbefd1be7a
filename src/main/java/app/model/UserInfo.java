/*
 * Immutable record of a user's identity and display data: uid, callsign, color, role, type and an
 * optional phone number. The constructor rejects null for every field except phoneNumber. It also
 * works out once whether the five required fields all hold non-blank text, and isValid reports
 * that flag. Equality, hashing and toString cover all six fields; the flag is left out because it
 * follows from them.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import lombok.Getter;

public final class UserInfo {
    @Getter private final String uid;
    @Getter private final String callsign;
    @Getter private final String color;
    @Getter private final String role;
    @Getter private final String type;
    /**
     * The only nullable field; it takes no part in the validity check.
     */
    @Getter private final String phoneNumber;
    private final boolean valid;

    public UserInfo(
            String uid,
            String callsign,
            String color,
            String role,
            String type,
            String phoneNumber
    ) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(callsign, "callsign");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(role, "role");
        Intrinsics.checkNotNullParameter(type, "type");

        this.uid = uid;
        this.callsign = callsign;
        this.color = color;
        this.role = role;
        this.type = type;
        this.phoneNumber = phoneNumber;

        // isBlank treats whitespace-only text as blank, so a callsign of "  " makes the record
        // invalid; an empty string passes the null checks above but still fails here.
        this.valid = !StringsKt.isBlank(uid)
                     && !StringsKt.isBlank(callsign)
                     && !StringsKt.isBlank(color)
                     && !StringsKt.isBlank(role)
                     && !StringsKt.isBlank(type);

    }

    public final boolean isValid() {
        return this.valid;
    }

    public String toString() {
        return "UserInfoPackage(uid=" + this.uid + ", callsign=" + this.callsign + ", color=" + this.color + ", role=" + this.role + ", type=" + this.type + ", phoneNumber=" + this.phoneNumber + ")";
    }

    public int hashCode() {
        // Combines the five required fields with the 31 multiplier, then one more * 31 leaves room
        // for phoneNumber, which adds 0 when it is null.
        int result = ((( (this.uid.hashCode() * 31 + this.callsign.hashCode()) * 31 +
                        this.color.hashCode()) * 31 +
                        this.role.hashCode()) * 31 +
                        this.type.hashCode()) * 31;

        result = result + (this.phoneNumber == null ? 0 : this.phoneNumber.hashCode());

        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        else if (!(other instanceof app.model.UserInfo)) {
            return false;
        }
        else {
            app.model.UserInfo that = (app.model.UserInfo)other;
            // valid is not compared; it is derived from the compared fields, so equal records
            // always agree on it.
            if (!Intrinsics.areEqual(this.uid, that.uid)) {
                return false;
            }
            else if (!Intrinsics.areEqual(this.callsign, that.callsign)) {
                return false;
            }
            else if (!Intrinsics.areEqual(this.color, that.color)) {
                return false;
            }
            else if (!Intrinsics.areEqual(this.role, that.role)) {
                return false;
            }
            else if (!Intrinsics.areEqual(this.type, that.type)) {
                return false;
            }
            else {
                return Intrinsics.areEqual(this.phoneNumber, that.phoneNumber);
            }
        }
    }
}
