// Parcelable creator of TokenResult (copy of the Play services sign-in result creator): reads ids 1 and 2.
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class TokenResultCreator implements Parcelable.Creator<TokenResult> {
   @Override
   public final TokenResult createFromParcel(Parcel in) {
      int end = SafeParcelReader.validateObjectHeader(in);
      // A missing field 1 leaves the list null, not empty; a missing field 2 leaves the token null
      // and so the status canceled.
      List items = null;
      String token = null;
      while (in.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(in);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               items = SafeParcelReader.createStringList(in, header);
               break;
            case 2:
               token = SafeParcelReader.createString(in, header);
               break;
            default:
               // Unknown ids are skipped so the two known fields still read.
               SafeParcelReader.skipUnknownField(in, header);
         }
      }
      SafeParcelReader.ensureAtEnd(in, end);
      return new TokenResult(items, token);
   }

   @Override
   public final TokenResult[] newArray(int size) {
      return new TokenResult[size];
   }
}
