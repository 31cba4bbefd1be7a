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

/**
 * The HTTP API surface for mission packages. Provides upload and listing.
 */
final class MissionPackageApi {
    private static String missionPackagesPath = "api/v1/mission_packages";

    private static d6.y_2 buildContentRequest(final ApiClient client) throws ApiException {
        return ApiClient.authorizedRequestBuilder(client, "/api/v1/content").a();
    }

    private static d6.y_2 buildUploadRequest(final ApiClient client, final File file,
                                                                final String filename, @Nullable final ValueSink progressListener,
                                                                @Nullable final UploadOptions options) throws IOException, ApiException {
        final String sha256 = computeSha256(file);
        final d6.t_2 mediaType =  d6.t_2.d(
                "application/x-zip-compressed");
        final d6.r_2 url = d6.r_2.k(
                client.getBaseUrl() + missionPackagesPath);

        d6.r_2.a_2 builder = url.o().a("hash", sha256)
                .a("filename", filename);
        d6.u_2 multipartBody =  new d6.u_2.a_2()
                .b("assetfile", filename, new FileUploadBody(file,
                        progressListener, options, mediaType)).d();
        d6.y_2 request1 = ApiClient.authorizedRequestBuilder(client, null).m(builder.b().toString())
                .i(multipartBody)
                .a();
        return request1;
    }

    private static ConnectResult toUploadResult(final ConnectStatus status,
                                                final @Nullable String text) {

        ConnectResult result = null;
        if (status == ConnectStatus.SUCCESS && text != null && !text.isEmpty()) {
            try {
                p6.c_2 json = new p6.c_2(text);
                result =
                        new ConnectResult(status,
                                json.k("Name"),
                                json.k("Hash"),
                                json.f("Size"),
                                json.g("FederatedPaths").b(0));
            } catch (p6.b_2 e) {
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
        FileInputStream fileInputStream = new FileInputStream(file);
        final int bufferSize = 2 * 1024 * 1024;
        final byte[] buffer = new byte[bufferSize];
        for (int count; (count = fileInputStream.read(buffer, 0, bufferSize)) > 0; ) {
            digest.update(buffer, 0, count);
        }

        final StringBuilder res = new StringBuilder();
        for (final byte b : digest.digest()) {
            res.append(Integer.toHexString((b & 0x00ff) | 0x0100).substring(1, 3));
        }
        return res.toString();
    }

    private static ContentItem parseBundle(final p6.c_2 jsonBundle)
            throws ApiException2 {
        try {
            final String name = jsonBundle.k("Name");
            final long size = jsonBundle.j("Size");
            final String creatorUid = jsonBundle.k("CreatorUid");
            final String submissionUserId = jsonBundle.k("SubmissionUser");
            final String uid = jsonBundle.k("UID");
            final String mimeType = jsonBundle.k("MimeType");
            String sha256 = "";

            if (jsonBundle.l("Hash")) {
                sha256 = jsonBundle.k("Hash");
            }

            final Timestamp submissionTime = Timestamp.parse(jsonBundle.k("SubmissionDateTime"));
            if (submissionTime == null) {
                throw new ApiException2("Submission time in an unexpected format", -1);
            }

            return new ContentItem(uid, name, submissionTime, size,
                    creatorUid, submissionUserId, uid, mimeType, sha256);
        } catch (final p6.b_2 e) {
            throw new ApiException2("Bundle in an unexpected format", -1);
        }
    }

    private static List<ContentItem> parseBundles(final String text)
            throws ApiException2 {
        try {
            p6.c_2 json = new p6.c_2(text);
            p6.a_2 results = json.g("results");
            List<ContentItem> bundleMetadataList =
                    new ArrayList<>(
                            results.c());
            for (int i = 0; i < results.c(); ++i) {
                p6.c_2 jsonBundle = results.a(i);
                bundleMetadataList.add(parseBundle(jsonBundle));
            }
            return bundleMetadataList;
        } catch (final p6.b_2 e) {
            throw new ApiException2("Invalid caltenix.data returned", -1);
        }
    }

    /**
     * See {@link ApiClient#listMissionPackages}
     */
    static List<ContentItem> listMissionPackages(final d6.v_2 httpClient,
                                                          final ApiClient client) throws ApiException, ApiException2 {

        String stringBody;

        try {
            stringBody = ApiClient.checkResponse(
                    httpClient.u(buildContentRequest(client)).d(), true);
        } catch (ApiException e) {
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
    static ConnectResult uploadMissionPackage(final d6.v_2 httpClient,
                                                           final ApiClient client, final File file,
                                                           @Nullable final String filename,
                                                           @Nullable final UploadOptions uploadOptions,
                                                           @Nullable final ValueSink progressListener) {
        try {
            final d6.y_2 request;
            final String uploadFilename;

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

            d6.a0_2 response;
            response = httpClient.u(request).d();
            if (response.g() != 200 && response.g() != 201) {
                if (response.g() == 422) {
                    return toUploadResult(ConnectStatus.NAME_TAKEN, null);
                } else if (response.g() == 500) {
                    return toUploadResult(ConnectStatus.ALREADY_EXISTS, null);
                }
                throw new ApiException2("Unexpected result when uploading bundle",
                        response.g());
            }

            return toUploadResult(ConnectStatus.SUCCESS, response.d().B());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
