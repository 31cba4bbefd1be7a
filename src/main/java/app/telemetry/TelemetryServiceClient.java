/*
 * GmsClient for the Google Play services client telemetry service. It names the service descriptor
 * and start action, reports a minimum APK version, and wraps the returned binder in
 * TelemetryServiceInterface, on which TelemetryRequest calls log. Extra arguments from the options
 * go with the service request.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.internal.base.zaf;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryServiceClient extends GmsClient {
    private final TelemetryLoggingOptions clientOptions;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        // 270 is the service id this client passes to GmsClient.
        super(context, looper, 270, settings, callbacks, failedListener);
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
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // With no binder there is no interface to return.
        if (binder == null) {
            return null;
        }
        // A binder from this process of the right type is used as is; any other is wrapped in a
        // new TelemetryServiceInterface.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return localInterface instanceof TelemetryServiceInterface ? (TelemetryServiceInterface) localInterface : new TelemetryServiceInterface(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        // Reports zaf.zab as its features, while TelemetryClient.log requires zaf.zaa.
        return zaf.zab;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // The extra arguments come from the options given to the constructor, through their zaa
        // method.
        return this.clientOptions.zaa();
    }
}
