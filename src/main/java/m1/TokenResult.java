/*
 * Carries a list and a token string across a Parcel; success depends on whether the token is set.
 */
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class TokenResult extends AbstractSafeParcelable implements Result {
   public static final Parcelable.Creator<TokenResult> CREATOR = new TokenResultCreator();
   /**
    * Raw List, written out with writeStringList, so its elements are handled as strings.
    */
   private final List d;
   private final String e;

   public TokenResult(List items, String token) {
      this.d = items;
      this.e = token;
   }

   @Override
   public final Status getStatus() {
      // A null token maps to Status.RESULT_CANCELED even when the list has items.
      return this.e != null ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int header = SafeParcelWriter.beginObjectHeader(out);
      // The list goes in field 1 as a string list and the token in field 2.
      SafeParcelWriter.writeStringList(out, 1, this.d, false);
      SafeParcelWriter.writeString(out, 2, this.e, false);
      SafeParcelWriter.finishObjectHeader(out, header);
   }
}
