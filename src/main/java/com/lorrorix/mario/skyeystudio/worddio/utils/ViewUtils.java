/*
 * View helpers: switch a view between enabled at full opacity and disabled at half opacity, and
 * load a picture on a new thread, crop it to a circle and set it on the main thread.
 */
package com.lorrorix.mario.skyeystudio.worddio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ViewUtils {

    public static void makeViewActive(View view) {
        view.setEnabled(true);
        view.setAlpha(1f);
    }

    public static void makeViewInActive(View view) {
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }

    /**
     * Loads the image at a local path or an http(s) URL off the main thread and shows it cropped
     * to a circle. A failed load leaves the view as it is.
     */
    public static void loadCicleImage(Context context, final ImageView imageView, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Only these two prefixes count as remote, and any other text is read as a
                    // file path; a null path throws inside the try, is caught, and leaves the view
                    // unchanged.
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        InputStream in = new URL(path).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // decodeStream and decodeFile return null for data they cannot decode, so bad
                // images also end here.
                if (bitmap == null) {
                    return;
                }
                final Bitmap circle = cropToCircle(bitmap);
                // Views may only be changed on the main thread, so the bitmap is posted there.
                TaskUtils.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(circle);
                    }
                });
            }
        }).start();
    }

    private static Bitmap cropToCircle(Bitmap src) {
        // The side is the shorter edge, e.g. a 300x200 image gives a 200x200 circle.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the picture's pixels only where the circle was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the picture: for 300x200 the left is (200-300)/2 = -50, so 50 pixels
        // are cut on each side.
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        return out;
    }
}
