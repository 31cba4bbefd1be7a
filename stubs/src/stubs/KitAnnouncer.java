/*
 * Stand-in for a flyaway kit's SSDP presence beacon: sends the NOTIFY text that the app's
 * api.client.MulticastDiscovery / DiscoveryParser accept (USN uuid:<kit uid>::urn:example-com:device:
 * FenveRio:SA_SERVER, LOCATION of the kit server) to 239.255.255.250:1900 a few times, then stops.
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

final class KitAnnouncer implements Runnable {
    static final String GROUP = "239.255.255.250";
    static final int PORT = 1900;

    private final String kitUid;
    private final String location;
    private final int times;
    private final long periodMillis;

    KitAnnouncer(String kitUid, String location, int times, long periodMillis) {
        this.kitUid = kitUid;
        this.location = location;
        this.times = times;
        this.periodMillis = periodMillis;
    }

    static String notify(String kitUid, String location) {
        // Unlike UPnP, which requires CACHE-CONTROL and SERVER headers in an ssdp:alive, this
        // NOTIFY leaves them out.
        return "NOTIFY * HTTP/1.1\r\n"
                + "HOST: " + GROUP + ":" + PORT + "\r\n"
                + "NT: urn:example-com:device:FenveRio:SA_SERVER\r\n"
                + "NTS: ssdp:alive\r\n"
                + "USN: uuid:" + kitUid + "::urn:example-com:device:FenveRio:SA_SERVER\r\n"
                + "LOCATION: " + location + "\r\n"
                + "\r\n";
    }

    @Override
    public void run() {
        byte[] text = notify(kitUid, location).getBytes(StandardCharsets.UTF_8);
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.setTimeToLive(1);
            socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
            // the same interface the app's MulticastDiscovery listens on: the first with a site-local address
            for (NetworkInterface inet : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (Collections.list(inet.getInetAddresses()).stream().anyMatch(a -> a.isSiteLocalAddress()
                        && !a.isLoopbackAddress() && !a.isLinkLocalAddress() && !a.isMulticastAddress())) {
                    socket.setNetworkInterface(inet);
                    break;
                }
            }
            DatagramPacket packet = new DatagramPacket(text, text.length, InetAddress.getByName(GROUP), PORT);
            for (int i = 0; i < times; i++) {
                socket.send(packet);
                Thread.sleep(periodMillis);
            }
        } catch (IOException e) {
            System.err.println("kit announcer: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
