package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * List plus token; a present token alone decides the status.
 */
public final class h_2 extends z0.a_2 implements w0.j_2 {
   public static final Parcelable.Creator<h_2> CREATOR = new i_2();
   private final List d;
   private final String e;

   public h_2(List items, String token) {
      this.d = items;
      this.e = token;
   }

   @Override
   public final Status h() {
      // A null token maps to Status.n even when the list has items.
      return this.e != null ? Status.j : Status.n;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int header = z0.c_2.a(out);
      // Ids 1 and 2 must stay in step with the matching creator.
      z0.c_2.l(out, 1, this.d, false);
      z0.c_2.k(out, 2, this.e, false);
      z0.c_2.b(out, header);
   }
}
