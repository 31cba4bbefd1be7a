package m1;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class g_2 extends g1.a_2 {
   g_2(IBinder binder) {
      super(binder, "com.google.android.gms.signin.internal.ISignInService");
   }

   /**
    * Sends the request and the callback binder as transaction 12; write order must match what the
    * receiving side reads.
    */
   public final void J(j_2 request, f_2 callbacks) throws RemoteException {
      Parcel parcel = this.c();
      g1.c_2.c(parcel, request);
      g1.c_2.d(parcel, callbacks);
      this.d(12, parcel);
   }
}
