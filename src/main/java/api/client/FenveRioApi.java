/*
 * Fetches account metadata and flyaway kit lists over HTTP for an ApiClient and turns the JSON
 * replies into AccessToken and Session objects. Each fetch builds a request, runs it synchronously
 * on the given OkHttpClient and passes the response through ApiClient.checkResponse. If that
 * throws ApiException, the client's stored access token is cleared before the exception is
 * rethrown. Parse failures and unreadable timestamps surface as ApiException2 with code -1.
 */
package api.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model2.AccessToken;
import app.model2.Session;
import app.model2.Timestamp;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;
import lombok.SneakyThrows;

final class FenveRioApi {

    /**
     * POSTs an empty JSON-typed body with headers built from the given token. The path is appended
     * straight onto the base URL, so that URL must end with a slash to form a valid path.
     */
    private static Request buildMetadataRequest(final ApiClient c,
            final String token) {

        final Headers builder = HttpHeaders.authHeaders(token).build();

        return new Request.Builder()
                .headers(builder)
                .post(RequestBody.create(ApiClient.jsonMediaType, ""))
                .url(c.getBaseUrl() + "api/v1/fenverio/metadata")
                .build();

    }

    /**
     * Reads six required string fields; a missing one makes org.json throw JSONException, which
     * parseKits turns into ApiException2. Both times must normalize, and the start time is checked
     * first, so a bad start is reported even when the end is also bad.
     */
    @SneakyThrows
    private static Session parseKit(final JSONObject o) throws ApiException2 {
        final String uid = o.getString("uid");
        final String name = o.getString("name");
        final String token = o.getString("token");
        final String startOn = o.getString("start_on");
        final String endOn = o.getString("end_on");
        final String tag = o.getString("tak_group_tag");
        final Timestamp ts = TimeNormalizer.normalizeTime(startOn);
        final Timestamp te = TimeNormalizer.normalizeTime(endOn);
        if (ts == null) {
            throw new ApiException2("Invalid format for start on time", -1);
        }
        if (te == null) {
            throw new ApiException2("Invalid format for end on time", -1);
        }
        return new Session(uid, name, token, ts, te, tag);
    }

    /**
     * Expects a FENVERIO object holding U, R, G and P strings, which go to AccessToken in that
     * order. Any parse error or missing key becomes ApiException2 with code -1.
     */
    private static AccessToken parseToken(final String json)
            throws ApiException2 {
        try {
            final JSONObject root = new JSONObject(json);
            final JSONObject first = root.getJSONObject("FENVERIO");
            final String user = first.getString("U");
            final String role = first.getString("R");
            final String group = first.getString("G");
            final String resource = first.getString("P");
            return new AccessToken(user, role, group, resource);
        } catch (final JSONException e) {
            throw new ApiException2("Response not in expected format", -1);
        }
    }

    @SneakyThrows
    static AccessToken fetchToken(final OkHttpClient builder, final ApiClient c,
            final String token) throws ApiException, ApiException2 {
        final Response response = builder.newCall(buildMetadataRequest(c, token))
                .execute();
        final String responseString;
        try {
            responseString = ApiClient.checkResponse(response, true);
        } catch (final ApiException e) {
            c.setAccessToken(null);
            throw e;
        }
        return parseToken(responseString);
    }

    /**
     * A null body from checkResponse gives an empty list rather than an error. Token clearing on
     * ApiException works as in fetchToken.
     */
    @SneakyThrows
    static List<Session> fetchKits(final OkHttpClient builder, final ApiClient c)
            throws ApiException, ApiException2 {

        final Request request = ApiClient.authorizedRequestBuilder(c,
                "api/v1/flyaway_kits").get().build();

        final Response response = builder.newCall(request).execute();
        final String responseString;
        try {
            responseString = ApiClient.checkResponse(response, true);
        } catch (final ApiException e) {
            c.setAccessToken(null);
            throw e;
        }
        if (responseString == null) {
            return Collections.emptyList();
        }
        return parseKits(responseString);
    }

    /**
     * Elements are converted in array order, and one bad element fails the whole list: JSON errors
     * become ApiException2 here, and timestamp errors propagate from parseKit.
     */
    private static List<Session> parseKits(final String json)
            throws ApiException2 {
        try {
            final JSONArray array = new JSONArray(json);
            final List<Session> l = new ArrayList<Session>(array.length());
            for (int i = 0; i < array.length(); i++) {
                l.add(parseKit(array.getJSONObject(i)));
            }
            return l;
        } catch (final JSONException e) {
            throw new ApiException2("Invalid caltenix data returned", -1);
        }
    }

}
