/*
 * Implements a trust manager whose client and server checks return without throwing, so every
 * certificate chain passes, and which reports an empty list of accepted issuers.
 */
package api.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An {@link X509TrustManager} that allows all certificates.
 */
final class TrustAllManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(final X509Certificate[] cert,
            final String type) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] cert,
            final String type) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[] {};
    }

}
