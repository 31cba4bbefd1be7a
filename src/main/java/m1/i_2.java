// Parcelable creator of h_2 (copy of the Play services sign-in result creator): reads ids 1 and 2.
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class i_2 implements Parcelable.Creator<h_2> {
   @Override
   public final h_2 createFromParcel(Parcel in) {
      int end = SafeParcelReader.validateObjectHeader(in);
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
               SafeParcelReader.skipUnknownField(in, header);
         }
      }
      SafeParcelReader.ensureAtEnd(in, end);
      return new h_2(items, token);
   }

   @Override
   public final h_2[] newArray(int size) {
      return new h_2[size];
   }
}
