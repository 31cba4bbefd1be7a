/*
 * Three sign-in methods, plus a lookup from an exact constant name to its value. The static
 * fromName hands the work to the shared Companion instance, which does the search.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum AuthMethod {
    EMAIL_PASSWORD,
    DEVICE_AUTHORIZATION,
    QR_CODE;

    public static final Companion Companion = new Companion(null);

    /**
     * The enum value with this name, or null.
     */
    public static AuthMethod fromName(String name) {
        return Companion.fromName(name);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AuthMethod fromName(String name) {
            // A null name is rejected here, before the scan starts.
            Intrinsics.checkNotNullParameter(name, "name");
            AuthMethod[] entries = AuthMethod.values();
            int length = entries.length;
            int i = 0;

            // Linear scan over values() with exact, case-sensitive matching, so "qr_code" does not
            // find QR_CODE; a name that matches nothing falls through to null.
            while (i < length) {
                if (Intrinsics.areEqual(entries[i].name(), name)) {
                    return entries[i];
                }
                ++i;
            }
            return null;
        }
    }
}
