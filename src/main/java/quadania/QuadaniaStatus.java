/*
 * Lists the device statuses along with the raw strings they are compared against. The companion's
 * check decides which of those strings still block the device.
 */
package quadania;

public enum QuadaniaStatus {
    /**
     * The only value that isQuadaniaStatus rejects. The view model stores it in preferences when
     * the device is approved.
     */
    NOT_QUADANIA("not_quadania"),
    ACTIVATION_REQUIRED("activation_required_quadania"),
    OVER_PLAN_USER_DEVICES("over_plan_user_devices_quadania"),
    ADMIN_APPROVAL_REQUIRED("admin_approval_required_quadania"),
    OVER_PLAN_CONCURRENT_CONNECTIONS("over_plan_concurrent_connections_quadania");

    public static final Companion companion = new Companion();
    private final String value;

    private QuadaniaStatus(String value) {
        this.value = value;
    }

    /**
     * Returns the raw string that status streams carry and that updateStatus compares against.
     */
    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only the four non-NOT_QUADANIA values count as quadania. Null, empty or unknown
         * strings return false, so callers must handle the empty case themselves.
         */
        public final boolean isQuadaniaStatus(String statusString) {
            return QuadaniaStatus.ACTIVATION_REQUIRED.getValue().equals(statusString) || QuadaniaStatus.OVER_PLAN_CONCURRENT_CONNECTIONS.getValue().equals(statusString) || QuadaniaStatus.OVER_PLAN_USER_DEVICES.getValue().equals(statusString) || QuadaniaStatus.ADMIN_APPROVAL_REQUIRED.getValue().equals(statusString);
        }
    }
}
