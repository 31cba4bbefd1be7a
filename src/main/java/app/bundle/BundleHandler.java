/*
 * Serves one HTTP exchange per accepted socket, translating "/Marti/..." requests into calls on a
 * REST API rooted at baseUrl. run() parses the request head and dispatches by method to routers
 * that match path prefixes in a fixed order. Each handler rewrites the path and query, reads any
 * body still in the socket stream, and calls upstream through the shared OkHttpClient. Most
 * replies go through buildRequest and sendResponse, which write a raw HTTP/1.1 response onto the
 * socket. Downloads are relayed chunked by streamDownload, uploads are staged under
 * storageDirectory first, and run() closes the socket afterwards.
 */
package app.bundle;

import android.net.Uri;

import app.exception.ParseFailure;
import app.model.HeaderReader;
import app.model.HttpRequest;
import app.session.PutFeedSerializer;
import app.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import lombok.SneakyThrows;

/**
 * Instance fields are all final and set once in the constructor, so per-request data lives only in
 * locals passed between handler methods; the one mutable piece of state is the static file hash
 * below.
 */
public final class BundleHandler extends ClientHandler
{
    /**
     * Shared client for every upstream call; each call uses execute(), so the handler blocks until
     * upstream answers.
     */
    private final OkHttpClient tcConn;
    private final String baseUrl;
    /**
     * Root for staged upload files; prepareFile refuses any name whose canonical path lands
     * outside it.
     */
    private final String storageDirectory;
    /**
     * Sent as a Bearer Authorization header on every upstream request when non-null, and handed to
     * injectToken for mission PUT replies.
     */
    private final String refreshToken;

    public BundleHandler (
        OkHttpClient tcConn,
        String refreshToken,
        String storageDirectory,
        String baseUrl,
        Socket client)
    {
        super(client);
        this.tcConn = tcConn;
        this.refreshToken = refreshToken;
        this.storageDirectory = storageDirectory;
        // Trailing slashes are stripped so that appending paths that start with "/" gives exactly
        // one slash at the join; a base ending in "//" loses both.
        this.baseUrl = StringsKt.trimEnd(baseUrl, '/');
    }

    private void proxyMissionFeed (Socket client, HttpRequest headers)
            throws IOException
    {
        String path = baseUrl + "/api/v1/missions/";
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        // Takes the text after the prefix up to its last slash: for "/Marti/api/missions/m1/x",
        // afterPrefix is "/m1/x" and feedHash is "/m1", leading slash included. When no slash
        // follows, the whole remainder is kept, because the default is afterPrefix itself.
        String feedHash = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        Map<String, String> queryParams;

        // A remainder of exactly "/Marti/api" asks for the whole collection with no query
        // parameters; any other value names one feed and adds integration=marti.
        if (feedHash.equals("/Marti/api"))
        {
            Timber.d("Getting all feeds");
            queryParams = null;
        }
        else
        {
            Timber.d("Getting feed " + feedHash);
            path += feedHash;
            queryParams = MapsKt.mapOf(TuplesKt.to("integration", "marti"));
        }

        // An authenticated GET, so a 200 or 201 from upstream is relayed to the client as 200
        // together with the JSON body.
        sendResponse(client, path, queryParams, null, 200, true);
    }

    /**
     * Returns a freshly created empty file under storageDirectory, deleting any earlier file of
     * the same name so old content never survives into a new upload.
     */
    private File prepareFile (String path)
            throws IOException
    {
        File dest = new File(storageDirectory, path);
        // The containment check runs before delete and create, so a name such as "../x" can
        // neither remove nor create anything outside the storage root.
        if (!isInsideStorageDirectory(dest))
        {
            throw new IOException("File name resolves outside the storage directory: " + path);
        }

        if (dest.exists())
        {
            dest.delete();
        }

        dest.createNewFile();
        return dest;
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the prefix
     * test.
     */
    private boolean isInsideStorageDirectory (File dest)
            throws IOException
    {
        String basePath = new File(storageDirectory, "").getCanonicalPath();
        // The trailing separator matters: with a root of "/data/store", a file at "/data/store2/f"
        // would pass a plain prefix test. The root itself, "/data/store", fails it, so an empty
        // name is rejected.
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }

        return dest.getCanonicalPath().startsWith(basePath);
    }

    @SneakyThrows
    private String getFederatedPath (String document)
    {
        JSONArray paths = queryFederatedPaths(new JSONObject(document), "FederatedPaths");
        String path = (paths != null) ? paths.getString(0) : null;

        // Make sure the path is absolute
        if ((path != null) && !StringsKt.startsWith(path, "/", false))
        {
            // Example: "pkg/1" becomes "/pkg/1", so callers can append the result directly to a
            // host prefix.
            path = "/" + path;
        }

        return path;
    }

    /**
     * Swallows JSONException, turning a missing key or a non-array value into null instead of an
     * error.
     */
    private JSONArray queryFederatedPaths (JSONObject query, String key)
    {
        JSONArray queryResult = null;
        try
        {
            queryResult = query.getJSONArray(key);
        }
        catch (JSONException e)
        {}

        return queryResult;
    }

