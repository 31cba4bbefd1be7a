package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import api.ApiClientBase;
import api.ClientApi;

import features.Features;

import client.ClientOptions;
import client.TelemetryApi;
import client.TelemetryData;

import tasks.Task;

/**
 * Entry point for logging telemetry through the ClientTelemetry.API.
 */
public final class TelemetryClient extends ApiClientBase implements TelemetryApi {
    private static final ClientApi.ClientKey CLIENT_KEY = new ClientApi.ClientKey();
    private static final ClientApi.ClientFactory CLIENT_FACTORY = new TelemetryClientFactory();
    private static final ClientApi API = new ClientApi("ClientTelemetry.API", CLIENT_FACTORY, CLIENT_KEY);
    public static final int DEFAULT_OPTIONS = 0;

    public TelemetryClient(Context context, ClientOptions options) {
        super(context, API, options, ApiClientBase.Settings.DEFAULT);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(Features.TELEMETRY_FEATURES);
        // Calls that need missing features fail rather than prompting to resolve them.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRequest(telemetryData));
        return submit(builder.build());
    }
}
