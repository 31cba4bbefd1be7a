/*
 * Stand-in for everything on the far side of the app's network calls: starts the back-end server for
 * the organization "acme" (HTTP + WebSocket, http://127.0.0.1:<port>/acme/), the server of flyaway kit
 * kit-0001 (http://127.0.0.1:<kitPort>/) and that kit's SSDP announcer. Tests start it in-process with
 * new StandIn(port, kitPort).start() and use the control methods below; main() is the README run.
 * Settings (system properties): stub.port (18080), stub.kitPort (18081), stub.clientKey
 * ("caltenix-android-key", the Basic key of the password grant), stub.clientId ("caltenix-android",
 * the device-authorization client_id). Port 0 picks a free port.
 */
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

public final class StandIn implements Closeable {
    final Directory dir = new Directory(System.getProperty("stub.clientKey", "caltenix-android-key"),
            System.getProperty("stub.clientId", "caltenix-android"));
    final Rooms rooms = new Rooms();
    private final MockWebServer orgServer = new MockWebServer();
    private final MockWebServer kitServer = new MockWebServer();
    private final int wantedPort;
    private final int wantedKitPort;

    public StandIn(int port, int kitPort) {
        this.wantedPort = port;
        this.wantedKitPort = kitPort;
    }

    public static void main(String[] args) throws Exception {
        StandIn standIn = new StandIn(Integer.getInteger("stub.port", 18080), Integer.getInteger("stub.kitPort", 18081))
                .start();
        standIn.announce();
        System.out.println("Back-end stand-in:  " + standIn.baseUrl() + "   (URL format " + standIn.urlFormat() + ")");
        System.out.println("Kit server:         " + standIn.kitUrl() + "   (announced as " + standIn.kitUid() + ")");
        System.out.println("Control:            http://127.0.0.1:" + standIn.port() + "/_control/{otp,device,device/approve,quadania,rooms,announce}");
        for (Directory.User u : standIn.dir.users.values()) {
            System.out.println("User:               " + u.email + " / " + u.password + (u.otp ? "  (one-time code)" : "")
                    + "  " + u.quadaniaStatus);
        }
        System.out.println("Stop with Ctrl+C.");
        Thread.currentThread().join();
    }

    public StandIn start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        orgServer.setDispatcher(new Backend(this, null));
        kitServer.setDispatcher(new Backend(this, dir.kits.get(0)));
        orgServer.start(loopback, wantedPort);
        kitServer.start(loopback, wantedKitPort);
        return this;
    }

    @Override
    public void close() throws IOException {
        orgServer.shutdown();
        kitServer.shutdown();
    }

    public int port() {
        return orgServer.getPort();
    }

    public int kitPort() {
        return kitServer.getPort();
    }

    /** The app's base URL: http://127.0.0.1:<port>/acme/ */
    public String baseUrl() {
        return String.format(urlFormat(), Directory.ORG);
    }

    /** The URL-format setting for the app: http://127.0.0.1:<port>/%s/ */
    public String urlFormat() {
        return "http://127.0.0.1:" + port() + "/%s/";
    }

    /** The kit's base URL, as announced in LOCATION: http://127.0.0.1:<kitPort>/ */
    public String kitUrl() {
        return "http://127.0.0.1:" + kitPort() + "/";
    }

    public String kitUid() {
        return dir.kits.get(0).uid;
    }

    /** Sends the kit's SSDP NOTIFY five times, two seconds apart, on a background thread. */
    public void announce() {
        Thread thread = new Thread(new KitAnnouncer(kitUid(), kitUrl(), 5, 2000), "kit announcer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Approves a pending device code (with or without its dash) for the user with that e-mail. */
    public boolean approveDevice(String userCode, String email) {
        Directory.DeviceGrant grant = dir.grantByUserCode(userCode);
        Directory.User user = dir.user(email);
        if (grant == null || user == null) {
            return false;
        }
        grant.approvedFor = user;
        return true;
    }

    /** Ends a pending device code as if its time had run out: its next poll answers invalid_grant. */
    public boolean expireDevice(String userCode) {
        Directory.DeviceGrant grant = dir.grantByUserCode(userCode);
        return grant != null && dir.deviceCodes.remove(grant.deviceCode) != null;
    }

    /** The scope the app sent with that pending device code, or null. */
    public String deviceScope(String userCode) {
        Directory.DeviceGrant grant = dir.grantByUserCode(userCode);
        return grant == null ? null : grant.scope;
    }

    /** How many tokens the stand-in has issued to the user with that e-mail (sign-ins and refreshes). */
    public int tokensIssued(String email) {
        Directory.User user = dir.user(email);
        int count = 0;
        for (Object principal : dir.tokens.values()) {
            if (principal == user) {
                count++;
            }
        }
        return count;
    }

    /** The user codes of device codes not yet approved, expired or used. */
    public List<String> pendingUserCodes() {
        List<String> codes = new ArrayList<>();
        for (Directory.DeviceGrant grant : dir.deviceCodes.values()) {
            if (grant.approvedFor == null && grant.expiresAt > System.currentTimeMillis()) {
                codes.add(grant.userCode);
            }
        }
        return codes;
    }

    /** The one-time code of that user's pending sign-in, or null. */
    public String otpCode(String email) {
        Directory.User user = dir.user(email);
        for (Directory.Pending pending : dir.otps.values()) {
            if (pending.user == user) {
                return pending.code;
            }
        }
        return null;
    }

    /** Sets the quadania_status that sign-in and refresh/token answer for that user. */
    public boolean setQuadaniaStatus(String email, String status) {
        Directory.User user = dir.user(email);
        if (user == null || status == null) {
            return false;
        }
        user.quadaniaStatus = status;
        return true;
    }

    /** The CoT text frames the WebSocket room of that group (its flow_tag) has received, in order. */
    public List<String> roomFrames(String group) {
        return rooms.received(group);
    }

    /** Number of WebSocket clients now in the room of that group (its flow_tag). */
    public int roomClients(String group) {
        return rooms.clients(group);
    }

    /** Every room that received frames: flow_tag -> {"clients": n, "frames": [...]}. */
    public Map<String, Object> rooms() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : rooms.received().entrySet()) {
            all.put(e.getKey(), Backend.map("clients", rooms.clients(e.getKey()), "frames", e.getValue()));
        }
        return all;
    }
}
