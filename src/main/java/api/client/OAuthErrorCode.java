package api.client;

/**
 * The device-grant error codes of RFC 8628 that the token endpoint answers with.
 */
public enum OAuthErrorCode {
    AUTHORIZATION_PENDING("authorization_pending"),
    SLOW_DOWN("slow_down"),
    INVALID_GRANT("invalid_grant");

    private final String code;

    /**
     * The code must match the string the endpoint sends exactly.
     */
    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
