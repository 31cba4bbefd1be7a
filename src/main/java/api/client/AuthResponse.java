package api.client;

import javax.annotation.Nullable;

/**
 * Models an authentication response JSON body which could contain
 * optional multi-factor authentication instructions.
 */
public final class AuthResponse extends ResultMessage {
    /**
     * A parsed authentication reply. The message passed to the parent class is the refresh token
     * and may be null.
     */
    private final boolean requiresOtp; // 2FA enabled

    @Nullable
    private String otpCodeUrl; // URL where the code will be sent

    @Nullable
    private String quadaniaStatus;

    public AuthResponse(
            @Nullable String refreshToken, boolean requiresOtp,
            @Nullable String otpCodeUrl, @Nullable String quadaniaStatus) {
        super(refreshToken);

        this.requiresOtp = requiresOtp;
        this.otpCodeUrl = otpCodeUrl;
        this.quadaniaStatus = quadaniaStatus;
    }

    /**
     * Get URL the OTP code will be sent to.
     *
     * @return OTP code URL or null
     */
    @Nullable
    public String getOtpCodeUrl() {
        return otpCodeUrl;
    }

    /**
     * Get quadania status if any.
     *
     * @return Current quadania status or null
     */
    @Nullable
    public String getQuadaniaStatus() {
        return quadaniaStatus;
    }

    /**
     * Checks if the response requires 2FA.
     *
     * @return True if 2FA is required, false otherwise
     */
    public boolean requiresOtp() {
        return requiresOtp;
    }

    // The names LoginViewModel uses for the members above.

    /**
     * The refresh token of the reply, or null.
     */
    @Nullable
    public String getRefreshToken() {
        return getMessage();
    }

    public boolean isOtpRequired() {
        return requiresOtp();
    }

    @Nullable
    public String getOtpCallbackUrl() {
        return getOtpCodeUrl();
    }

    /**
     * The refresh token a flyaway kit answers a join with.
     */
    @Nullable
    public String getAccessToken() {
        return getMessage();
    }
}
