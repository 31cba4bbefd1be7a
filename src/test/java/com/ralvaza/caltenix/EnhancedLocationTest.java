package com.ralvaza.caltenix;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.ralvaza.caltenix.main.MainActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIn;
import testing.AppFixture;

/**
 * Enhanced location: with the TAK link connected to an ATAK client, the fused provider's fixes go
 * to ATAK's external-GPS port on this device as CoT datagrams, while the setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedLocationTest {

    @Test
    public void sendsFixesToTheLocalPortWhileEnabled() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn();
             DatagramSocket gpsPort = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            // Only the CoT port is needed here.
            int port = TakLinkTest.freePorts()[0];
            AppFixture.preferences().edit().putString("selected_group", "alpha").putInt("server_port", port)
                    .putInt("b_enhanced_location_port", gpsPort.getLocalPort()).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            ServiceController<TAKConnectionService> service = Robolectric.buildService(TAKConnectionService.class,
                    AppFixture.nextStartedService(TAKConnectionService.class)).create().startCommand(0, 1);

            try (Socket atak = TakLinkTest.connect(port)) {
                atak.getOutputStream().write(TakLinkTest.PING.getBytes(StandardCharsets.UTF_8));
                // The ping's answer is read and discarded. It only shows the link is up.
                TakLinkTest.readEvent(atak);
                AppFixture.idleUntil(() -> "Connected to Alpha".equals(AppFixture.foregroundText(service.get())), 10000);
                LocationManager locations = (LocationManager) AppFixture.context().getSystemService(LocationManager.class);
                // simulateLocation reaches the app only once it listens on the GPS provider.
                AppFixture.idleUntil(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10000);
                shadowOf(locations).simulateLocation(fix(48.1374, 11.5755));
                String datagram = receive(gpsPort, 10000);
                assertTrue(datagram, datagram.contains("type='a-f-G-I-U-T'") && datagram.contains("lat='48.1374' lon='11.5755'"));

                AppFixture.preferences().edit().putBoolean("b_enhanced_location_enabled", false).commit();
                // This drains the datagrams sent before the setting took effect, until 1.5 s pass
                // with nothing.
                while (receive(gpsPort, 1500) != null) {
                    // the datagrams already on their way
                }
                shadowOf(locations).simulateLocation(fix(48.2374, 11.5755));
                // The new latitude sets this fix apart, and nothing must arrive for it.
                assertNull(receive(gpsPort, 3000));
            }
        }
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The next datagram's text, running the main looper while waiting, or null after the timeout. */
    private static String receive(DatagramSocket socket, long timeoutMs) throws Exception {
        // A datagram longer than 8192 bytes would be cut to fit the buffer.
        DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
        // The short timeout brings the loop back to the main looper every 50 ms. A blocking
        // receive would stall the app's own work on that looper.
        socket.setSoTimeout(50);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppFixture.idleUntil(() -> true, 0);
            try {
                socket.receive(packet);
                return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return null;
    }
}
