package app.socketserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;
import testing.AppFixture;

/**
 * The local Marti proxy for ATAK: StreamingServer hands each request to a
 * BundleHandler, which forwards it to the stand-in back-end with the account's token.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingServerTest {
    /**
     * The answers are compared byte for byte, so the space after "OK" before the line break must
     * stay.
     */
    private static final String OK = "HTTP/1.1 200 OK \r\n\r\n";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The server runs on this pool and is also handed it, so shutdownNow in stopProxy interrupts
     * whatever is still running there.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private StandIn standIn;
    private String token;
    private StreamingServer server;
    private int port;

    @Before
    public void startProxy() throws Exception {
        standIn = AppFixture.startStandIn();
        AppFixture.signIn(standIn, "alice@acme.test", "alice-pass");
        token = AppFixture.preferences().getString("tc_refresh_token", "");
        // Port 0 lets the system pick a free port. The real port is read once the server socket
        // exists.
        server = new StreamingServer(0, executor, storage.getRoot().getPath(), standIn.baseUrl(), token);
        executor.execute(server);
        // The server binds on a pool thread, so its socket stays null until then. This waits up to
        // 5 s.
        AppFixture.idleUntil(() -> server.getServerSocket() != null, 5000);
        port = server.getServerSocket().getLocalPort();
    }

    @After
    public void stopProxy() throws Exception {
        server.cancel();
        executor.shutdownNow();
        standIn.close();
    }

    @Test
    public void uploadsQueriesAndDownloadsAPackageAndProxiesMissionCalls() throws Exception {
        byte[] data = "PK mission package bytes".getBytes(StandardCharsets.UTF_8);
        String hash = sha256(data);
        assertEquals(OK + "http://127.0.0.1:8080/api/v1/fileshares/" + hash, text(upload(hash, "Drop", data)));
        // The upload's temporary copy in the storage folder is deleted once it has been forwarded.
        assertEquals("the upload's copy is removed", 0, storage.getRoot().list().length);

        assertEquals(OK + "http://127.0.0.1:8080/api/v1/fileshares/" + hash,
                text(exchange(head("GET /Marti/sync/missionquery?hash=" + hash))));
        String download = text(exchange(head("GET /Marti/sync/content?hash=" + hash)));
        assertTrue(download, download.startsWith("HTTP/1.1 200 OK \r\n"));
        assertTrue(download, download.contains("Transfer-Encoding: chunked\r\n"));
        // The 24 bytes arrive as one chunk of length 0x18, "18", followed by the closing
        // zero-length chunk.
        assertEquals(Integer.toHexString(data.length) + "\r\n" + text(data) + "\r\n0\r\n\r\n",
                download.substring(download.indexOf("\r\n\r\n") + 4));

        // A new mission comes back as 201 with the account's token for ATAK to use.
        JSONObject put = body(exchange(head("PUT /Marti/api/missions/demo?creatorUid=ANDROID-1&tool=public")), "201");
        JSONObject mission = put.getJSONArray("data").getJSONObject(0);
        assertEquals("demo", mission.getString("name"));
        assertEquals(token, mission.getString("token"));
        JSONArray missions = body(exchange(head("GET /Marti/api/missions")), "200").getJSONArray("data");
        // Earlier missions may already be listed, so only the last entry is checked.
        assertEquals("demo", missions.getJSONObject(missions.length() - 1).getString("name"));

        // An unknown route, a request that cannot be read, and any request once no token is set
        // are closed without an answer.
        assertEquals("", text(exchange(head("GET /Marti/api/unknown"))));
        // A request line without an HTTP version cannot be read.
        assertEquals("", text(exchange("GET /Marti/api/missions\r\n\r\n".getBytes(StandardCharsets.UTF_8))));
        // With no token the proxy has nothing to forward with, so it closes each request
        // unanswered.
        server.setRefreshToken(null);
        assertEquals("", text(exchange(head("GET /Marti/api/missions"))));
    }

    @Test
    public void answersAnExistingPackageATakenNameAndARefusedUpload() throws Exception {
        byte[] data = "PK first".getBytes(StandardCharsets.UTF_8);
        String hash = sha256(data);
        assertEquals(OK + "http://127.0.0.1:8080/api/v1/fileshares/" + hash, text(upload(hash, "First.zip", data)));
        // The same package again is not uploaded: its existing address is the answer.
        assertEquals(OK + "http://127.0.0.1:8080/api/v1/fileshares/" + hash, text(upload(hash, "Other", data)));

        byte[] other = "PK second".getBytes(StandardCharsets.UTF_8);
        // Different bytes under the name "First" are refused, because "First.zip" already holds
        // that name.
        assertEquals("HTTP/1.1 422 Name Exists \r\n\r\n", text(upload(sha256(other), "First", other)));
        // The back-end refuses a hash that does not match the bytes (400).
        assertEquals("HTTP/1.1 400 Other \r\n\r\n", text(upload(hash.replace(hash.charAt(0), 'x'), "Second", other)));
        // A refused upload also leaves no copy behind.
        assertEquals(0, storage.getRoot().list().length);
    }

    @Test
    public void forwardsBodiesAsSentAndPassesOnARefusedDownload() throws Exception {
        // A body that reaches the proxy in two parts is forwarded whole.
        String feed = "<feed><uid>cam-1</uid><address>rtsp://10.0.0.5/live</address></feed>";
        byte[] xml = ("<videoConnections>" + feed + "</videoConnections>").getBytes(StandardCharsets.UTF_8);
        byte[] post = ("POST /Marti/vcm HTTP/1.1\r\nContent-Type: application/xml\r\nContent-Length: " + xml.length
                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        // Content-Length covers the whole XML. The proxy must wait for the last bytes, which
        // arrive 300 ms after the first 20.
        assertEquals(OK, text(exchange(concat(post, Arrays.copyOf(xml, 20)), Arrays.copyOfRange(xml, 20, xml.length))));
        String sources = text(exchange(head("GET /Marti/vcm")));
        assertEquals("<videoConnections>" + feed + "</videoConnections>", sources.substring(sources.indexOf("\r\n\r\n") + 4));

        // Mission contents of a binary type sent without a length are forwarded as an empty body.
        body(exchange(head("PUT /Marti/api/missions/demo?creatorUid=ANDROID-1")), "201");
        String contents = text(exchange(("PUT /Marti/api/missions/demo/contents HTTP/1.1\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8)));
        assertTrue(contents, contents.startsWith("HTTP/1.1 200 "));

        // A download the back-end refuses is answered with its status, not as a file.
        String download = text(exchange(head("GET /Marti/sync/content?hash=" + sha256(xml))));
        // This hash was never uploaded.
        assertTrue(download, download.startsWith("HTTP/1.1 404 "));
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private byte[] upload(String hash, String filename, byte[] data) throws Exception {
        // The same boundary must appear in the Content-Type header and around the part.
        String boundary = "atakboundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"assetfile\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/x-zip-compressed\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // Content-Length counts only the multipart body, so the body is built first to know its
        // size.
        request.write(("POST /Marti/sync/missionupload?hash=" + hash + "&filename=" + filename + " HTTP/1.1\r\n"
                + "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
                + "Content-Length: " + body.size() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeTo(request);
        return exchange(request.toByteArray());
    }

    private static byte[] head(String requestLine) {
        // The blank line ends the headers. These requests have no body.
        return (requestLine + " HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Sends one request, in the given parts a moment apart, and reads the answer until the proxy
     * closes the connection.
     */
    private byte[] exchange(byte[]... request) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // If the proxy never closes, the test fails after 20 s instead of hanging.
            socket.setSoTimeout(20000);
            OutputStream out = socket.getOutputStream();
            for (int i = 0; i < request.length; i++) {
                if (i > 0) {
                    // The pause gives the proxy time to read the first part before the next one
                    // arrives.
                    Thread.sleep(300);
                }
                out.write(request[i]);
                out.flush();
            }
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // This reads until the proxy closes the stream. An empty answer means it closed
            // without replying.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                answer.write(buffer, 0, n);
            }
            return answer.toByteArray();
        }
    }

    private static JSONObject body(byte[] answer, String status) throws Exception {
        String text = text(answer);
        assertTrue(text, text.startsWith("HTTP/1.1 " + status + " "));
        assertTrue(text, text.contains("Content-Type: application/json\r\n"));
        // The JSON starts after the first blank line. The +4 skips its "\r\n\r\n".
        return new JSONObject(text.substring(text.indexOf("\r\n\r\n") + 4));
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            // %02x keeps leading zeros and prints a negative byte unsigned, so -1 becomes "ff" and
            // every hash is 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
