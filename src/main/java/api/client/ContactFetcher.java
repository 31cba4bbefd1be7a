package api.client;

import app.http.HttpCall;
import app.http.MessageBuffer;
import app.json.JsonException;
import app.json.JsonObject;
import app.model2.Config;

final class ContactFetcher {

    // UTIL
    private static Config toContact(JsonObject root) {
        // extract info from response
        String uid = String.valueOf(root.getLong("id"));
        String name = root.getString("full_name");
        String callsign = root.getString("callsign");
        String email = root.getString("email");
        String org = root.getString("title");
        // The flag defaults to false when the key is absent.
        boolean flyaway = root.hasKey("flyaway_kits_enabled") ? root.getBoolean("flyaway_kits_enabled") : false;
        return new Config(uid, callsign, name, org, email, flyaway);
    }

    /**
     * Any failure of the call clears the client's access token before the exception is passed on.
     */
    static Config fetchContact(MessageBuffer buffer, ApiClient client) throws ApiException, ApiResponseException {
        // build url
        HttpCall call = buffer.newRequest(ApiClient.authorizedRequestBuilder(client, "api/v1/myinfo").url().asString()).build();
        String response;
        try {
            response = ApiClient.checkResponse(call, true);
        } catch (ApiException ex) {
            client.setAccessToken(null);
            throw ex;
        }

        // A null body is reported as the user not being in the group.
        if (response == null) {
            throw new ApiResponseException("User not present in group", -1);
        }

        try {
            JsonObject root = new JsonObject(response);
            return toContact(root);
        } catch (JsonException ex) {
            throw new ApiResponseException("Data not in expected format", -1);
        }
    }
}
