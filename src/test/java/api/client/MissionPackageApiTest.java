package api.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mission package calls: the upload body of the quick picture and the content list
 * of team content.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionPackageApiTest {

    @Test
    public void theUploadBodyWritesTheWholeFile() throws Exception {
        File file = File.createTempFile("package", ".zip");
        file.deleteOnExit();
        // 20000 zero bytes, so the size check counts every byte of the file.
        Files.write(file.toPath(), new byte[20000]);
        Buffer sink = new Buffer();
        // The three null arguments must still let the body write.
        new FileUploadBody(file, null, null, null).writeTo(sink);
        assertEquals(20000, sink.size());
    }

    @Test
    public void aSubmissionTimeFractionIsADecimalFraction() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"results\":[{\"Name\":\"map.zip\",\"Size\":30,"
                    + "\"CreatorUid\":\"ANDROID-1\",\"SubmissionUser\":\"alice\",\"UID\":\"u-1\","
                    + "\"MimeType\":\"application/zip\",\"SubmissionDateTime\":\"2024-01-01T12:00:00.5Z\"}]}"));
            server.start();
            ApiClient client = new ApiClient(ServerConfig.createWithToken(server.url("/").toString(), "key", "token", false));
            List<ContentItem> items = client.listMissionPackages();
            // ".5" is read as half a second: 500 ms past the second, not 5.
            assertEquals(500, items.get(0).getSubmissionTime().getTime() % 1000);
        }
    }
}
