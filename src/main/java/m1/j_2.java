package m1;

import android.os.Parcel;
import android.os.Parcelable;

import y0.j0_2;

/**
 * Carries a version code and one nested parcelable request.
 */
public final class j_2 extends z0.a_2 {
   public static final Parcelable.Creator<j_2> CREATOR = new k_2();
   final int d;
   final j0_2 e;

   j_2(int versionCode, j0_2 request) {
      this.d = versionCode;
      this.e = request;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int header = z0.c_2.a(out);
      z0.c_2.g(out, 1, this.d);
      // The nested request is written with the caller's flags under field id 2.
      z0.c_2.j(out, 2, this.e, flags, false);
      z0.c_2.b(out, header);
   }
}
