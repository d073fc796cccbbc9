/*
 * Stand-in for the support library's FileProvider: only getUriForFile, which builds
 * content://<authority><absolute file path>. It is not a ContentProvider, so nothing serves the Uri.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
