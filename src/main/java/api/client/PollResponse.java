package api.client;

/**
 * The token endpoint's answer once a device code has been approved.
 */
public class PollResponse {
    private final String refreshToken;
    private final String accessToken;
    private final String tokenType;
    private final long expiresIn;
    private final String scope;
    private final String quadaniaStatus;

    /**
     * Values are stored as received; expiresIn is the access token's lifetime in seconds, as OAuth
     * 2.0 defines it.
     */
    public PollResponse(final String refreshToken, final String accessToken, final String tokenType,
                        final long expiresIn, final String scope, final String quadaniaStatus) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.scope = scope;
        this.quadaniaStatus = quadaniaStatus;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getQuadaniaStatus() {
        return quadaniaStatus;
    }

}
