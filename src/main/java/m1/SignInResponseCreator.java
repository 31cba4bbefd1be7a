// Parcelable creator of SignInResponse (copy of the Play services sign-in response creator): reads ids 1 to 3.
package m1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;

public final class SignInResponseCreator implements Parcelable.Creator<SignInResponse> {
   @Override
   public final SignInResponse createFromParcel(Parcel in) {
      int end = SafeParcelReader.validateObjectHeader(in);
      // Absent fields keep these defaults: version 0, both objects null.
      int versionCode = 0;
      ConnectionResult connectionResult = null;
      zav response = null;
      // Reads until the object's end, taking fields in whatever order they appear; a repeated id
      // keeps its last value.
      while (in.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(in);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               versionCode = SafeParcelReader.readInt(in, header);
               break;
            case 2:
               connectionResult = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
               break;
            case 3:
               response = SafeParcelReader.createParcelable(in, header, zav.CREATOR);
               break;
            default:
               // Ids other than 1 to 3 are skipped rather than rejected.
               SafeParcelReader.skipUnknownField(in, header);
         }
      }
      // Fails when reading did not stop exactly at the object's end.
      SafeParcelReader.ensureAtEnd(in, end);
      return new SignInResponse(versionCode, connectionResult, response);
   }

   @Override
   public final SignInResponse[] newArray(int size) {
      return new SignInResponse[size];
   }
}
