package api.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model2.AccessToken;
import app.model2.Session;
import app.model2.Timestamp;
import d6.a0_2;
import d6.q_2;
import d6.v_2;
import d6.y_2;
import d6.z_2;
import json.JsonList;
import json.JsonMap;
import json.JsonParseException;

final class FenveRioApi {

    private static y_2 buildMetadataRequest(final ApiClient c,
            final String token) {

        final q_2 builder = HttpHeaders.authHeaders(token).build();

        return new y_2.a_2()
                .f(builder)
                .i(z_2.d(ApiClient.jsonMediaType, ""))
                .m(c.getBaseUrl() + "api/v1/fenverio/metadata")
                .a();

    }

    private static Session parseKit(final JsonMap o) throws ApiException2 {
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

    private static AccessToken parseToken(final String json)
            throws ApiException2 {
        try {
            final JsonMap root = new JsonMap(json);
            final JsonMap first = root.getObject("FENVERIO");
            final String user = first.getString("U");
            final String role = first.getString("R");
            final String group = first.getString("G");
            final String resource = first.getString("P");
            return new AccessToken(user, role, group, resource);
        } catch (final JsonParseException e) {
            throw new ApiException2("Response not in expected format", -1);
        }
    }

    static AccessToken fetchToken(final v_2 builder, final ApiClient c,
            final String token) throws ApiException, ApiException2 {
        final a0_2 response = builder.u(buildMetadataRequest(c, token))
                .d();
        final String responseString;
        try {
            responseString = ApiClient.checkResponse(response, true);
        } catch (final ApiException e) {
            c.setAccessToken(null);
            throw e;
        }
        return parseToken(responseString);
    }

    static List<Session> fetchKits(final v_2 builder, final ApiClient c)
            throws ApiException, ApiException2 {

        final y_2 request = ApiClient.authorizedRequestBuilder(c,
                "api/v1/flyaway_kits").c().a();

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
        return parseKits(responseString);
    }

    private static List<Session> parseKits(final String json)
            throws ApiException2 {
        try {
            final JsonList array = new JsonList(json);
            final List<Session> l = new ArrayList<Session>(array.size());
            for (int i = 0; i < array.size(); i++) {
                l.add(parseKit(array.getMap(i)));
            }
            return l;
        } catch (final JsonParseException e) {
            throw new ApiException2("Invalid caltenix data returned", -1);
        }
    }

}
