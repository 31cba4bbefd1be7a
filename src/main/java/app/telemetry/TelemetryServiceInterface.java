// Own copy of the Play services IClientTelemetryService proxy (service.zai, whose constructor is package-private).
package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Sends telemetry to the client telemetry service over the given binder.
 */
public final class TelemetryServiceInterface extends com.google.android.gms.internal.base.zaa implements IInterface {
    TelemetryServiceInterface(IBinder binder) {
        // This descriptor must match the remote service's interface name, or the service rejects
        // the transaction.
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    /**
     * Writes the data as transaction 1, one way.
     */
    public final void log(TelemetryData telemetryData) throws RemoteException {
        Parcel parcel = this.zaa();
        com.google.android.gms.internal.base.zac.zad(parcel, telemetryData);
        // The transaction number must match the remote side's numbering for log.
        this.zad(1, parcel);
    }
}
