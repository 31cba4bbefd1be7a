/*
 * Parcelable result callback. Writing it to a parcel creates, at most once, a RemoteResultReceiver
 * stub and sends its binder; a copy read back from a parcel holds an IResultReceiver for that
 * binder. When the stub gets a result it runs onReceiveResult, which subclasses override, through
 * the Handler if one is set and directly otherwise.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {

        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    final Handler handler;
    final boolean isRemote;
    IResultReceiver receiver;

    class RemoteResultReceiver extends IResultReceiver.ResultReceiverStub {
        RemoteResultReceiver() {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // With a Handler the result is posted as a ResultRunnable and runs on that Handler's
            // thread; without one it runs on the thread that delivered the binder call.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    /**
     * A copy read from a parcel has no Handler and only wraps the binder written by the sender. In
     * the same process asInterface returns the sender's own stub.
     */
    ResultReceiver(Parcel parcel) {
        this.isRemote = false;
        this.handler = null;
        this.receiver = IResultReceiver.ResultReceiverStub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing by default; subclasses override it to act on results.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Synchronized so that concurrent writes create only one stub and every parcel carries the
        // same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new RemoteResultReceiver();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
