package app.telemetry;

import android.content.Context;
import android.os.Looper;

import api.ClientApi;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

import client.ClientOptions;
import client.ClientSettings;

/**
 * Builds a TelemetryServiceClient. The options object must be a ClientOptions, or the cast throws.
 */
final class TelemetryClientFactory extends ClientApi.ClientFactory {
    TelemetryClientFactory() {
    }

    @Override
    public final ClientApi.ApiClientInstance buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionFailedListener failedListener, ConnectionCallbacks callbacks) {
        return new TelemetryServiceClient(context, looper, settings, (ClientOptions) options, failedListener, callbacks);
    }
}
