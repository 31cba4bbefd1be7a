/*
 * GoogleApi client that sends TelemetryData to the Google Play services client telemetry service.
 * API ties the name "ClientTelemetry.API" to TelemetryClientFactory, which builds the
 * TelemetryServiceClient connection. log wraps the data in a TelemetryRequest and runs it as a
 * best-effort task.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Api;

import com.google.android.gms.internal.base.zaf;

import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    private static final Api.AbstractClientBuilder CLIENT_FACTORY = new TelemetryClientFactory();
    private static final Api API = new Api("ClientTelemetry.API", CLIENT_FACTORY, CLIENT_KEY);
    public static final int DEFAULT_OPTIONS = 0;

    public TelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        // The call requires the features in zaf.zaa and does not try to resolve missing features
        // on its own.
        builder.setFeatures(zaf.zaa);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRequest(telemetryData));
        // The returned Task completes when TelemetryRequest sets its result after the service's
        // log call.
        return doBestEffortWrite(builder.build());
    }
}
