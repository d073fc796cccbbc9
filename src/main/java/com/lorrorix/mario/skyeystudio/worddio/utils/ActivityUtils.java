/*
 * Static helpers for activities: moving between screens, asking for runtime permissions
 * (optionally after an explaining dialog), and saving a screenshot of the window as a file.
 */
package com.lorrorix.mario.skyeystudio.worddio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityUtils {

    /**
     * Starts the class and finishes the caller.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // finish only marks the caller to close, so the new screen still starts and the caller is
        // no longer on the back stack.
        activity.finish();
    }

    public static void restartActivity(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        // The intent names the running activity's class, so the screen comes back fresh; extras of
        // the old intent are not carried over.
        activity.finish();
        activity.startActivity(intent);
    }

    public static boolean isPermissionGiven(Context context, String permission) {
        // checkSelfPermission on Context exists from API 23, so callers must run at that level or
        // later.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Shows the message first and asks once it is confirmed.
     */
    public static void requestPermission(final Activity activity, String message, final String permission, final int requestCode) {
        WDialog.show(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(activity, permission, requestCode);
            }
        });
    }

    /**
     * Draws the window's root view into a PNG in the app's files and returns its path.
     */
    public static String takeScreenShot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // Uses the view's current size; before layout the width or height is 0, and createBitmap
        // then throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name is fixed, so each shot overwrites the last one.
        File file = new File(activity.getFilesDir(), "screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even when compress throws, and any IOException reaches the caller.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
