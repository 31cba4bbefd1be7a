/*
 * Immutable value pairing a label shown to the user with a cotType string; two instances are equal
 * only when both strings match, and hashCode combines the same two fields, so equal instances hash
 * alike.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class TeamBeaconDisplayType {

    @NonNull
    private final String displayText;
    @NonNull
    private final String cotType;

    /**
     * Both arguments are checked for null up front, which lets equals and hashCode use the fields
     * without null guards.
     */
    public TeamBeaconDisplayType(@NonNull String displayText, @NonNull String cotType) {
        Intrinsics.checkNotNullParameter(displayText, "displayText");
        Intrinsics.checkNotNullParameter(cotType, "cotType");
        this.displayText = displayText;
        this.cotType = cotType;
    }
    @NonNull
    public String getCotType() {
        return cotType;
    }

    @NonNull
    public String getDisplayText() {
        return displayText;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TeamBeaconDisplayType)) return false;
        TeamBeaconDisplayType other = ((TeamBeaconDisplayType) obj);
        if (!Intrinsics.areEqual(displayText, other.displayText)) {
            return false;
        }

        if (!Intrinsics.areEqual(cotType, other.cotType)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = displayText.hashCode();
        // Standard 31-multiplier mix: the hash of displayText times 31 plus the hash of cotType,
        // with int overflow wrapping silently.
        hash = hash * 31 + cotType.hashCode();
        return hash;
    }

    @NonNull
    public String toString() {
        return "TeamBeaconDisplayType(displayText=" + this.displayText + ", cotType=" + this.cotType + ")";
    }
}
