/*
 * Result of a device code request, filled by DeviceAuthApi from the JSON reply. All fields are
 * final except the public verificationUriComplete.
 */
package api.client;

import javax.annotation.Nullable;

public class DeviceCodeResponse {
    private final String deviceCode;
    private final String userCode;
    private final String verificationUri;
    /**
     * Taken from expires_in as sent by the server, with no unit conversion applied.
     */
    private final long expiresIn;
    /**
     * Polling interval from the reply, or 5 when the server omits it.
     */
    private final int interval;
    /**
     * Null when the reply had no verification_uri_complete; public and mutable, unlike the other
     * fields.
     */
    @Nullable public String verificationUriComplete;

    public DeviceCodeResponse(final String deviceCode, final String userCode,
                              final String verificationUri,
                              @Nullable final String verificationUriComplete, final long expiresIn,
                              final int interval) {
        this.deviceCode = deviceCode;
        this.userCode = userCode;
        this.verificationUri = verificationUri;
        this.verificationUriComplete = verificationUriComplete;
        this.expiresIn = expiresIn;
        this.interval = interval;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public int getInterval() {
        return interval;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

}