    private void proxyMissionLogs (Socket client, HttpRequest headers)
            throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String missionHash = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        // Same mission id extraction as proxyMissionFeed, with "/logs" appended to the upstream
        // mission path.
        String path = baseUrl + "/api/v1/missions/" + missionHash + "/logs";
        Timber.d("Getting logs for " + missionHash);
        sendResponse(client, path, null, null, 200, true);
    }

    /**
     * Consumes the request line and headers from the socket's stream. Handlers later read any body
     * from that same stream, so nothing else may read from it first.
     */
    private HttpRequest parseRequest (Socket client)
            throws IOException, ParseFailure
    {
        return HttpRequest.PARSER.parse(client.getInputStream());
    }

    private void proxyPublicationsQuery (Socket client, HttpRequest request)
        throws IOException
    {
        // The raw path is parsed as a URI only to read its query parameters.
        Uri urlInfo = Uri.parse(request.getPath());
        String intersects = urlInfo.getQueryParameter("intersects");
        String page = urlInfo.getQueryParameter("page");

        // A missing page becomes "" so the blank check below leaves "&page=" off entirely.
        // intersects is copied into the URL as given.
        if (page == null)
        {
            page = "";
        }

        String path = baseUrl + "/api/v1/data_feed_publications?intersects=" + intersects;
        if (!StringsKt.isBlank(page))
        {
            path += "&page=" + page;
        }

        sendResponse(client, path, null, null, 200, true);
    }

    private void proxySubscriptions (Socket client, HttpRequest request)
        throws IOException
    {
        Uri urlInfo = Uri.parse(request.getPath());
        String page = urlInfo.getQueryParameter("page");

        if (page == null)
        {
            page = "";
        }

        // Same page handling as proxyPublicationsQuery, but with "?page=" because this URL has no
        // other parameter.
        String path = baseUrl + "/api/v1/data_feed_subscriptions";
        if (!StringsKt.isBlank(page))
        {
            path += "?page=" + page;
        }

        sendResponse(client, path, null, null, 200, true);
    }

    private void proxySubscription (Socket client, HttpRequest request)
        throws IOException
    {
        String requestPath = request.getPath();
        // The id is the text after the final slash, so "/Marti/api/v1/data_feed_subscription/42"
        // gives "42".
        String id = StringsKt.substringAfterLast(requestPath, "/", requestPath);
        String path = baseUrl + "/api/v1/data_feed_subscription/" + id;
        sendResponse(client, path, null, null, 200, true);
    }

    private void proxyMissionSubscriptions (Socket client, HttpRequest headers)
        throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String missionHash = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        // Mission id extraction as elsewhere. The mission resource itself is fetched, not a
        // subscriptions sub-path.
        String path = baseUrl + "/api/v1/missions/" + missionHash;
        Timber.d("Getting subscriptions for " + missionHash);
        sendResponse(client, path, null, null, 200, true);
    }

    private void proxyCotUpdates (Socket client, HttpRequest request)
        throws IOException
    {
        String requestPath = request.getPath();
        String uid = StringsKt.substringAfter(requestPath, "/Marti/api/cot/xml/", requestPath);
        // Drops the last "/" segment after the fixed prefix: "/Marti/api/cot/xml/u1/all" gives
        // "u1", while "/Marti/api/cot/xml/u1" stays "u1" because no slash remains.
        uid = StringsKt.substringBeforeLast(uid, "/", uid);
        String path = baseUrl + "/api/v1/cot_txns/" + uid;
        Timber.d("Getting updates");
        sendResponse(client, path, null, null, 200, true);
    }

    /**
     * Reads a raw, non-multipart body of Content-Length bytes and stores it under the "name" query
     * parameter. It then sends the body upstream as a multipart form with "file", "name" and
     * "creator_uid" parts.
     */
    private void handleUpload (Socket client, HttpRequest header)
        throws IOException
    {
        // Closing either socket stream when these try blocks end closes the socket itself;
        // sendResponse has already written the reply by then.
        try (BufferedOutputStream output = new BufferedOutputStream(
            client.getOutputStream() ))
        {
            try (BufferedInputStream input = new BufferedInputStream(
                client.getInputStream() ))
            {
                Uri sourceUri = Uri.parse(header.getPath());
                String name = sourceUri.getQueryParameter("name");
                if (name == null) name = "";
                String creatorUid = sourceUri.getQueryParameter("creatorUid");
                if (creatorUid == null) creatorUid = "";
                String type = header.getHeaders().get("Content-Type");
                if (type == null) type = "text/plain";
                final String clenStr = header.getHeaders().get("Content-Length");
                // Without Content-Length the body is taken as empty; a non-numeric value throws
                // NumberFormatException.
                final int contentLen = (clenStr != null) ? Integer.parseInt(clenStr) : 0;
                final byte[] content = new byte[contentLen];
                {
                    int offset = 0;
                    // read may return fewer bytes than requested, so it is repeated until
                    // Content-Length bytes arrive or the stream ends.
                    while (offset < contentLen)
                    {
                        int amtRead = input.read(content, offset, contentLen - offset);
                        if (amtRead < 0)
                        {
                            break;
                        }
                        offset += amtRead;
                    }
                }

                // A missing name becomes "", which resolves to the storage root itself and fails
                // the containment check, so prepareFile throws IOException.
                File missionResource = prepareFile(name);
                try (FileOutputStream fileCopy = new FileOutputStream(missionResource))
                {
                    fileCopy.write(content);
                }

                String path = baseUrl + "/api/v1/mission_uploads";
                // authenticate is false here, so no Accept header is added, but sendResponse is
                // still told to relay the upstream body.
                final Request request = buildRequest(path, false, null,
                    new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", name,
                            RequestBody.create(MediaType.parse(type), missionResource))
                        .addFormDataPart("name", name)
                        .addFormDataPart("creator_uid", creatorUid)
                        .build(),
                    HttpMethod.POST
                ).build();

                Timber.d("Uploading " + name);
                // Because a prepared request is passed, the empty path and null parameters are not
                // used.
                sendResponse(client, "", null, request, 200, true);
                // Clears the static hash that handleFileExistsCheck sets.
                holder.setFileHash("");
            }
        }
    }

    private void handlePostLogEntry (Socket client, HttpRequest headers)
        throws IOException
    {
        Timber.w("postLogEntry() Coming soon!");
        sendSuccess(client);
    }

    /**
     * Stores a multipart mission package and asks upstream whether a package with the given hash
     * already exists. It then either answers with that package's path or uploads the file and maps
     * the upload status. Both normal exits write one reply and then delete the local copy.
     */
    private void handleMissionPackageUpload(Socket client, HttpRequest headers)
            throws IOException
    {
        Timber.d("Processing POST request");

        Uri request = Uri.parse(headers.getPath());
        String hash = request.getQueryParameter("hash");
        if (hash == null) hash = "";
        String filename = request.getQueryParameter("filename");
        if (filename == null) filename = "";

        // Case-insensitive test: "pkg" becomes "pkg.zip", while "PKG.ZIP" is left alone.
        if (!StringsKt.endsWith(filename, ".zip", true))
        {
            filename += ".zip";
        }

        Timber.i("Content hash: " + hash + "; Filename: " + filename);

        // The body is drained into the file before any upstream call, so no unread upload remains
        // in the socket when the reply is written.
        File dest = saveUploadToFile(client, filename, headers);

        Response packageExists = queryPackageExistence(hash);
        // Only an exact 200 counts as existing; every other status, 404 included, falls through to
        // a fresh upload.
        if (packageExists.code() == 200)
        {
            Timber.d("Requested upload already exists, returning that");
            String guid = null;
            ResponseBody body = packageExists.body();
            if (body != null)
            {
                String bodyContent = body.string();
                if (bodyContent != null)
                {
                    guid = getFederatedPath(bodyContent);
                }
            }

            // The reply body is a loopback URL followed by the federated path. No Content-Length
            // is sent, so the client reads until run() closes the socket.
            String hostPath = "http://127.0.0.1:8080" + guid;
            String clientResponse = buildResponseHeaders(200, "OK",null)
                .append(hostPath)
                .toString();
            byte[] response = clientResponse.getBytes(Charset.defaultCharset());
            OutputStream outputStream = client.getOutputStream();
            outputStream.write(response);

            // The staged copy is removed once the reply is written, because upstream already holds
            // the package.
            boolean code = FileUtils.delete(dest);
            Timber.d("File Deleted: " + code);

            return;
        }

        // hash and filename are sent as query parameters alongside the multipart body.
        final Map<String, String> queryParams = MapsKt.mapOf(
            TuplesKt.to("hash", hash), TuplesKt.to("filename", filename));

        // Create upload body
        String mediaType = "application/x-zip-compressed";
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .addFormDataPart("assetfile", filename,
                        RequestBody.create(MediaType.parse(mediaType), dest));

        MultipartBody body = bodyBuilder.build();

        String path = baseUrl + "/api/v1/mission_packages";
        Timber.d("path = " + path);
        // authenticate true adds Accept: application/json to the upload request.
        Request request1 = buildRequest(path, true, queryParams, body, HttpMethod.POST).build();
        Response response1 = tcConn.newCall(request1).execute();

        Timber.d("POST response code from TC Proper: " + response1.code());

        byte[] response;
        int responseCode = response1.code();

        // Upstream 200 and 201 both count as success and are reported to the client as 200.
        if ((responseCode == 201) || (responseCode == 200))
        {
            ResponseBody body1 = response1.body();
            String guid = null;
            if (body1 != null)
            {
                String bodyContent = body1.string();
                if (bodyContent != null)
                {
                    guid = getFederatedPath(bodyContent);
                }
            }

            String shareUrl;
            if (guid == null)
            {
                Timber.d(
                    "Federated Paths not found, falling back to legacy share path");
                // Without a federated path, the share URL is the loopback prefix plus
                // "/api/v1/fileshares/" and the client's hash.
                shareUrl = "http://127.0.0.1:8080" + "/api/v1/fileshares/" + hash;
            }
            else
            {
                Timber.d("Using first federated path");
                shareUrl = "http://127.0.0.1:8080" + guid;
            }

            Timber.d("Fileshare Path: " + shareUrl);

            String clientResponse = buildResponseHeaders(200, "OK",null)
                    .append(shareUrl)
                    .toString();
            response = clientResponse.getBytes(Charset.defaultCharset());
        }
        else if (response1.code() == 422)
        {
            // Upstream 422 and 500 are passed on with fixed reason phrases. Any other status keeps
            // its code with the phrase "Other", and none of these carries a body.
            String clientResponse = buildResponseHeaders(422, "Name Exists",null)
                .toString();
            response = clientResponse.getBytes(Charset.defaultCharset());
        }
        else if (response1.code() == 500)
        {
            String clientResponse = buildResponseHeaders(500, "Already Exists",null)
                .toString();
            response = clientResponse.getBytes(Charset.defaultCharset());
        }
        else
        {
            String clientResponse = buildResponseHeaders(response1.code(), "Other",null)
                .toString();

            response = clientResponse.getBytes(Charset.defaultCharset());
        }

        OutputStream outputStream = client.getOutputStream();
        outputStream.write(response);

        boolean code = FileUtils.delete(dest);
        Timber.d("File Deleted: " + code);
    }

    /**
     * Relays the body, JSON by default, to the subscriptions collection with POST. authenticated
     * is false, so the client gets only a status line: 200 on upstream success, otherwise
     * upstream's code.
     */
    private void handleSubscriptionPost (Socket client, HttpRequest header)
        throws IOException
    {
        String path = baseUrl + "/api/v1/data_feed_subscriptions";

        InputStream inputStream = client.getInputStream();

        String postBody = readRequestBody(inputStream, header);
        String contentType = header.getHeaders().get("Content-Type");
        if (contentType == null)
        {
            contentType = "application/json";
        }

        // MediaType.parse gives null for unparseable text. That case becomes a RuntimeException,
        // which run() rethrows after closing the socket.
        MediaType body_type = MediaType.parse(contentType);

        if (body_type == null)
        {
            throw new RuntimeException("Invalid content type (" + contentType +
                ") when posting publication subscription");
        }

        sendResponse(client, "", null, buildRequest(path, false, null,
            RequestBody.create(body_type, postBody), HttpMethod.POST).build(), 200, false);
    }

    /**
     * Reached from handlePost for paths starting "/Marti/api/v1/data_feed_subscriptions_test".
     * Sends the body upstream as PATCH to the subscription whose id is cut out of the body text.
     */
    private void handleSubscriptionPatch (Socket client, HttpRequest headers)
        throws IOException
    {
        InputStream inputStream = client.getInputStream();

        String postBody = readRequestBody(inputStream, headers);
        String contentType = headers.getHeaders().get("Content-Type");
        if (contentType == null)
        {
            contentType = "application/json";
        }

        MediaType body_type = MediaType.parse(contentType);

        if (body_type == null)
        {
            throw new RuntimeException("Invalid content type (" + contentType +
                ") when posting publication subscription");
        }

        // Retrieve the ID from the last value of the body
        String idCheck = StringsKt.substringAfterLast(postBody, ":", postBody);
        // With the body {"name":"a","id":"s7"}, the four steps give "s7"}, then s7"}, then s7",
        // then s7. The id must therefore be the body's last value and be quoted.
        idCheck = StringsKt.substringAfter(idCheck, "\"", idCheck);
        idCheck = StringsKt.substringBeforeLast(idCheck, "}", idCheck);
        idCheck = StringsKt.substringBeforeLast(idCheck, "\"", idCheck);

        String patchPath = baseUrl + "/api/v1/data_feed_subscriptions/" + idCheck;

        sendResponse(client, "", null, buildRequest(patchPath, false, null,
            RequestBody.create(body_type, postBody), HttpMethod.PATCH)
                .build(), 200, false);
    }

    /**
     * Forwards a video source description to baseUrl plus "/Marti/vcm" and answers with a status
     * line only. That is 200 for upstream 200 or 201, otherwise upstream's own code and message.
     */
    private void handleVideoPost (Socket client, HttpRequest headers)
        throws IOException
    {
        Timber.d("Posting Video Feed");

        InputStream inputStream = client.getInputStream();

        String postBody = readRequestBody(inputStream, headers);
        String contentType = headers.getHeaders().get("Content-Type");
        if (contentType == null)
        {
            contentType = "text/plain";
        }

        MediaType body_type = MediaType.parse(contentType);

        if (body_type == null)
        {
            throw new RuntimeException("Invalid content type (" + contentType +
                ") when posting video");
        }
        else
        {
            RequestBody body = RequestBody.create(body_type, postBody);
            String path = baseUrl + "/Marti/vcm";
            Request request = buildRequest(path, false, null, body, HttpMethod.POST).build();
            Response response = tcConn.newCall(request).execute();
            Timber.d(
                "Posted Video Source to CalteNix, Response Code = " +
                    response.code());

            StringBuilder clientResponse;

            if ((response.code() != 200) && (response.code() != 201))
            {
                clientResponse = buildResponseHeaders(response.code(), response.message(), null);
            }
            else
            {
                clientResponse = buildResponseHeaders(200, "OK", null);
            }

            // try-with-resources closes the socket output and thereby the socket; the later close
            // in run() then has no further effect.
            try (OutputStream outputStream = client.getOutputStream())
            {
                byte[] output = clientResponse.toString()
                    .getBytes(Charsets.UTF_8);
                outputStream.write(output);
            }
        }
    }

    /**
     * Routes DELETE by prefix, so order matters. The log prefix also starts with
     * "/Marti/api/missions", and "contents" is tested before "subscription", so a path containing
     * both goes to handleContentsDelete. Unmatched paths are only logged, and the client gets no
     * reply before the socket closes.
     */
    private void handleDelete (Socket client, HttpRequest headers)
            throws IOException
    {
        String logPrefix = "/Marti/api/missions/logs/entries/";
        String subStr = "/Marti/api/missions";
        String subStr2 = "contents";
        String subStr3 = "subscription";
        String path = headers.getPath();

        if (StringsKt.startsWith(path, logPrefix, false))
        {
            handleLogDelete(client, headers);
        }
        else if (StringsKt.startsWith(path, subStr, false) &&
            StringsKt.contains(path, subStr2, false))
        {
            handleContentsDelete(client, headers);
        }
        else if (StringsKt.startsWith(path, subStr, false) &&
            StringsKt.contains(path, subStr3, false))
        {
            handleSubscriptionDelete(client, headers);
        }
        else if (StringsKt.startsWith(path, subStr, false))
        {
            handleMissionDelete(client, headers);
        }
        else
        {
            Timber.w("Unknown DELETE path: " + path);
        }
    }

    /**
     * Routes GET by exact match first, then by prefix in a fixed order. Some prefixes include a
     * query string, such as "?hash=", so that parameter must come first in the client's URL.
     */
    private void handleGet (Socket client, HttpRequest headers)
        throws IOException
    {
        String path = headers.getPath();
        if (path.equals("/Marti/vcm"))
        {
            queryVideoSources(client);
        }
        else if (path.equals("/Marti/api/version/config"))
        {
            proxyVersionConfig(client);
        }
        else if (path.equals("/Marti/api/missions"))
        {
            String query = baseUrl + "/api/v1/missions/";
            sendResponse(client, query, null, null, 200, true);
        }
        else if (StringsKt.startsWith(path,
                "/Marti/sync/search?keywords=missionpackage", false))
        {
            queryMissionPackages(client);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/clientEndPoints", false))
        {
            proxyClientEndPoints(client);
        }
        else if (StringsKt.startsWith(path, "/Marti/sync/content?hash=", false))
        {
            handleContentDownload(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/sync/missionquery?hash=", false))
        {
            handleMissionQuery(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/ExportMissionKML", false))
        {
            handleTrackHistory(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/groups/all", false))
        {
            proxyGroups(client);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions/invitations", false))
        {
            proxyInvitations(client);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/cot/xml/", false))
        {
            proxyCotUpdates(client, headers);
        }
        else if (StringsKt.startsWith(path,
                "/Marti/api/v1/data_feed_publications?intersects=", false))
        {
            proxyPublicationsQuery(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/v1/data_feed_subscription/", false))
        {
            // The singular prefix with its slash is tested before the plural one.
            // "/Marti/api/v1/data_feed_subscriptions" does not match it, because "s" follows
            // "subscription".
            proxySubscription(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/v1/data_feed_subscriptions", false))
        {
            proxySubscriptions(client, headers);
        }
        else if (StringsKt.startsWith(path, "/api/v1/fileshares/", false) ||
            StringsKt.startsWith(path, "/api/v1/fileshare/", false) ||
            StringsKt.startsWith(path, "/Marti/api/v1/fileshares/", false))
        {
            handleFileshareDownload(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
            StringsKt.contains(path, "subscriptions", false))
        {
            // Mission paths are tested for "subscriptions", "changes", "log" and "cot" in that
            // order, so "/Marti/api/missions/m1/changes" reaches proxyChanges. Anything left over
            // is treated as a feed.
            proxyMissionSubscriptions(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
            StringsKt.contains(path, "changes", false))
        {
            proxyChanges(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
            StringsKt.contains(path, "log", false))
        {
            // A substring test, so any remaining mission path containing "log", such as
            // ".../logs", is routed here.
            proxyMissionLogs(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
            StringsKt.contains(path, "cot", false))
        {
            proxyCot(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false))
        {
            proxyMissionFeed(client, headers);
        }
        else
        {
            Timber.w("Unknown GET path: " + path);
        }
    }

    /**
     * Only HEAD under "/Marti/sync/content" is served. It still performs an upstream GET and
     * returns the body; see handleFileExistsCheck.
     */
    private void handleHead (Socket client, HttpRequest headers)
            throws IOException
    {
        String path = headers.getPath();
        if (StringsKt.startsWith(path, "/Marti/sync/content", false))
        {
            handleFileExistsCheck(client, headers);
        }
        else
        {
            Timber.w("Unknown HEAD path: " + path);
        }
    }

    private void handlePost (Socket client, HttpRequest headers)
            throws IOException
    {
        String path = headers.getPath();
        if (path.equals("/Marti/api/missions/logs/entries"))
        {
            handlePostLogEntry(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/sync/missionupload", false))
        {
            handleMissionPackageUpload(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/vcm", false))
        {
            handleVideoPost(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/sync/upload", false))
        {
            handleUpload(client, headers);
        }
        else if (StringsKt.startsWith(path,
                "/Marti/api/v1/data_feed_subscriptions_test", false))
        {
            // Must precede the next test, because "/Marti/api/v1/data_feed_subscriptions" is a
            // prefix of this path. This test path is the one sent upstream as PATCH.
            handleSubscriptionPatch(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/v1/data_feed_subscriptions", false))
        {
            handleSubscriptionPost(client, headers);
        }
        else
        {
            Timber.w("Unknown POST path: " + path);
        }
    }

    private void handlePut (Socket client, HttpRequest headers)
            throws IOException
    {
        String path = headers.getPath();
        if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
                StringsKt.contains(path, "keywords", false))
        {
            // PUT routing order is keywords, contents, subscription, then plain mission create or
            // update for any other mission path.
            putKeywords(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
                StringsKt.contains(path, "contents", false))
        {
            handleContentsPut(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false) &&
                StringsKt.contains(path, "subscription", false))
        {
            handleSubscribePut(client, headers);
        }
        else if (StringsKt.startsWith(path, "/Marti/api/missions", false))
        {
            handleMissionPut(client, headers);
        }
        else
        {
            Timber.w("Unknown PUT path: " + path);
        }
    }

    /**
     * Adds content to a mission by PUT to "/missions/<id>/fileshares". The id is the text between
     * "/Marti/api/missions" and "/contents", so "/Marti/api/missions/m1/contents" gives "/m1".
     */
    private void handleContentsPut (Socket client, HttpRequest headers)
            throws IOException
    {
        String requestPath = headers.getPath();
        String guuid = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String noContents = StringsKt.substringBefore(guuid, "/contents", guuid);
        String path = baseUrl + "/api/v1/missions/" + noContents + "/fileshares";
        String type = headers.getHeaders().get("Content-Type");
        if (type == null) type = "text/plain";
        final String clenStr = headers.getHeaders().get("Content-Length");
        // A non-numeric Content-Length throws NumberFormatException. A missing one means zero
        // bytes for binary bodies.
        final int contentLen = (clenStr != null) ? Integer.parseInt(clenStr) : 0;

        MediaType mt = MediaType.parse(type);

        RequestBody requestBody;

        InputStream inputStream = client.getInputStream();

        // Only the exact types "text/plain" and "application/json" are read as text through
        // readRequestBody. Any other type, including one carrying a charset parameter, is copied
        // as raw bytes of Content-Length.
        if (type.equals("text/plain") ||
                type.equals("application/json"))
        {
            String postBody = readRequestBody(inputStream, headers);

            requestBody = RequestBody.create(mt, postBody);
        }
        else
        {
            final byte[] content = new byte[contentLen];
            {
                int offset = 0;
                while (offset < contentLen)
                {
                    int amtRead = inputStream.read(content, offset, contentLen - offset);
                    if (amtRead < 0)
                    {
                        break;
                    }
                    offset += amtRead;
                }
            }

            requestBody = RequestBody.create(mt, content);
        }

        Request request = buildRequest(path, false, null, requestBody, HttpMethod.PUT).build();

        Timber.d("Adding contents to " + noContents);
        // authenticated true, so upstream's JSON reply is relayed with status 200.
        sendResponse(client, "", null, request, 200, true);
    }

    /**
     * Creates or updates a mission named by the last path segment. Query parameters are renamed
     * for upstream: tool becomes mission_realm and defaultRole becomes default_mission_role.
     * Missing parameters are sent as empty values.
     */
    private void handleMissionPut (Socket client, HttpRequest headers)
            throws IOException
    {
        final String lastSegment = StringsKt.substringAfterLast(headers.getPath(), '/', headers.getPath());
        // "/Marti/api/missions/alpha?tool=t" gives lastSegment "alpha?tool=t" and the name
        // "alpha".
        final String newMissionName = StringsKt.substringBefore(lastSegment, '?', lastSegment);
        final String path = baseUrl + "/api/v1/missions/" + newMissionName;
        Uri sourceUri = Uri.parse(headers.getPath());
        String creatorUid = sourceUri.getQueryParameter("creatorUid");
        if (creatorUid == null) creatorUid = "";
        String description = sourceUri.getQueryParameter("description");
        if (description == null) description = "";
        String tool = sourceUri.getQueryParameter("tool");
        if (tool == null) tool = "";
        String group = sourceUri.getQueryParameter("group");
        if (group == null) group = "";
        String defaultRole = sourceUri.getQueryParameter("defaultRole");
        if (defaultRole == null) defaultRole = "";
        Map<String, String> queryParams = MapsKt.mapOf(
            TuplesKt.to("creator_uid", creatorUid),
            TuplesKt.to("description", description),
            TuplesKt.to("mission_realm", tool),
            TuplesKt.to("group", group),
            TuplesKt.to("default_mission_role", defaultRole),
            TuplesKt.to("integration", "marti"));

        // buildRequest calls put() only for a non-null body, so this placeholder JSON object is
        // what makes the call a real PUT.
        final RequestBody body1 = RequestBody.create(
            MediaType.parse("application/json"),"{\n\t\n}");
        final Request request = buildRequest(path,
            false, queryParams, body1, HttpMethod.PUT).build();
        Timber.d("Creating/Updating " + newMissionName);
        Timber.d(request.method() + " " + request.url());

        Response response = tcConn.newCall(request).execute();

        int responseCode = response.code();
        String responseMessage = response.message();

        String codeResponseBody = "";
        String clientResponse;
        if ((responseCode != 200) && (responseCode != 201))
        {
            // Any status other than 200 or 201 is echoed with upstream's message and no body.
            clientResponse = buildResponseHeaders(
                responseCode, responseMessage,null).toString();
        }
        else
        {
            ResponseBody body = response.body();
            codeResponseBody = (body != null) ? body.string() : null;
            if (codeResponseBody == null)
            {
                codeResponseBody = "";
            }
            if (body != null) body.close();
            response.close();

            // The body is passed with the refresh token through injectToken before sending; the
            // Content-Length below is measured after that step.
            codeResponseBody =
                PutFeedSerializer.instance.injectToken(codeResponseBody, refreshToken);

            String len = String.valueOf(codeResponseBody.length());
            Map<String, String> responseBodyHeaders = MapsKt.mapOf(
                TuplesKt.to("Content-Type", "application/json"),
                TuplesKt.to("Content-Length", len)
            );

            // Upstream 200 and 201 are both reported to the client as 201.
            clientResponse = buildResponseHeaders(
                201, responseMessage, responseBodyHeaders
            )
                    .append(codeResponseBody)
                    .toString();
        }

        // The response body carries the token, so only the status is logged
        Timber.d("Creating/Updating response code: " + responseCode);
        OutputStream output = client.getOutputStream();
        if (output != null)
        {
            output.write(clientResponse.getBytes(Charsets.UTF_8));
            output.flush();
        }
    }

    private void putKeywords (Socket client, HttpRequest headers)
        throws IOException
    {
        Timber.w("putKeywords() Coming soon!");
        sendSuccess(client);
    }

    private void handleSubscribePut (Socket client, HttpRequest headers)
            throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String guuid = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        Uri sourceUri = Uri.parse(headers.getPath());
        String targetUid = sourceUri.getQueryParameter("uid");
        if (targetUid == null) targetUid = "";
        String path = baseUrl + "/api/v1/missions/" + guuid + "/subscriptions/" + targetUid;
        MediaType mt = MediaType.parse("application/json");
        // Placeholder body needed for buildRequest to issue a PUT, as in handleMissionPut.
        RequestBody body = RequestBody.create(mt, "{\n\t\n}");

        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("integration", "marti"));

        Request request = buildRequest(path, false,
                queryParams, body, HttpMethod.PUT).build();

        Timber.d("Subscribing to " + guuid);
        // authenticated false, so on upstream success the client gets status 201 and no body.
        sendResponse(client, "", null, request, 201, false);
    }

    private void queryMissionPackages (Socket client)
            throws IOException
    {
        Timber.d("Querying mission packages");

        // Lists fileshares tagged missionpackage and relays the JSON body with status 200.
        String path = baseUrl + "/api/v1/fileshares.json?keywords=missionpackage";
        Map<String, String> headers = MapsKt.mapOf(
                new Pair<>("Content-Type", "application/json; charset=utf-8"));
        sendResponse(client, path, headers, null, 200, true);
    }

    /**
     * Builds an upstream request. Query parameters are encoded onto the path by Uri.Builder,
     * headers come from buildHeaders, and the method comes from the enum. GET and HEAD ignore
     * body. For POST, PUT, PATCH and DELETE a null body leaves OkHttp's default GET in place,
     * which is why callers pass placeholder bodies.
     */
    private Request.Builder buildRequest (String path, boolean authenticate,
                                          Map<String, String> queryParams,
                                          RequestBody body, HttpMethod method)
    {
        Uri.Builder builder = Uri.parse(path).buildUpon();

        if (queryParams != null)
        {
            for (Map.Entry<String, String> entry : queryParams.entrySet())
            {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        String path1 = builder.build().toString();
        // authenticate controls only the Accept header; Authorization is added whenever
        // refreshToken is non-null.
        Headers headers = buildHeaders(refreshToken, authenticate).build();

        Request.Builder request = new Request.Builder()
            .url(path1)
            .headers(headers);

        switch (method)
        {
            case GET:
                request.get();
                break;
            case HEAD:
                request.head();
                break;
            case POST:
                if (body != null)
                {
                    request.post(body);
                }
                break;
            case PUT:
                if (body != null)
                {
                    request.put(body);
                }
                break;
            case PATCH:
                if (body != null)
                {
                    request.patch(body);
                }
                break;
            case DELETE:
                if (body != null)
                {
                    request.delete(body);
                }
        }

        return request;
    }

    private Response queryPackageExistence (String guid)
            throws IOException
    {
        Timber.d("Querying Package Existence");

        // The caller owns the returned Response and reads its body or closes it.
        String path = baseUrl + "/api/v1/mission_package_fileshares/" + guid;
        Request request = buildRequest(path, true, null, null, HttpMethod.GET).build();

        return tcConn.newCall(request).execute();
    }

    /**
     * Answers whether a mission package exists. With a federated path the reply is 200 plus a
     * loopback URL; otherwise it is 404. A request without hash returns without writing anything,
     * so the client only sees the socket close.
     */
    private void handleMissionQuery (Socket client, HttpRequest headers)
            throws IOException
    {
        Uri sourceUri = Uri.parse(headers.getPath());
        String guid = sourceUri.getQueryParameter("hash");
        if (guid == null) return;

        Response head = queryPackageExistence(guid);
        String clientResponse = null;

        // Any non-404 status, even an error, goes on to parse the body. A body without
        // FederatedPaths ends at sendNotFound, while non-JSON text throws from getFederatedPath.
        if (head.code() != 404)
        {
            String codeResponseBody = null;
            ResponseBody body = head.body();
            if (body != null)
            {
                String bodyContent = body.string();
                if (bodyContent != null)
                {
                    codeResponseBody = getFederatedPath(bodyContent);
                }
            }

            String endPoint = "http://127.0.0.1:8080" + codeResponseBody;

            if (codeResponseBody != null)
            {
                clientResponse = buildResponseHeaders(200, "OK",null)
                        .append(endPoint)
                        .toString();

                Timber.d("Sending mission package query response (it exists): " + endPoint);
                OutputStream output = client.getOutputStream();
                output.write(clientResponse.getBytes(Charsets.UTF_8));
                output.flush();

                return;
            }
        }

        sendNotFound(client);
    }

    private void queryVideoSources (Socket client)
            throws IOException
    {
        Timber.d("Querying video sources");

        // Upstream video source list, relayed with an authenticated GET. sendResponse labels the
        // relayed body application/json.
        String path = baseUrl + "/Marti/vcm";
        Map<String, String> headers = MapsKt.mapOf(
                new Pair<>("Content-Type", "application/xml; charset=utf-8"));
        sendResponse(client, path, headers, null, 200, true);
    }

    /**
     * Content-Type: application/json is added to every upstream request, including GET and
     * multipart uploads.
     */
    private Headers.Builder buildHeaders (String refreshToken, boolean appendAcceptJson)
    {
        Headers.Builder headers = new Headers.Builder()
                .add("Content-Type", "application/json");

        if (refreshToken != null)
        {
            headers.add("Authorization", "Bearer " + refreshToken);
        }

        if (appendAcceptJson)
        {
            headers.add("Accept", "application/json");
        }

        return headers;
    }

    private void sendNotFound (Socket client)
            throws IOException
    {
        Timber.d("Sending not found message");

        String clientResponse = buildResponseHeaders(404, "Not Found", null)
                .toString();
        OutputStream output = client.getOutputStream();
        output.write(clientResponse.getBytes(Charsets.UTF_8));
        output.flush();
    }

    /**
     * Starts a raw response: the status line, each header ending in CRLF, then the blank line;
     * callers append any body. For (404, "Not Found", null) the text is "HTTP/1.1 404 Not Found
     * \r\n\r\n", with a space before the first CRLF.
     */
    private StringBuilder buildResponseHeaders (int status, String message, Map<String, String> headers)
    {
        StringBuilder responseBuilder = new StringBuilder();

        responseBuilder.append("HTTP/1.1 " + status + " " + message + " \r\n");

        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                responseBuilder.append(entry.getKey() + ": " + entry.getValue() + "\r\n");
            }
        }

        responseBuilder.append("\r\n");
        return responseBuilder;
    }

    /**
     * Writes a bodyless 200 status line and flushes it.
     */
    private void sendSuccess (Socket client)
            throws IOException
    {
        Timber.d("Sending success message");
        String clientResponse = buildResponseHeaders(200, "OK", null)
                .toString();
        OutputStream output = client.getOutputStream();
        output.write(clientResponse.getBytes(Charsets.UTF_8));
        output.flush();
    }

    /**
     * Static, so every handler instance and thread sees the same value. It is written by
     * handleFileExistsCheck and cleared by handleUpload through holder.
     */
    public static String fileHash;
    /**
     * Single instance exposing the static field through a getter and setter; its private
     * constructor keeps code outside BundleHandler from creating others.
     */
    public static final BundleHandler.FileHashHolder holder = new BundleHandler.FileHashHolder();

    public static final class FileHashHolder
    {
        public String getFileHash () {
            return BundleHandler.fileHash;
        }

        public void setFileHash (String fileHash)
        {
            BundleHandler.fileHash = fileHash;
        }

        private FileHashHolder () {
        }
    }

    /**
     * Records the requested hash in the shared holder, then fetches the fileshare for that hash
     * with an authenticated GET. Status and JSON body are relayed even though the client asked
     * with HEAD. A missing hash is stored as "" and queries "/api/v1/fileshares/".
     */
    private void handleFileExistsCheck (Socket client, HttpRequest headers)
            throws IOException
    {
        Uri requestUri = Uri.parse(headers.getPath());
        String hash = requestUri.getQueryParameter("hash");
        BundleHandler.holder.setFileHash(hash == null ? "" : hash);

        String path = baseUrl + "/api/v1/fileshares/" + (hash == null ? "" : hash);
        Timber.d("Checking if file exists");
        sendResponse(client, path, null, null, 200, true);
    }

    private void handleContentsDelete (Socket client, HttpRequest headers)
            throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String guuid = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        String path = baseUrl + "/api/v1/missions/" + guuid + "/fileshares";
        Uri requestUri = Uri.parse(headers.getPath());
        String shareUid = requestUri.getQueryParameter("uid");
        if (shareUid == null) shareUid = "";
        String creatorUid = requestUri.getQueryParameter("creatorUid");
        if (creatorUid == null) creatorUid = "";
        // uid, creatorUid and integration=marti travel as query parameters. The placeholder body
        // below is required because buildRequest issues DELETE only when a body is given.
        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("uid", shareUid),
                TuplesKt.to("creatorUid", creatorUid),
                TuplesKt.to("integration", "marti"));
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), "{\n\t\n}");
        Request request = buildRequest(path, false,
            queryParams, body, HttpMethod.DELETE).build();

        Timber.d("Deleting contents for " + guuid);
        sendResponse(client, "", null, request, 200, true);
    }

    private void handleMissionDelete(Socket client, HttpRequest headers)
            throws IOException
    {
        final String requestPath = headers.getPath();
        final String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        // The mission name is the path remainder up to its last slash, as in the other mission
        // handlers.
        final String newMissionName = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        final String path = baseUrl + "/api/v1/missions/" + newMissionName;
        Map<String, String> queryParams = MapsKt.mapOf(
            TuplesKt.to("integration", "marti"));
        // Placeholder body so that buildRequest issues a DELETE instead of leaving the default
        // GET.
        final RequestBody body = RequestBody.create(
            MediaType.parse("application/json"), "{\n\t\n}");
        final Request request = buildRequest(path, false,
            queryParams, body, HttpMethod.DELETE).build();

        Timber.d("Deleting " + newMissionName);
        sendResponse(client, "", null, request, 200, true);
    }

    private void handleLogDelete (Socket client, HttpRequest headers)
        throws IOException
    {
        Timber.w("deleteLog() Coming soon!");
        sendSuccess(client);
    }

    private void handleSubscriptionDelete (Socket client, HttpRequest headers)
            throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String guuid = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        Uri requestUri = Uri.parse(headers.getPath());
        String targetUid = requestUri.getQueryParameter("uid");
        if (targetUid == null) targetUid = "";
        String path = baseUrl + "/api/v1/missions/" + guuid + "/subscriptions/" + targetUid;
        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("integration", "marti"));
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), "{\n\t\n}");

        Request request = buildRequest(path, false,
                queryParams, body, HttpMethod.DELETE).build();

        Timber.d("Deleting subscription to " + guuid);
        // authenticated false, so the client gets only upstream's outcome as a status line.
        sendResponse(client, "", null, request, 200, false);
    }

    private void handleContentDownload (Socket client, HttpRequest headers)
            throws IOException
    {
        Timber.d("Downloading Mission Package");
        Uri requestUri = Uri.parse(headers.getPath());
        String hash = requestUri.getQueryParameter("hash");
        // A request without hash returns with nothing written, and the client only sees the socket
        // close.
        if (hash == null) return;
        String path = baseUrl + "/api/v1/fileshares/" + hash;

        streamDownload(client, path);
    }

    /**
     * Relays an upstream download. A status other than 200 or 201 is passed on as a bare status
     * line. Otherwise the body is copied in chunked transfer encoding, at most 102400 bytes at a
     * time, so the whole file is never held in memory. A null body leaves the client without any
     * reply.
     */
    private void streamDownload (Socket client, String path)
            throws IOException
    {
        final Request request = buildRequest(path,
            false, null, null, HttpMethod.GET).build();
        final Response response = tcConn.newCall(request).execute();
        Timber.d("Download Bundle Response Code: " + response.code());
        if ((response.code() != 200) && (response.code() != 201))
        {
            OutputStream output = client.getOutputStream();
            output.write(buildResponseHeaders(response.code(), response.message(), null)
                .toString().getBytes(Charsets.UTF_8));
            output.flush();
            response.close();
            return;
        }
        ResponseBody body = response.body();
        InputStream inputStream = (body != null) ? body.byteStream() : null;

        if (inputStream != null)
        {
            final String crlf = "\r\n";
            final String clientResponse =
                buildResponseHeaders(200, "OK",
                    MapsKt.mapOf(
                    new Pair<>("Transfer-Encoding", "chunked"),
                    new Pair<>("Content-Type", "binary")
                )).toString();
            final OutputStream output = client.getOutputStream();
            output.write(clientResponse.getBytes(Charsets.UTF_8));
            Timber.d("Wrote initial response");

            final int BUF_SIZE = 102400;
            int amtRead;
            byte[] buffer = new byte[BUF_SIZE];

            // Each chunk is sent as "<hex size>\r\n<data>\r\n"
            while ((amtRead = inputStream.read(buffer, 0, BUF_SIZE)) > 0)
            {
                Timber.d("Sending current buffer (" + amtRead + " bytes)");

                // A full 102400-byte buffer is announced as "19000\r\n", and a final 5-byte read
                // as "5\r\n".
                String chunkSizeHex = Integer.toHexString(amtRead) + crlf;
                byte[] chunkSizeBuf = chunkSizeHex.getBytes(Charsets.UTF_8);
                byte[] crlfBuf = crlf.getBytes(Charsets.UTF_8);

                output.write(chunkSizeBuf);
                output.write(buffer, 0, amtRead);
                output.write(crlfBuf);

                Timber.d("Sent current buffer (" + amtRead + " bytes)");
            }

            Timber.d("Sending completion message");
            // The zero-length chunk followed by an empty line ends the chunked body.
            String endSequence = "0" + crlf + crlf;
            final byte[] endSeqBuf = endSequence.getBytes(Charsets.UTF_8);
            output.write(endSeqBuf);
            Timber.d("Sent completion message");
            output.flush();
        }
        else
        {
            Timber.d("No input stream");
        }
        // Closing the response releases the upstream connection once copying is done.
        response.close();
    }

    private void handleFileshareDownload (Socket client, HttpRequest headers)
            throws IOException
    {
        Timber.d("Downloading Fileshare (" + headers.getPath() + ")");
        String trailingPath = headers.getPath();
        String path;

        // Fileshare prefixes keep only the last segment before any query:
        // "/Marti/api/v1/fileshares/abc?x=1" gives "abc". The singular "/api/v1/fileshare/" prefix
        // goes to the else branch and is appended to baseUrl unchanged, query included.
        if (StringsKt.startsWith(trailingPath, "/api/v1/fileshares/", false) ||
                StringsKt.startsWith(trailingPath, "/Marti/api/v1/fileshares/", false))
        {
            int beginIndex = trailingPath.lastIndexOf("/") + 1;
            String lastSegment = trailingPath.substring(beginIndex);
            String share_id = StringsKt.substringBeforeLast(lastSegment, '?', lastSegment);
            path = baseUrl + "/api/v1/fileshares/" + share_id;
        }
        else
        {
            path = baseUrl + trailingPath;
        }

        streamDownload(client, path);
    }

    private void handleTrackHistory (Socket client, HttpRequest headers)
            throws IOException
    {
        Timber.d("Downloading Track History");
        // The full request path, query included, is appended to baseUrl and the result is streamed
        // back.
        String path = baseUrl + headers.getPath();

        streamDownload(client, path);
    }

    /**
     * Copies the file part of a multipart request to output and then closes output. Content-Type
     * and Content-Length are both required; a missing one throws RuntimeException.
     */
    private void readMultipartBody (HttpRequest request, Socket client, OutputStream output)
            throws IOException
    {
        Timber.d("Getting input stream");
        InputStream inputStream = client.getInputStream();
        String key = "Content-Type";
        String _value = request.getHeaders().get(key);
        if (_value != null)
        {
            final String value = StringsKt.trim(_value).toString();

            if (value != null)
            {
                int start = value.lastIndexOf('=');
                int end = value.length();
                // The boundary is the trimmed Content-Type text from its last '=' to the end, with
                // the '=' included; only its length is used below.
                final String boundary = StringsKt.substring(value,
                        RangesKt.until(start, end));
                Timber.d("Boundary: " + boundary);
                final Pair<List<String>, Integer> separatorInfo =
                    HeaderReader.readHeaderBlock(inputStream);

                // Skip the part headers and the boundary lines around the payload
                int pos = separatorInfo.getSecond() + boundary.length() + 6;
                pos += 1;

                final Map<String, String> requestHeaders = request.getHeaders();

                key = "Content-Length";
                String contentLenStr = requestHeaders.get(key);
                int bytesToRead = 0;
                if (contentLenStr != null)
                {
                    // Content-Length minus pos gives the payload size. If the result is zero or
                    // negative, the copy loop does not run.
                    bytesToRead = Integer.parseInt(contentLenStr) - pos;
                }
                else
                {
                    throw new RuntimeException("Missing 'Content-Length' header");
                }

                Timber.d("Total Expected Bytes = " + bytesToRead);

                final byte[] readBuffer = new byte[2048];

                int amtRead;
                int totalBytes = 0;
                // Each read is capped at 2048 bytes and at the bytes still owed, so the loop never
                // reads past the payload. It also stops if the stream ends early.
                int nextByteCount = Math.min(2048, totalBytes + bytesToRead);

                amtRead = 1;

                while ((totalBytes < bytesToRead) && (amtRead > 0))
                {
                    amtRead = inputStream.read(readBuffer, 0, nextByteCount);

                    if (amtRead > 0)
                    {
                        output.write(readBuffer, 0, amtRead);
                        totalBytes += amtRead;
                    }

                    nextByteCount = Math.min(2048, bytesToRead - totalBytes);
                }

                // The caller's stream is closed here; saveUploadToFile relies on this to finish
                // the file before it is uploaded.
                output.close();

                // Bytes already available after the payload are read and dropped; bytes not yet
                // arrived are not waited for.
                while (inputStream.available() > 0)
                {
                    Timber.d(inputStream.available() + " unused bytes being dumped");
                    int amount = Math.min(2048, inputStream.available());
                    inputStream.read(readBuffer, 0, amount);
                }

                Timber.d("Total Bytes Read: " + totalBytes);

                return;
            }
        }

        throw new RuntimeException("Missing 'Content-Type' header.  Needed to determine the boundary");
    }

    /**
     * Creates the destination through prepareFile and hands its stream to readMultipartBody, which
     * closes it; the returned file then holds the payload.
     */
    private File saveUploadToFile (Socket client, String path, HttpRequest headers)
            throws IOException
    {
        Timber.d("Dumping stream to file");
        File dest = prepareFile(path);
        FileOutputStream fileCopy = new FileOutputStream(dest);
        readMultipartBody(headers, client, fileCopy);
        return dest;
    }

    /**
     * Central relay: executes request, or a GET built from path and queryParams when request is
     * null. Statuses other than 200 and 201 are echoed with no body. On success the client sees
     * expectedResponseCode with upstream's message. With authenticated true the body follows as
     * application/json; otherwise only the status line is sent.
     */
    private void sendResponse (Socket client,
                               String path,
                               Map<String, String> queryParams,
                               Request request,
                               int expectedResponseCode,
                               boolean authenticated)
            throws IOException
    {
        if (request == null)
        {
            request = buildRequest(path, authenticated, queryParams, null, HttpMethod.GET)
                    .build();
        }

        Timber.d(request.method() + " " + request.url());
        Response response = tcConn.newCall(request).execute();
        int responseCode = response.code();
        String responseMessage = response.message();
        String codeResponseBody;
        String clientResponse;

        if ((responseCode != 200) && (responseCode != 201))
        {
            clientResponse = buildResponseHeaders(
                responseCode, responseMessage,null).toString();
        }
        else if (authenticated)
        {
            ResponseBody body = response.body();
            codeResponseBody = (body != null) ? body.string() : null;
            if (codeResponseBody == null)
            {
                codeResponseBody = "";
            }
            // On the body-forwarding path the body and response are closed before writing, so the
            // upstream connection is freed before the client write.
            if (body != null) body.close();
            response.close();

            // Content-Length is the body's character count taken after the "" default, so an empty
            // upstream body gives "0".
            String len = String.valueOf(codeResponseBody.length());
            Map<String, String> responseBodyHeaders = MapsKt.mapOf(
                TuplesKt.to("Content-Type", "application/json"),
                TuplesKt.to("Content-Length", len)
            );
            clientResponse = buildResponseHeaders(expectedResponseCode, responseMessage,
                responseBodyHeaders).append(codeResponseBody).toString();
        }
        else
        {
            clientResponse = buildResponseHeaders(expectedResponseCode, responseMessage,
                null).toString();
        }

        // The whole reply, body included, goes to the debug log.
        Timber.d(clientResponse);
        OutputStream output = client.getOutputStream();
        if (output != null)
        {
            output.write(clientResponse.getBytes(Charsets.UTF_8));
            output.flush();
        }
    }

    private void proxyGroups (Socket client)
            throws IOException
    {
        String path = baseUrl + "/api/v1/mission_groups";
        // integration=marti is appended as a query parameter, as for invitations, client end
        // points and version config.
        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("integration", "marti"));
        Timber.d("Getting all groups");
        sendResponse(client, path, queryParams, null, 200, true);
    }

    private void proxyInvitations (Socket client)
            throws IOException
    {
        String path = baseUrl + "/api/v1/missions/all/invitations";
        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("integration", "marti"));
        Timber.d("Getting all invitations");
        sendResponse(client, path, queryParams, null, 200, true);
    }

    private void proxyChanges (Socket client, HttpRequest headers)
            throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String guuid = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        // Same mission id extraction as the other mission handlers, with "/changes" appended.
        String path = baseUrl + "/api/v1/missions/" + guuid + "/changes";
        Timber.d("Getting changes for " + guuid);
        sendResponse(client, path, null, null, 200, true);
    }

    private void proxyClientEndPoints (Socket client)
            throws IOException
    {
        String path = baseUrl + "/api/v1/client_end_points";
        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("integration", "marti"));
        Timber.d("Getting client end points");
        sendResponse(client, path, queryParams, null, 200, true);
    }

    private void proxyVersionConfig (Socket client)
            throws IOException
    {
        String path = baseUrl + "/api/v1/version_config";
        Map<String, String> queryParams = MapsKt.mapOf(
                TuplesKt.to("integration", "marti"));
        Timber.d("Getting config version");
        sendResponse(client, path, queryParams, null, 200, true);
    }

    /**
     * Without a usable Content-Length, the body is read line by line until the stream ends. It
     * therefore returns only once the client half-closes or disconnects. Every line, the last
     * included, gets "\n", so "\r\n" endings become "\n".
     */
    private String readRequestBody(InputStream inputStream, HttpRequest headers)
        throws IOException
    {
        String val = headers.getHeaders().get("Content-Length");
        // toIntOrNull gives null for text such as "abc", which selects the line-reading branch;
        // "0" reads nothing and returns "".
        Integer parsed = (val != null) ? StringsKt.toIntOrNull(val) : null;
        final int contentLen = (parsed != null) ? parsed : -1;
        String postBody;
        if (contentLen < 0)
        {
            Timber.d("Content size not specified, using a buffered reader to read content");
            StringBuilder sb = new StringBuilder();

            InputStreamReader isr = new InputStreamReader(inputStream, Charsets.UTF_8);
            BufferedReader _reader = new BufferedReader(isr, 8192);
            Iterator<String> lines = TextStreamsKt.lineSequence(_reader).iterator();

            while (lines.hasNext())
            {
                String line = lines.next();
                sb.append(line);
                sb.append('\n');
            }

            postBody = sb.toString();
        }
        else
        {
            Timber.d("Content size specified(" + contentLen +
                "), using a ByteBuffer to read content");

            // With a length, exactly that many bytes are read, fewer only if the stream ends, and
            // the buffer is decoded as UTF-8.
            byte[] bodyBuffer = new byte[contentLen];
            int offset = 0;
            while (offset < contentLen)
            {
                int amtRead = inputStream.read(bodyBuffer, offset, contentLen - offset);
                if (amtRead < 0)
                {
                    break;
                }
                offset += amtRead;
            }
            postBody = new String(bodyBuffer, Charsets.UTF_8);
        }

        return postBody;
    }

    private void proxyCot (Socket client, HttpRequest headers)
        throws IOException
    {
        String requestPath = headers.getPath();
        String afterPrefix = StringsKt.substringAfter(requestPath, "/Marti/api/missions", requestPath);
        String guuid = StringsKt.substringBeforeLast(afterPrefix, '/', afterPrefix);
        // Same mission id extraction as elsewhere, with "/cot" appended.
        String endpoint = baseUrl + "/api/v1/missions/" + guuid + "/cot";
        Timber.d("Getting COT for " + guuid);
        sendResponse(client, endpoint, null, null, 200, true);
    }

    /**
     * Serves exactly one request per connection. Parse failures of any kind are swallowed and end
     * with the socket closed and no reply. Methods other than GET, PUT, HEAD, POST and DELETE are
     * only logged. After the handler the socket is closed, which also ends replies sent without
     * Content-Length.
     */
    @Override
    public void run ()
    {
        try
        {
            Timber.d("Starting Bundle Handler");

            HttpRequest header = null;

            try
            {
                header = parseRequest(getClient());
            }
            catch (Exception e)
            {}

            if (header == null)
            {
                Timber.w("Unable to parse header");
                getClient().close();
                return;
            }

            switch (header.getMethod())
            {
                case "GET":
                    handleGet(getClient(), header);
                    break;
                case "PUT":
                    handlePut(getClient(), header);
                    break;
                case "HEAD":
                    handleHead(getClient(), header);
                    break;

                case "POST":
                    handlePost(getClient(), header);
                    break;

                case "DELETE":
                    handleDelete(getClient(), header);
                    break;

                default:
                    Timber.w("Unknown method: " + header.getMethod());
                    break;
            }

            getClient().close();
        }
        catch (Throwable thrown)
        {
            // Closing here releases the socket when a handler throws. A failure to close is
            // ignored so that the original throwable is the one propagated.
            try
            {
                getClient().close();
            }
            catch (IOException e)
            {}

            // Propagate checked exceptions unchanged out of run()
            throw BundleHandler.<RuntimeException>sneakyThrow(thrown);
        }
    }

    /**
     * T is erased, so the cast is unchecked and the original throwable, checked or not, is
     * rethrown without wrapping. The RuntimeException return type only lets callers write "throw",
     * which tells the compiler the statement never completes.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown)
            throws T
    {
        throw (T) thrown;
    }

    /**
     * Selects the OkHttp method in buildRequest. HEAD and GET ignore the body; POST, PUT, PATCH
     * and DELETE take effect only with a non-null body.
     */
    public enum HttpMethod
    {
        HEAD, GET, POST, PUT, PATCH, DELETE
    }
}
