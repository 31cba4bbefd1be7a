/*
 * Function that maps a file name to a File in a packages folder under the app's external files
 * directory, creating that folder if it is missing. It returns null when external storage is not
 * mounted or when the folder cannot be created.
 */
package app.maincontent;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PackageFileFactory extends Lambda<File> implements Function1<String, File> {
    final Context context;

    @Override
    public final File invoke(String fileName) {

        File packageFile = null;//by default it fails
        boolean mounted = Intrinsics.areEqual(Environment.getExternalStorageState(), "mounted");
        if (mounted) {
            // Example: for the name "a.zip", the result is the packages folder inside the external
            // files directory, plus "a.zip".
            File packageDirectory = new File(String.valueOf(this.context.getExternalFilesDir(null)), "packages/");
            boolean directoryReady;

            if(packageDirectory.exists()){
                directoryReady = true;
            }else{
                // mkdirs also creates missing parent folders; false means the folder could not be
                // created, and the result stays null.
                directoryReady = packageDirectory.mkdirs();
            }

            if (directoryReady) {
                packageFile = new File(packageDirectory, fileName);
            }
        }

        return packageFile;
    }

    PackageFileFactory(Context context) {
        super(1);
        this.context = context;
    }
}
