package m1;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class e_2 extends g1.b_2 implements f_2 {
   public e_2() {
      super("com.google.android.gms.signin.internal.ISignInCallbacks");
   }

   @Override
   protected final boolean J(int code, Parcel data, Parcel reply, int flags) {
      switch (code) {
         case 3: {
            v0.a_2 connectionResult = (v0.a_2) g1.c_2.a(data, v0.a_2.CREATOR);
            b_2 result = (b_2) g1.c_2.a(data, b_2.CREATOR);
            // Consumed before the reply is written, whatever the code.
            g1.c_2.b(data);
            break;
         }
         case 4:
         case 6: {
            Status status = (Status) g1.c_2.a(data, Status.CREATOR);
            g1.c_2.b(data);
            break;
         }
         case 7: {
            Status status = (Status) g1.c_2.a(data, Status.CREATOR);
            GoogleSignInAccount account = (GoogleSignInAccount) g1.c_2.a(data, GoogleSignInAccount.CREATOR);
            g1.c_2.b(data);
            break;
         }
         case 8: {
            l_2 response = (l_2) g1.c_2.a(data, l_2.CREATOR);
            g1.c_2.b(data);
            this.y(response);
            break;
         }
         case 9: {
            h_2 accounts = (h_2) g1.c_2.a(data, h_2.CREATOR);
            g1.c_2.b(data);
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
