// Parcelable creator of SignInRequest (copy of the Play services sign-in request creator): reads ids 1 and 2.
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;

public final class SignInRequestCreator implements Parcelable.Creator<SignInRequest> {
   @Override
   public final SignInRequest createFromParcel(Parcel in) {
      int end = SafeParcelReader.validateObjectHeader(in);
      // Defaults kept when the parcel lacks the field: version 0, request null.
      int versionCode = 0;
      zat request = null;
      // Fields may come in any order; a repeated id overwrites the earlier value, so the last one
      // wins.
      while (in.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(in);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               versionCode = SafeParcelReader.readInt(in, header);
               break;
            case 2:
               request = SafeParcelReader.createParcelable(in, header, zat.CREATOR);
               break;
            default:
               // Unknown ids are skipped, so extra fields do not break the read.
               SafeParcelReader.skipUnknownField(in, header);
         }
      }
      SafeParcelReader.ensureAtEnd(in, end);
      return new SignInRequest(versionCode, request);
   }

   @Override
   public final SignInRequest[] newArray(int size) {
      return new SignInRequest[size];
   }
}
