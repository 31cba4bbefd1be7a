// Parcelable creator of AuthAccountResult (copy of the Play services sign-in result creator): reads ids 1 to 3.
package m1;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields that AuthAccountResult.writeToParcel writes under ids 1 to 3.
 */
public final class AuthAccountResultCreator implements Parcelable.Creator<AuthAccountResult> {
   @Override
   public final AuthAccountResult createFromParcel(Parcel in) {
      int end = SafeParcelReader.validateObjectHeader(in);
      int versionCode = 0;
      int resultCode = 0;
      Intent intent = null;
      // Fields may come in any order; any that are absent keep the defaults 0, 0 and null.
      while (in.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(in);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               versionCode = SafeParcelReader.readInt(in, header);
               break;
            case 2:
               resultCode = SafeParcelReader.readInt(in, header);
               break;
            case 3:
               intent = SafeParcelReader.createParcelable(in, header, Intent.CREATOR);
               break;
            default:
               // Unknown ids are skipped, so a parcel with extra fields still reads.
               SafeParcelReader.skipUnknownField(in, header);
         }
      }
      // Throws when reading did not end exactly at the object's end.
      SafeParcelReader.ensureAtEnd(in, end);
      return new AuthAccountResult(versionCode, resultCode, intent);
   }

   @Override
   public final AuthAccountResult[] newArray(int size) {
      return new AuthAccountResult[size];
   }
}
