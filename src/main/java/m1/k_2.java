// Parcelable creator of j_2 (copy of the Play services sign-in request creator): reads ids 1 and 2.
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;

public final class k_2 implements Parcelable.Creator<j_2> {
   @Override
   public final j_2 createFromParcel(Parcel in) {
      int end = SafeParcelReader.validateObjectHeader(in);
      int versionCode = 0;
      zat request = null;
      while (in.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(in);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               versionCode = SafeParcelReader.readInt(in, header);
               break;
            case 2:
               request = (zat) SafeParcelReader.createParcelable(in, header, zat.CREATOR);
               break;
            default:
               SafeParcelReader.skipUnknownField(in, header);
         }
      }
      SafeParcelReader.ensureAtEnd(in, end);
      return new j_2(versionCode, request);
   }

   @Override
   public final j_2[] newArray(int size) {
      return new j_2[size];
   }
}
