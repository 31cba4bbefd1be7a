/*
 * Lists and looks up TAK servers and obtains stream access tokens for them through an ApiClient.
 * Each call builds an authorized request, runs it synchronously and passes the reply through
 * ApiClient.checkResponse. An ApiException from that check clears the client's stored access token
 * and is rethrown. fetchAccessToken goes further: it saves the returned refresh token on the
 * client and returns a TakStreamClient that starts connecting to the endpoint at once. JSON and
 * timestamp problems become ApiException2 with code -1.
 */
package api.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import app.model2.Connection;
import app.model2.Slot;
import app.model2.Timestamp;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;
import lombok.SneakyThrows;

final class TakServerApi {

    /**
     * auto_ack is sent as the string "true" or "false", not as a JSON boolean. With key k and ack
     * on, the body carries resource_key k, resource_type TAKSERVER and resource_settings holding
     * auto_ack "true".
     */
    private static Request buildTokenRequest(final ApiClient c,
            final String resourceKey, final boolean autoAck)
            throws ApiException {

        final JsonObject resourceSettings = new JsonObject();
        resourceSettings.put("auto_ack", autoAck ? "true" : "false");

        final String json = new JsonObject()
                .put("resource_key", resourceKey)
                .put("resource_type", "TAKSERVER")
                .putObject("resource_settings", resourceSettings).toJson();
        return ApiClient.authorizedRequestBuilder(c, "api/v1/access/token")
                .post(RequestBody.create(ApiClient.jsonMediaType, json))
                .build();
    }

    /**
     * A null body is treated as a missing server and raises ApiException2 with "Group does not
     * exist". A malformed body raises ApiException2 as well, also with code -1.
     */
    @SneakyThrows
    static Slot fetchServer(final OkHttpClient builder, final ApiClient c,
            final String id) throws ApiException, ApiException2 {
        final Request request = ApiClient
                .authorizedRequestBuilder(c, "api/v1/tak_servers/" + id).get()
                .build();
        final Response response = builder.newCall(request).execute();
        final String responseString;
        try {
            responseString = ApiClient.checkResponse(response, true);
        } catch (final ApiException e) {
            c.setAccessToken(null);
            throw e;
        }
        if (responseString == null) {
            throw new ApiException2("Group does not exist", -1);
        }
        try {
            final JSONObject obj = new JSONObject(responseString);
            return parseServer(obj);
        } catch (final JSONException e) {
            throw new ApiException2("Invalid data returned", -1);
        }
    }

    /**
     * When overrideEndPoint is non-null it is used as the endpoint, and the end_point field is
     * then never read, so it may be absent. The access token is used as the WebSocket bearer,
     * while the refresh token is kept on the client.
     */
    @SneakyThrows
    static Connection fetchAccessToken(final OkHttpClient builder, final ApiClient c,
            final String resourceKey, @Nullable final String overrideEndPoint,
            final boolean ack) throws ApiException, ApiException2 {
        final Request request = buildTokenRequest(c, resourceKey, ack);
        final Response response = builder.newCall(request).execute();
        final String responseString;
        try {
            responseString = ApiClient.checkResponse(response, true);
        } catch (final ApiException e) {
            c.setAccessToken(null);
            throw e;
        }
        if (responseString == null) {
            throw new ApiException2("Invalid response from server", -1);
        }
        try {
            final JSONObject root = new JSONObject(responseString);
            final String access = root.getString("access_token");

            final String refresh = root.getString("refresh_token");
            final String endPoint;
            if (overrideEndPoint == null) {
                endPoint = root.getString("end_point");
            } else {
                endPoint = overrideEndPoint;
            }
            // Reached only after all three fields have parsed, so a JSON error leaves the client's
            // stored token unchanged.
            c.setAccessToken(refresh);

            return new TakStreamClient(builder, endPoint, access);

        } catch (final JSONException e) {
            throw new ApiException2("Invalid response from server", -1);
        }
    }

    /**
     * A null body gives an empty list. Token clearing on ApiException works as in the other
     * fetches.
     */
    @SneakyThrows
    static List<Slot> fetchServers(final OkHttpClient builder, final ApiClient c)
            throws ApiException, ApiException2 {

        final Request request = ApiClient.authorizedRequestBuilder(c,
                "api/v1/tak_servers").get().build();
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
        return parseServers(responseString);
    }

    /**
     * id is read as a number and turned into its decimal string, so 42 becomes "42". Both
     * timestamps must normalize, and the creation time is checked first.
     */
    @SneakyThrows
    private static Slot parseServer(final JSONObject x) throws ApiException2 {
        final String id = String.valueOf(x.getLong("id"));
        final String tag = x.getString("flow_tag");
        final String name = x.getString("name");
        final String descr = x.getString("description");
        final String ct = x.getString("created_at");
        final String ut = x.getString("updated_at");
        final Timestamp tc = TimeNormalizer.normalizeTime(ct);
        final Timestamp tu = TimeNormalizer.normalizeTime(ut);
        if (tc == null) {
            throw new ApiException2("Invalid format for creation time", -1);
        }
        if (tu == null) {
            throw new ApiException2("Invalid format for updated time", -1);
        }
        return new Slot(id, tag, name, descr, tc, tu);

    }

    /**
     * One bad element fails the whole list. JSON errors become ApiException2 here, and timestamp
     * errors come from parseServer.
     */
    private static List<Slot> parseServers(final String json)
            throws ApiException2 {
        try {
            final JSONArray array = new JSONArray(json);
            final List<Slot> l = new ArrayList<Slot>(array.length());
            for (int i = 0; i < array.length(); i++) {
                l.add(parseServer(array.getJSONObject(i)));
            }
            return l;
        } catch (final JSONException e) {
            throw new ApiException2("Invalid caltenix.data returned", -1);
        }
    }
}
