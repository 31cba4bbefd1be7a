package api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import app.model2.BeaconId;

/**
 * Flyaway kit discovery: SSDP announcements received on 239.255.255.250:1900 by
 * MulticastDiscovery and read by DiscoveryParser.
 */
public class MulticastDiscoveryTest {
    /**
     * Only announcements of this device type are kept; the one for another device type below gives
     * no beacon.
     */
    private static final String URN = "urn:example-com:device:FenveRio:SA_SERVER";

    /** The ids of this run, so announcements of other programs on the machine are left out. */
    private final String prefix = "test-" + UUID.randomUUID() + "-";

    @Test
    public void announcementsBecomeBeaconsOnlyWhenNewOrMoved() throws Exception {
        MulticastDiscovery discovery = new MulticastDiscovery();
        List<BeaconId> heard = new CopyOnWriteArrayList<>();
        discovery.addListener(new SocketListener() {
            @Override
            public void onOpen(MulticastDiscovery webSocket) {
            }

            @Override
            public void onClosing(MulticastDiscovery webSocket) {
            }

            @Override
            public void onMessage(MulticastDiscovery webSocket, BeaconId id) {
                if (id.getUuid().startsWith(prefix)) {
                    heard.add(id);
                }
            }
        });
        discovery.start();
        try {
            // Expected: the same uuid and location again gives nothing, and a new location gives a
            // new beacon. Another device type or a missing LOCATION gives nothing. So a at 8443, a
            // at 9443 and d, in that order.
            send(notify("USN: uuid:" + prefix + "a::" + URN, "LOCATION: http://127.0.0.1:8443/"));
            send(notify("USN: uuid:" + prefix + "a::" + URN, "LOCATION: http://127.0.0.1:8443/"));
            send(notify("USN: uuid:" + prefix + "a::" + URN, "LOCATION: http://127.0.0.1:9443/"));
            send(notify("USN: uuid:" + prefix + "b::urn:example-com:device:Other:SA_SERVER",
                    "LOCATION: http://127.0.0.1:8443/"));
            send(notify("USN: uuid:" + prefix + "c::" + URN));
            send(notify("USN: uuid:" + prefix + "d::" + URN, "LOCATION: http://127.0.0.1:7443/"));
            // The datagrams are read in order on one thread, so the last one arriving means all were read.
            long end = System.currentTimeMillis() + 10000;
            while (heard.size() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            discovery.stop();
        }

        assertEquals(Arrays.asList(
                new BeaconId(prefix + "a", "http://127.0.0.1:8443/"),
                new BeaconId(prefix + "a", "http://127.0.0.1:9443/"),
                new BeaconId(prefix + "d", "http://127.0.0.1:7443/")), heard);
        Set<BeaconId> kits = new HashSet<>();
        for (BeaconId kit : discovery.getKits()) {
            if (kit.getUuid().startsWith(prefix)) {
                kits.add(kit);
            }
        }
        // The kit list holds one entry per uuid with its latest location, so a at 9443 replaces a
        // at 8443.
        assertEquals(new HashSet<>(Arrays.asList(heard.get(1), heard.get(2))), kits);
    }

    @Test
    public void parserReadsSearchRepliesAndNeedsTheKitUuid() {
        // The parser accepts a space before the colon, none after it, and bare "\n" line ends.
        assertEquals(new BeaconId("k1", "http://10.0.0.5:8080/"), DiscoveryParser.parse(
                "HTTP/1.1 200 OK\nST: " + URN + "\nUSN : uuid:k1::" + URN + "\nLOCATION:http://10.0.0.5:8080/\n"));
        // A USN without "uuid:" has no kit uuid, so there is no beacon.
        assertNull(DiscoveryParser.parse("HTTP/1.1 200 OK\nUSN: " + URN + "\nLOCATION: http://10.0.0.5:8080/\n"));
    }

    private static String notify(String... headers) {
        StringBuilder text = new StringBuilder("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNTS: ssdp:alive\r\n");
        for (String header : headers) {
            text.append(header).append("\r\n");
        }
        // The empty line ends the headers.
        return text.append("\r\n").toString();
    }

    private static void send(String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try (MulticastSocket socket = new MulticastSocket()) {
            // A TTL of 1 keeps the datagram on the local network; loopback lets the listener on
            // this machine receive it.
            socket.setTimeToLive(1);
            socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("239.255.255.250"), 1900));
        }
    }
}
