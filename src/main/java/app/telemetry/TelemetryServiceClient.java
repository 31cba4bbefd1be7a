package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

import features.Features;

import model.Feature;

import client.BaseClient;
import client.ClientOptions;
import client.ClientSettings;

/**
 * Connects to the client telemetry service through an action intent and looks the service up
 * dynamically.
 */
public final class TelemetryServiceClient extends BaseClient {
    private final ClientOptions clientOptions;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings, ClientOptions options, ConnectionFailedListener failedListener, ConnectionCallbacks callbacks) {
        // 270 is the service id this client passes to BaseClient.
        super(context, looper, 270, settings, failedListener, callbacks);
        this.clientOptions = options;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean useDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        // Connection needs at least this version of the service package.
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // An in-process implementation is used directly; otherwise the binder is wrapped.
        return localInterface instanceof TelemetryServiceInterface ? (TelemetryServiceInterface) localInterface : new TelemetryServiceInterface(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return Features.API_FEATURES;
    }

    @Override
    protected final Bundle getServiceRequestExtraArgs() {
        // The client options travel to the service as extras in the connection request.
        return this.clientOptions.toBundle();
    }
}
