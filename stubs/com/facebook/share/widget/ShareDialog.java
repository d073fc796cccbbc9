/*
 * Stand-in for the Facebook SDK's ShareDialog (not a real Facebook service): writes the first
 * photo as a PNG into the cache folder and starts an ACTION_SEND intent with its content Uri
 * (FileProvider, authority <package>.fileprovider) and, as text, its caption and the hashtag.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialog {

    public static void show(Activity activity, SharePhotoContent content) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String text = "";
        if (!content.photos.isEmpty()) {
            SharePhoto photo = content.photos.get(0);
            File file = new File(activity.getCacheDir(), "share.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            text = photo.caption;
        }
        if (content.hashtag != null) {
            text += " " + content.hashtag.hashtag;
        }
        activity.startActivity(intent.putExtra(Intent.EXTRA_TEXT, text));
    }
}
