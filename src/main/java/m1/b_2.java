package m1;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

/**
 * Carries a result code and an optional Intent; the result code alone decides the reported status.
 */
public final class b_2 extends z0.a_2 implements w0.j_2 {
   public static final Parcelable.Creator<b_2> CREATOR = new c_2();
   final int d;
   private int e;
   private Intent f;

   public b_2() {
      this(2, 0, (Intent)null);
   }

   b_2(int versionCode, int resultCode, Intent intent) {
      this.d = versionCode;
      this.e = resultCode;
      this.f = intent;
   }

   @Override
   public final Status h() {
      // Result code 0 maps to Status.j; every other code maps to Status.n.
      return this.e == 0 ? Status.j : Status.n;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      // Fields are written under ids 1 to 3, so the creator must read them by the same ids.
      int header = z0.c_2.a(out);
      z0.c_2.g(out, 1, this.d);
      z0.c_2.g(out, 2, this.e);
      z0.c_2.j(out, 3, this.f, flags, false);
      z0.c_2.b(out, header);
   }
}
