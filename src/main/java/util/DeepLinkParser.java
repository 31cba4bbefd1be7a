package util;

import android.net.Uri;

import java.util.List;

import app.model.QrCode;

/**
 * Reads the QR sign-in link {@code https://<organization>.caltenix.example/qr/<eventId>}, the link
 * MainActivity's intent filter accepts (scheme https, host *.caltenix.example, path prefix /qr).
 */
public final class DeepLinkParser {
    private static final String HOST_SUFFIX = ".caltenix.example";
    private static final String QR_PATH = "qr";

    private DeepLinkParser() {
    }

    /**
     * True for an https link on an organization's host whose path is /qr/ followed by the event
     * id.
     */
    public static boolean isQrLink(String link) {
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();
        // The scheme comparison is case-sensitive; the length check rejects the bare suffix,
        // leaving at least one character of organization.
        return "https".equals(uri.getScheme())
                && host != null
                && host.endsWith(HOST_SUFFIX)
                && host.length() > HOST_SUFFIX.length()
                && segments.size() == 2
                && QR_PATH.equals(segments.get(0));
    }

    /**
     * Splits a link accepted by isQrLink into the organization (the host's first part), the host
     * and the event id.
     */
    public static QrCode parse(String link) {
        Uri uri = Uri.parse(link);
        String host = uri.getHost();
        // Keeps everything before the suffix: "a.b.caltenix.example" gives "a.b". Requires a link
        // that passed isQrLink, or the host or second segment may be missing.
        String subdomain = host.substring(0, host.length() - HOST_SUFFIX.length());
        String eventId = uri.getPathSegments().get(1);
        return new QrCode(subdomain, host, eventId);
    }
}
