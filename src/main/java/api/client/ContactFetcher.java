/*
 * Fetches the signed-in user's profile from the api/v1/myinfo endpoint and maps its JSON body to a
 * Config. fetchContact performs the call and maps the errors, and toContact extracts the fields.
 */
package api.client;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import app.model2.Config;
import lombok.SneakyThrows;

final class ContactFetcher {

    // UTIL
    @SneakyThrows
    private static Config toContact(JSONObject root) {
        // extract info from response
        String uid = String.valueOf(root.getLong("id"));
        String name = root.getString("full_name");
        String callsign = root.getString("callsign");
        String email = root.getString("email");
        String org = root.getString("title");
        boolean flyaway = root.has("flyaway_kits_enabled") ? root.getBoolean("flyaway_kits_enabled") : false;
        return new Config(uid, callsign, name, org, email, flyaway);
    }

    @SneakyThrows
    static Config fetchContact(OkHttpClient buffer, ApiClient client) throws ApiException, ApiException2 {
        // build url
        Response call = buffer.newCall(ApiClient.authorizedRequestBuilder(client, "api/v1/myinfo").get().build()).execute();
        String response;
        try {
            response = ApiClient.checkResponse(call, true);
        } catch (ApiException ex) {
            // A rejected request clears the client's access token before the exception is
            // rethrown.
            client.setAccessToken(null);
            throw ex;
        }

        // A null body from checkResponse is treated as the user not belonging to the group.
        if (response == null) {
            throw new ApiException2("User not present in group", -1);
        }

        try {
            JSONObject root = new JSONObject(response);
            return toContact(root);
        } catch (JSONException ex) {
            throw new ApiException2("Data not in expected format", -1);
        }
    }
}
