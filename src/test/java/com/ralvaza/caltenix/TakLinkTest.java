package com.ralvaza.caltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import app.caltenix.CalteNixLink;

import com.ralvaza.caltenix.main.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The TAK link started as MainActivity starts it: a plain TCP client stands in for ATAK
 * on the CoT port, and a second WebSocket client of group Alpha for a team mate.
 */
@RunWith(RobolectricTestRunner.class)
public class TakLinkTest {
    static final String PING = "<?xml version=\"1.0\"?><event version=\"2.0\" uid=\"atak-1-ping\" type=\"t-x-c-t\""
            + " time=\"2024-01-01T00:00:00.000Z\" start=\"2024-01-01T00:00:00.000Z\" stale=\"2024-01-01T00:00:20.000Z\""
            + " how=\"h-g-i-g-o\"><point lat=\"0\" lon=\"0\" hae=\"0\" ce=\"9999999\" le=\"9999999\"/><detail/></event>";

    @Test
    public void bridgesAnAtakClientAndTheGroupBothWaysFollowsThePortAndStops() throws Exception {
        try (StandIn standIn = AppFixture.startStandIn()) {
            AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
            // Both sockets are closed on return, so the link can bind the ports.
            int[] ports = freePorts();
            int port = ports[0];
            int newPort = ports[1];
            AppFixture.preferences().edit().putString("selected_group", "alpha").putInt("server_port", port).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            ServiceController<TAKConnectionService> service =
                    Robolectric.buildService(TAKConnectionService.class, AppFixture.nextStartedService(TAKConnectionService.class)).create().startCommand(0, 1);
            // The foreground notification's text shows the link's state.
            AppFixture.idleUntil(() -> "Waiting for ATAK".equals(AppFixture.foregroundText(service.get())), 20000);

            List<String> mate = new CopyOnWriteArrayList<>();
            // The team mate is already in the room before the client connects.
            WebSocket mateSocket = joinGroup(standIn, "alpha", mate);
            try (Socket atak = connect(port)) {
                // The client is let through once the group's stream is open, and pings are answered.
                atak.getOutputStream().write(PING.getBytes(StandardCharsets.UTF_8));
                assertTrue(readEvent(atak).contains("type='t-x-c-t-r'"));
                AppFixture.idleUntil(() -> "Connected to Alpha".equals(AppFixture.foregroundText(service.get())), 10000);

                String position = event("ANDROID-atak1", "Viper");
                // The mate gets exactly the event, so text outside an event is not forwarded.
                atak.getOutputStream().write(("keep-alive" + position).getBytes(StandardCharsets.UTF_8));
                AppFixture.idleUntil(() -> mate.contains(position), 10000);
                assertTrue(standIn.roomFrames("alpha").contains(position));
                // The client's identity is kept for the beacon.
                AppFixture.idleUntil(() -> "a-f-G-U-C".equals(AppFixture.preferences().getString("b_type", "")), 5000);
                assertEquals("ANDROID-atak1", AppFixture.preferences().getString("b_device_atak_id", ""));
                assertEquals("Viper", AppFixture.preferences().getString("b_atak_callsign", ""));
                // The colour is taken from the event's __group name.
                assertEquals("Cyan", AppFixture.preferences().getString("b_atak_color", ""));

                String matePosition = event("ANDROID-mate", "Hawk");
                mateSocket.send(matePosition);
                // The mate's frame reaches the client unchanged.
                assertEquals(matePosition, readEvent(atak));

                // A new port drops the client and serves the next one there.
                AppFixture.preferences().edit().putInt("server_port", newPort).commit();
                // -1 means the link has closed the client's connection.
                assertEquals(-1, atak.getInputStream().read());
                try (Socket again = connect(newPort)) {
                    again.getOutputStream().write(PING.getBytes(StandardCharsets.UTF_8));
                    assertTrue(readEvent(again).contains("type='t-x-c-t-r'"));
                    assertRefused(port);

                    CalteNixLink.stop(AppFixture.context());
                    // The stop request arrives as an intent to the service and is delivered here
                    // by hand.
                    service.withIntent(AppFixture.nextStartedService(TAKConnectionService.class)).startCommand(0, 2);
                    assertEquals(-1, again.getInputStream().read());
                }
            }
            assertRefused(newPort);
            assertFalse(CalteNixLink.isForegroundServiceRunning());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertFalse(AppFixture.preferences().getBoolean("caltenix_link_was_enabled", true));
            // Only the mate is left in the room, so the link's own socket has left it.
            AppFixture.idleUntil(() -> standIn.roomClients("alpha") == 1, 10000);
            // 1000 is the WebSocket code for a normal closure.
            mateSocket.close(1000, null);
        }
    }

    private static String event(String uid, String callsign) {
        return "<?xml version=\"1.0\"?><event version=\"2.0\" uid=\"" + uid + "\" type=\"a-f-G-U-C\""
                + " time=\"2024-01-01T00:00:00.000Z\" start=\"2024-01-01T00:00:00.000Z\" stale=\"2024-01-01T00:10:00.000Z\""
                + " how=\"h-e\"><point lat=\"1.5\" lon=\"2.5\" hae=\"10\" ce=\"9\" le=\"9\"/><detail><contact callsign=\""
                + callsign + "\"/><__group name=\"Cyan\" role=\"Team Member\"/></detail></event>";
    }

    /** Joins the group's WebSocket room the way the app does: an access token, then its end point. */
    private static WebSocket joinGroup(StandIn standIn, String group, List<String> frames) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String token = AppFixture.preferences().getString("tc_refresh_token", "");
        Request request = new Request.Builder().url(standIn.baseUrl() + "api/v1/access/token")
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"resource_key\":\"" + group + "\",\"resource_type\":\"TAKSERVER\"}")).build();
        JSONObject access;
        try (Response response = http.newCall(request).execute()) {
            access = new JSONObject(response.body().string());
        }
        // The count is taken first, so the wait below sees this socket join.
        int before = standIn.roomClients(group);
        WebSocket socket = http.newWebSocket(new Request.Builder().url(access.getString("end_point"))
                .header("Authorization", "Bearer " + access.getString("access_token")).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        frames.add(text);
                    }
                });
        AppFixture.idleUntil(() -> standIn.roomClients(group) > before, 10000);
        return socket;
    }

    /** Two ports free at this moment, for the link's CoT server before and after the change. */
    static int[] freePorts() throws IOException {
        // Both sockets are open at once, so the two ports always differ.
        try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(0)) {
            return new int[] {first.getLocalPort(), second.getLocalPort()};
        }
    }

    static Socket connect(int port) throws Exception {
        // The link binds its port asynchronously, so refused connects are retried for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                Socket socket = new Socket("127.0.0.1", port);
                socket.setSoTimeout(20000);
                return socket;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                // The looper is run between tries so the service can get to binding.
                AppFixture.idleUntil(() -> true, 100);
                Thread.sleep(100);
            }
        }
    }

    private static void assertRefused(int port) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            fail("port " + port + " still open");
        } catch (ConnectException expected) {
        }
    }

    /** Reads from the CoT port until one whole event has arrived. */
    static String readEvent(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[4096];
        // TCP can split an event across reads, so reading goes on until a closing tag arrives.
        // Bytes after it are returned as well.
        while (!text.toString().contains("</event>")) {
            int n = in.read(buffer);
            if (n < 0) {
                // If the stream ends before a whole event arrives, the test fails with what was
                // read.
                fail("closed after: " + text);
            }
            text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        return text.toString();
    }
}
