package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.QrCode;

/**
 * The QR sign-in link: https://<organization>.caltenix.example/qr/<eventId>.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {

    @Test
    public void readsTheOrganizationAndEventOfAQrLink() {
        assertTrue(DeepLinkParser.isQrLink("https://acme.caltenix.example/qr/field-day"));
        QrCode code = DeepLinkParser.parse("https://acme.caltenix.example/qr/field-day");
        assertEquals("acme", code.getSubdomain());
        assertEquals("field-day", code.getEventId());

        // MainActivity passes "null" when it was started without a link.
        assertFalse(DeepLinkParser.isQrLink("null"));
        assertFalse(DeepLinkParser.isQrLink("http://acme.caltenix.example/qr/field-day"));
        assertFalse(DeepLinkParser.isQrLink("https://caltenix.example/qr/field-day"));
        assertFalse(DeepLinkParser.isQrLink("https://acme.example.com/qr/field-day"));
        assertFalse(DeepLinkParser.isQrLink("https://acme.caltenix.example/qr"));
        assertFalse(DeepLinkParser.isQrLink("https://acme.caltenix.example/join/field-day"));
        assertFalse(DeepLinkParser.isQrLink("https://acme.caltenix.example/qr/field-day/extra"));
    }
}
