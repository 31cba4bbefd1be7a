package api.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import app.model2.Connection;
import app.model2.Slot;
import app.model2.Timestamp;
import d6.a0_2;
import d6.v_2;
import d6.y_2;
import d6.z_2;
import json.JsonList;
import json.JsonMap;
import json.JsonParseException;

final class TakServerApi {

    private static y_2 buildTokenRequest(final ApiClient c,
            final String resourceKey, final boolean autoAck)
            throws ApiException {

        final JsonObject resourceSettings = new JsonObject();
        resourceSettings.put("auto_ack", autoAck ? "true" : "false");

        final String json = new JsonObject()
                .put("resource_key", resourceKey)
                .put("resource_type", "TAKSERVER")
                .putObject("resource_settings", resourceSettings).toJson();
        return ApiClient.authorizedRequestBuilder(c, "api/v1/access/token")
                .i(z_2.d(ApiClient.jsonMediaType, json))
                .a();
    }

    static Slot fetchServer(final v_2 builder, final ApiClient c,
            final String id) throws ApiException, ApiException2 {
        final y_2 request = ApiClient
                .authorizedRequestBuilder(c, "api/v1/tak_servers/" + id).c()
                .a();
        final a0_2 response = builder.u(request).d();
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
            final JsonMap obj = new JsonMap(responseString);
            return parseServer(obj);
        } catch (final JsonParseException e) {
            throw new ApiException2("Invalid data returned", -1);
        }
    }

    static Connection fetchAccessToken(final v_2 builder, final ApiClient c,
            final String resourceKey, @Nullable final String overrideEndPoint,
            final boolean ack) throws ApiException, ApiException2 {
        final y_2 request = buildTokenRequest(c, resourceKey, ack);
        final a0_2 response = builder.u(request).d();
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
            final JsonMap root = new JsonMap(responseString);
            final String access = root.getString("access_token");

            final String refresh = root.getString("refresh_token");
            final String endPoint;
            if (overrideEndPoint == null) {
                endPoint = root.getString("end_point");
            } else {
                endPoint = overrideEndPoint;
            }
            c.setAccessToken(refresh);

            return new TakStreamClient(builder, endPoint, access);

        } catch (final JsonParseException e) {
            throw new ApiException2("Invalid response from server", -1);
        }
    }

    static List<Slot> fetchServers(final v_2 builder, final ApiClient c)
            throws ApiException, ApiException2 {

        final y_2 request = ApiClient.authorizedRequestBuilder(c,
                "api/v1/tak_servers").c().a();
        final a0_2 response = builder.u(request).d();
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

    private static Slot parseServer(final JsonMap x) throws ApiException2 {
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

    private static List<Slot> parseServers(final String json)
            throws ApiException2 {
        try {
            final JsonList array = new JsonList(json);
            final List<Slot> l = new ArrayList<Slot>(array.size());
            for (int i = 0; i < array.size(); i++) {
                l.add(parseServer(array.getMap(i)));
            }
            return l;
        } catch (final JsonParseException e) {
            throw new ApiException2("Invalid caltenix.data returned", -1);
        }
    }
}
