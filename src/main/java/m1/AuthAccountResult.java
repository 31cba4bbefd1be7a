/*
 * Carries a sign-in result code and an optional intent across a Parcel and reports the code as a
 * Status.
 */
package m1;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AuthAccountResult extends AbstractSafeParcelable implements Result {
   public static final Parcelable.Creator<AuthAccountResult> CREATOR = new AuthAccountResultCreator();
   final int d;
   private int e;
   private Intent f;

   public AuthAccountResult() {
      // Version code 2 and result code 0, so getStatus on a default instance returns
      // RESULT_SUCCESS.
      this(2, 0, null);
   }

   AuthAccountResult(int versionCode, int resultCode, Intent intent) {
      this.d = versionCode;
      this.e = resultCode;
      this.f = intent;
   }

   @Override
   public final Status getStatus() {
      // Result code 0 maps to Status.RESULT_SUCCESS; every other code maps to Status.RESULT_CANCELED.
      return this.e == 0 ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      // The version code, result code and intent are written as fields 1, 2 and 3 between the
      // object header calls.
      int header = SafeParcelWriter.beginObjectHeader(out);
      SafeParcelWriter.writeInt(out, 1, this.d);
      SafeParcelWriter.writeInt(out, 2, this.e);
      SafeParcelWriter.writeParcelable(out, 3, this.f, flags, false);
      SafeParcelWriter.finishObjectHeader(out, header);
   }
}
