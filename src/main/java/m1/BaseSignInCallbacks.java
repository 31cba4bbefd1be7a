package m1;

/**
 * Concrete subclass with no overrides; only case 8 reaches onSignInComplete, which it leaves to further
 * subclasses.
 */
public class BaseSignInCallbacks extends SignInCallbacksStub {
   // Empty, as in the library's own concrete callbacks class; subclasses override it to use case 8.
   @Override
   public void onSignInComplete(SignInResponse response) {
   }
}
