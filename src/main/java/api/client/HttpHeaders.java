/*
 * Builds OkHttp header sets for JSON API calls. Both methods accept JSON responses and add a
 * Bearer Authorization header only when a token is given; they differ only in the Content-type
 * they declare. Builders are returned so callers can add more headers.
 */
package api.client;

import javax.annotation.Nullable;

import okhttp3.Headers;

final class HttpHeaders {
    static Headers.Builder authHeaders(@Nullable String token) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Accept", "application/json");
        builder.add("Content-type", "application/json");
        if (token != null) {
            builder.add("Authorization", "Bearer " + token);
        }

        return builder;
    }

    static Headers.Builder contentHeaders(String contentType, @Nullable String token) {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Accept", "application/json");
        builder.add("Content-type", contentType);
        if (token != null) {
            builder.add("Authorization", "Bearer " + token);
        }

        return builder;
    }
}
