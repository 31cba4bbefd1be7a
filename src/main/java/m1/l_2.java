package m1;

import android.os.Parcel;
import android.os.Parcelable;

import y0.l0_2;

/**
 * Pairs a connection result with a response; either may be null, since nothing here checks them.
 */
public final class l_2 extends z0.a_2 {
   public static final Parcelable.Creator<l_2> CREATOR = new m_2();
   final int d;
   private final v0.a_2 e;
   private final l0_2 f;

   l_2(int versionCode, v0.a_2 connectionResult, l0_2 response) {
      this.d = versionCode;
      this.e = connectionResult;
      this.f = response;
   }

   public final v0.a_2 l() {
      return this.e;
   }

   public final l0_2 m() {
      return this.f;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      // Field ids 1 to 3 fix the wire layout read back by the creator.
      int header = z0.c_2.a(out);
      z0.c_2.g(out, 1, this.d);
      z0.c_2.j(out, 2, this.e, flags, false);
      z0.c_2.j(out, 3, this.f, flags, false);
      z0.c_2.b(out, header);
   }
}
