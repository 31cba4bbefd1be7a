/*
 * Lists and uploads mission packages using authorized requests built from the ApiClient's token.
 * Listing fetches the content endpoint, checks the status with ApiClient.checkResponse and parses
 * the JSON object's results array into ContentItem entries. Uploading hashes the file with SHA-256
 * and posts it as multipart form data, with the hash and filename as query parameters. It then
 * maps the status code to a ConnectResult. A missing token in either path, or a 401 reply when
 * listing, clears the client's token, which notifies its auth listeners.
 */
package api.client;

import app.model2.Timestamp;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import lombok.SneakyThrows;

/**
 * The HTTP API surface for mission packages. Provides upload and listing.
 */
final class MissionPackageApi {
    private static String missionPackagesPath = "api/v1/mission_packages";

    private static okhttp3.Request buildContentRequest(final ApiClient client) throws ApiException {
        return ApiClient.authorizedRequestBuilder(client, "/api/v1/content").build();
    }

    /**
     * The whole file is read once here to hash it and again when OkHttp writes the body, so the
     * hash matches only if the file does not change in between.
     */
    private static okhttp3.Request buildUploadRequest(final ApiClient client, final File file,
                                                                final String filename, @Nullable final ValueSink progressListener,
                                                                @Nullable final UploadOptions options) throws IOException, ApiException {
        final String sha256 = computeSha256(file);
        final okhttp3.MediaType mediaType =  okhttp3.MediaType.parse(
                "application/x-zip-compressed");
        final okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(
                client.getBaseUrl() + missionPackagesPath);

        // addQueryParameter percent-encodes the values, so filenames with spaces or ampersands
        // stay intact.
        okhttp3.HttpUrl.Builder builder = url.newBuilder().addQueryParameter("hash", sha256)
                .addQueryParameter("filename", filename);
        okhttp3.MultipartBody multipartBody =  new okhttp3.MultipartBody.Builder()
                .addFormDataPart("assetfile", filename, new FileUploadBody(file,
                        progressListener, options, mediaType)).build();
        // A null endpoint leaves the URL to be set here, after authorizedRequestBuilder has
        // checked the token.
        return ApiClient.authorizedRequestBuilder(client, null).url(builder.build().toString())
                .post(multipartBody)
                .build();
    }

