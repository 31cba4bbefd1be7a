package m1;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class e_2 extends com.google.android.gms.internal.base.zab implements f_2 {
   public e_2() {
      super("com.google.android.gms.signin.internal.ISignInCallbacks");
   }

   @Override
   protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
      switch (code) {
         case 3: {
            ConnectionResult connectionResult = (ConnectionResult) com.google.android.gms.internal.base.zac.zaa(data, ConnectionResult.CREATOR);
            b_2 result = (b_2) com.google.android.gms.internal.base.zac.zaa(data, b_2.CREATOR);
            // Consumed before the reply is written, whatever the code.
            com.google.android.gms.internal.base.zac.zab(data);
            break;
         }
         case 4:
         case 6: {
            Status status = (Status) com.google.android.gms.internal.base.zac.zaa(data, Status.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            break;
         }
         case 7: {
            Status status = (Status) com.google.android.gms.internal.base.zac.zaa(data, Status.CREATOR);
            GoogleSignInAccount account = (GoogleSignInAccount) com.google.android.gms.internal.base.zac.zaa(data, GoogleSignInAccount.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            break;
         }
         case 8: {
            l_2 response = (l_2) com.google.android.gms.internal.base.zac.zaa(data, l_2.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            this.y(response);
            break;
         }
         case 9: {
            h_2 accounts = (h_2) com.google.android.gms.internal.base.zac.zaa(data, h_2.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            break;
         }
         default:
            // Unknown codes return false without writing a reply.
            return false;
      }

      reply.writeNoException();
      return true;
   }
}
