package app.session;

import com.google.gson.Gson;
import com.ralvaza.caltenix.data.datasync.putfeed.PutFeedData;
import com.ralvaza.caltenix.data.datasync.putfeed.PutFeedResponse;

/**
 * Singleton that injects a token into PutFeed JSON payloads.
 *
 * <p>The token is set on the first data entry and the payload is serialized again.
 */
public final class PutFeedSerializer {
    public static final PutFeedSerializer instance = new PutFeedSerializer();

    private PutFeedSerializer() {}

    /**
     * Only the first data entry gets the token; an empty data list throws rather than returning
     * the input unchanged.
     */
    public final String injectToken(String json, String token) {
        Gson gson = new Gson();
        PutFeedResponse response = gson.fromJson(json, PutFeedResponse.class);
        PutFeedData record = (PutFeedData) response.getData().get(0);
        record.setToken(token);
        String updated = gson.toJson(response);
        return updated;
    }
}
