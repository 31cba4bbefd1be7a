/*
 * Wraps a version code and a zat request so they can be written to a Parcel, as
 * SignInServiceProxy.signIn does.
 */
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zat;

public final class SignInRequest extends AbstractSafeParcelable {
   public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
   final int d;
   final zat e;

   SignInRequest(int versionCode, zat request) {
      this.d = versionCode;
      this.e = request;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int header = SafeParcelWriter.beginObjectHeader(out);
      // The version code goes in field 1 and the zat request in field 2.
      SafeParcelWriter.writeInt(out, 1, this.d);
      SafeParcelWriter.writeParcelable(out, 2, this.e, flags, false);
      SafeParcelWriter.finishObjectHeader(out, header);
   }
}
