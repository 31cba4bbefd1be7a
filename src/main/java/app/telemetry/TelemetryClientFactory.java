/*
 * Builder that GoogleApi calls through TelemetryClient's Api to create each
 * TelemetryServiceClient, passing the context, looper, settings and callbacks through unchanged.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

final class TelemetryClientFactory extends Api.AbstractClientBuilder {
    TelemetryClientFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        // Options arrive as Object. The cast relies on them being the TelemetryLoggingOptions that
        // TelemetryClient was built with; any other type throws ClassCastException.
        return new TelemetryServiceClient(context, looper, settings, (TelemetryLoggingOptions) options, callbacks, failedListener);
    }
}
