/*
 * Receives calls on the sign-in callbacks interface named in the constructor, each chosen by an
 * integer code. For each known code the arguments are read from the parcel with zac.zaa and the
 * matching CREATOR, and an empty no-exception reply is written. Only code 8, a SignInResponse, is
 * passed on, to onSignInComplete.
 */
package m1;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends com.google.android.gms.internal.base.zab implements ISignInCallbacks {
   public SignInCallbacksStub() {
      super("com.google.android.gms.signin.internal.ISignInCallbacks");
   }

   @Override
   protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
      switch (code) {
         case 3: {
            ConnectionResult connectionResult = (ConnectionResult) com.google.android.gms.internal.base.zac.zaa(data, ConnectionResult.CREATOR);
            AuthAccountResult result = (AuthAccountResult) com.google.android.gms.internal.base.zac.zaa(data, AuthAccountResult.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            break;
         }
         case 4:
         case 6: {
            // Codes 4 and 6 share this case and both read a single Status.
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
            SignInResponse response = (SignInResponse) com.google.android.gms.internal.base.zac.zaa(data, SignInResponse.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            this.onSignInComplete(response);
            break;
         }
         case 9: {
            TokenResult accounts = (TokenResult) com.google.android.gms.internal.base.zac.zaa(data, TokenResult.CREATOR);
            com.google.android.gms.internal.base.zac.zab(data);
            break;
         }
         default:
            // Unknown codes return false and leave the reply untouched.
            return false;
      }

      // Written only after a handled code; returning true then reports the call as handled.
      reply.writeNoException();
      return true;
   }
}
