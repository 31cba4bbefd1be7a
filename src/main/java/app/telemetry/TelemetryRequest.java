/*
 * Remote call run once the service is connected: it passes the held TelemetryData to the telemetry
 * service's log and then completes the task with a null result.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryRequest implements RemoteCall {
    public final TelemetryData request;

    public TelemetryRequest(TelemetryData telemetryData) {
        this.request = telemetryData;
    }

    /**
     * If log throws RemoteException, setResult is never reached and the exception leaves accept.
     */
    @Override
    public final void accept(Object client, Object completer) throws RemoteException {
        ((TelemetryServiceInterface) ((TelemetryServiceClient) client).getService()).log(this.request);
        ((TaskCompletionSource) completer).setResult(null);
    }
}