    /**
     * Only SUCCESS with a non-empty body is parsed, taking Name, Hash, Size and the first
     * FederatedPaths entry. Every other case returns a result with null fields and size -1. A
     * success body that lacks one of those fields, or has an empty FederatedPaths array, throws a
     * RuntimeException.
     */
    private static ConnectResult toUploadResult(final ConnectStatus status,
                                                final @Nullable String text) {

        ConnectResult result = null;
        if (status == ConnectStatus.SUCCESS && text != null && !text.isEmpty()) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(text);
                result =
                        new ConnectResult(status,
                                json.getString("Name"),
                                json.getString("Hash"),
                                json.getInt("Size"),
                                json.getJSONArray("FederatedPaths").getString(0));
            } catch (org.json.JSONException e) {
                throw new RuntimeException("Unexpected data in upload response");
            }
        }
        if (result == null) {
            return new ConnectResult(status, null, null, -1, null);
        } else {
            return result;
        }
    }


    private static String computeSha256(final File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Can't happen since sha-256 is guaranteed there
            throw new RuntimeException("Unexpected exception computing hash");
        }
        // Reads in 2 MiB chunks; read returns -1 at end of file, which ends the loop.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            final int bufferSize = 2 * 1024 * 1024;
            final byte[] buffer = new byte[bufferSize];
            for (int count; (count = fileInputStream.read(buffer, 0, bufferSize)) > 0; ) {
                digest.update(buffer, 0, count);
            }
        }

        final StringBuilder res = new StringBuilder();
        for (final byte b : digest.digest()) {
            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
            // pair. Byte 0x0A gives "10a" and then "0a"; byte -1 masks to 0xff, gives "1ff" and
            // then "ff".
            res.append(Integer.toHexString((b & 0x00ff) | 0x0100).substring(1, 3));
        }
        return res.toString();
    }

    /**
     * Name, Size, CreatorUid, SubmissionUser, UID, MimeType and SubmissionDateTime are required,
     * while Hash is optional and defaults to an empty string. A null from Timestamp.parse throws
     * ApiException2 with -1. UID is passed to ContentItem twice.
     */
    private static ContentItem parseBundle(final org.json.JSONObject jsonBundle)
            throws ApiException2 {
        try {
            final String name = jsonBundle.getString("Name");
            final long size = jsonBundle.getLong("Size");
            final String creatorUid = jsonBundle.getString("CreatorUid");
            final String submissionUserId = jsonBundle.getString("SubmissionUser");
            final String uid = jsonBundle.getString("UID");
            final String mimeType = jsonBundle.getString("MimeType");
            String sha256 = "";

            if (jsonBundle.has("Hash")) {
                sha256 = jsonBundle.getString("Hash");
            }

            final Timestamp submissionTime = Timestamp.parse(jsonBundle.getString("SubmissionDateTime"));
            if (submissionTime == null) {
                throw new ApiException2("Submission time in an unexpected format", -1);
            }

            return new ContentItem(uid, name, submissionTime, size,
                    creatorUid, submissionUserId, uid, mimeType, sha256);
        } catch (final org.json.JSONException e) {
            throw new ApiException2("Bundle in an unexpected format", -1);
        }
    }

    /**
     * The list is presized to the array length. An ApiException2 from any single entry aborts the
     * whole parse instead of skipping that entry.
     */
    private static List<ContentItem> parseBundles(final String text)
            throws ApiException2 {
        try {
            org.json.JSONObject json = new org.json.JSONObject(text);
            org.json.JSONArray results = json.getJSONArray("results");
            List<ContentItem> bundleMetadataList =
                    new ArrayList<>(
                            results.length());
            for (int i = 0; i < results.length(); ++i) {
                org.json.JSONObject jsonBundle = results.getJSONObject(i);
                bundleMetadataList.add(parseBundle(jsonBundle));
            }
            return bundleMetadataList;
        } catch (final org.json.JSONException e) {
            throw new ApiException2("Invalid caltenix.data returned", -1);
        }
    }

    /**
     * See {@link ApiClient#listMissionPackages}
     */
    @SneakyThrows
    static List<ContentItem> listMissionPackages(final okhttp3.OkHttpClient httpClient,
                                                          final ApiClient client) throws ApiException, ApiException2 {

        String stringBody;

        try {
            stringBody = ApiClient.checkResponse(
                    httpClient.newCall(buildContentRequest(client)).execute(), true);
        } catch (ApiException e) {
            // Covers both a missing token and a 401 reply; clearing the token notifies listeners
            // before the exception is rethrown.
            client.setAccessToken(null);
            throw e;
        }

        if (stringBody == null) {
            return Collections.emptyList();
        }

        return parseBundles(stringBody);
    }

    /**
     * See {@link ApiClient#uploadMissionPackage}
     */
    static ConnectResult uploadMissionPackage(final okhttp3.OkHttpClient httpClient,
                                                           final ApiClient client, final File file,
                                                           @Nullable final String filename,
                                                           @Nullable final UploadOptions uploadOptions,
                                                           @Nullable final ValueSink progressListener) {
        try {
            final okhttp3.Request request;
            final String uploadFilename;

            // A null filename falls back to the file's own name, which is used both in the query
            // string and in the multipart part.
            if (filename != null) {
                uploadFilename = filename;
            } else {
                uploadFilename = file.getName();
            }

            try {
                request = buildUploadRequest(client, file, uploadFilename, progressListener, uploadOptions);
            } catch (ApiException exception) {
                client.setAccessToken(null);
                throw exception;
            }

            okhttp3.Response response;
            response = httpClient.newCall(request).execute();
            // 201 counts as success alongside 200. 422 maps to NAME_TAKEN and 500 to
            // ALREADY_EXISTS, each with an empty result, and any other code throws ApiException2
            // carrying it. The response is closed first because none of these branches reads its
            // body.
            if (response.code() != 200 && response.code() != 201) {
                response.close();
                if (response.code() == 422) {
                    return toUploadResult(ConnectStatus.NAME_TAKEN, null);
                } else if (response.code() == 500) {
                    return toUploadResult(ConnectStatus.ALREADY_EXISTS, null);
                }
                throw new ApiException2("Unexpected result when uploading bundle",
                        response.code());
            }

            // An empty success body still yields a SUCCESS result with null fields and size -1.
            return toUploadResult(ConnectStatus.SUCCESS, response.body().string());
        } catch (Throwable throwable) {
            // Every failure, IOException and ApiException2 included, leaves this method unchanged
            // through sneakyThrow although none is declared, so catching only RuntimeException
            // misses them.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
