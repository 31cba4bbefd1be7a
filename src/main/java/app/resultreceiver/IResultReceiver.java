/*
 * Binder interface that carries an int result code and an optional Bundle across processes. The
 * stub side decodes transaction code 1 into onReceiveResult. asInterface turns a raw IBinder into
 * the local stub when it lives in this process, or into a Proxy when it does not.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData);

    public static abstract class ResultReceiverStub extends Binder implements IResultReceiver {

        private static class Proxy implements IResultReceiver {

            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                throw new UnsupportedOperationException();
            }
        }

        public ResultReceiverStub() {
            // Registering under this descriptor is what lets queryLocalInterface in asInterface
            // hand back this same object in-process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * A null binder gives null. A binder from this process that registered the descriptor is
         * returned as itself; any other is wrapped in Proxy.
         */
        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (localInterface == null || !(localInterface instanceof IResultReceiver)) {
                return new Proxy(binder);
            }
            return (IResultReceiver) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For call transactions the sender must have written the matching interface token
            // first; enforceInterface rejects the call otherwise.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            // A descriptor query is answered with the descriptor string and needs no further data.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads the int result code and then the nullable Bundle, so a sender must write
                // them in that order.
                onReceiveResult(data.readInt(), ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                return true;
            }
        }
    }

    class ParcelHelper {
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // A leading int marks whether an object follows: 0 gives null without reading more,
            // and any other value reads a Bundle.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
