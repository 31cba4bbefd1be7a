/*
 * Client side of the sign-in service interface named in the constructor; it sends a sign-in
 * request and its callbacks in one parcel.
 */
package m1;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceProxy extends com.google.android.gms.internal.base.zaa {
   SignInServiceProxy(IBinder binder) {
      super(binder, "com.google.android.gms.signin.internal.ISignInService");
   }

   public final void signIn(SignInRequest request, ISignInCallbacks callbacks) throws RemoteException {
      Parcel parcel = this.zaa();
      com.google.android.gms.internal.base.zac.zad(parcel, request);
      com.google.android.gms.internal.base.zac.zae(parcel, callbacks);
      // Both arguments are passed to zac together under code 12.
      this.zac(12, parcel);
   }
}
