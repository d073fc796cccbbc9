package com.lorrorix.mario.skyeystudio.worddio.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorrorix.mario.skyeystudio.worddio.WApp;

import java.io.File;

public class FileUtils {

    /**
     * Authority of the content Uris that FileProvider builds for the app's files.
     */
    private static final String PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Free megabytes on the storage that holds the app's files.
     */
    public static long megaBytesLeft() {
        StatFs stat = new StatFs(WApp.inst.getFilesDir().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * File path of a picked image: the path of a file: Uri, otherwise the content resolver's data
     * column, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    public static Uri getFileProviderUri(String path, Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, new File(path));
    }
}
