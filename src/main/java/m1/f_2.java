package m1;

import android.os.IInterface;

/**
 * Callback interface whose only method is fed by code 8 in e_2.
 */
public interface f_2 extends IInterface {
   void y(l_2 response);
}
