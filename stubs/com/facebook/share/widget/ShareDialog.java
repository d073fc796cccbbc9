/*
 * Stand-in for the Facebook SDK's ShareDialog (not a real Facebook service): writes each photo as
 * a PNG into the cache folder and starts an ACTION_SEND (ACTION_SEND_MULTIPLE for several photos)
 * intent with their content Uris (FileProvider, authority <package>.fileprovider) and, as text,
 * the first caption and the hashtag.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareDialog {

    public static void show(Activity activity, SharePhotoContent content) throws IOException {
        ArrayList<Uri> images = new ArrayList<>();
        for (SharePhoto photo : content.photos) {
            File file = new File(activity.getCacheDir(), "share_" + images.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        }
        String text = content.photos.isEmpty() ? "" : content.photos.get(0).caption;
        if (content.hashtag != null) {
            text += " " + content.hashtag.hashtag;
        }
        Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (images.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        } else if (!images.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
        }
        activity.startActivity(intent);
    }
}
