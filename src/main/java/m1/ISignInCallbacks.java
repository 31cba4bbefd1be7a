package m1;

import android.os.IInterface;

/**
 * Callback interface whose only method is fed by code 8 in SignInCallbacksStub.
 */
public interface ISignInCallbacks extends IInterface {
   /**
    * Called inside the transaction handler for code 8, before the reply is written.
    */
   void onSignInComplete(SignInResponse response);
}
