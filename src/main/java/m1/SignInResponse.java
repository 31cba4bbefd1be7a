/*
 * Carries a sign-in response through a Parcel: a version code, a ConnectionResult and a zav value,
 * which the getters return as stored.
 */
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zav;

public final class SignInResponse extends AbstractSafeParcelable {
   public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
   final int d;
   private final ConnectionResult e;
   private final zav f;

   SignInResponse(int versionCode, ConnectionResult connectionResult, zav response) {
      this.d = versionCode;
      this.e = connectionResult;
      this.f = response;
   }

   public final ConnectionResult getConnectionResult() {
      return this.e;
   }

   public final zav getResolveAccountResponse() {
      return this.f;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int header = SafeParcelWriter.beginObjectHeader(out);
      // Fields 1, 2 and 3 hold the version code, connection result and zav value, in the order the
      // constructor takes them.
      SafeParcelWriter.writeInt(out, 1, this.d);
      SafeParcelWriter.writeParcelable(out, 2, this.e, flags, false);
      SafeParcelWriter.writeParcelable(out, 3, this.f, flags, false);
      SafeParcelWriter.finishObjectHeader(out, header);
   }
}
