/*
 * Uploads a profile picture file to the server as a multipart POST and reports the outcome through
 * an IMessageReceived callback. The public uploadAvatar runs the blocking private upload on an
 * AsyncTask background thread, taking the token and id from the current WApp user, and delivers
 * success or failure in onPostExecute on the main thread.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication;

import android.os.AsyncTask;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class ImageProcessor {
    /**
     * Built when the class is first loaded, so WApp.inst must already be set; the two placeholders
     * take the API token and the user id.
     */
    private static final String SERVICE = WApp.getInstance().getString(R.string.server_link) + "/api/changeProfilePicture?api_token=%s&userId=%d";
    public static final String type = "picture";
    public static final String mimeType = "image/png";
    public static final String name = "default_avatar.png";

    public ImageProcessor() {
    }

    private boolean uploadAvatar(String token, int id, String imagePath) {
        try {
            // For example, token "abc" and id 42 give
            // ".../api/changeProfilePicture?api_token=abc&userId=42" after the server link.
            String fullAddress = String.format(SERVICE, token, id);

            URLConnection connection = new URL(fullAddress).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            HttpURLConnection conn = (HttpURLConnection) connection;
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(20000); //20 sec
            conn.setReadTimeout(20000); //20 sec

            File file = new File(imagePath);
            // The connection object has already been opened, but no request body is sent when the
            // file is missing.
            if (!file.exists()) {
                return false;
            }
            // The file goes in a part named "picture" with a fixed file name and PNG type,
            // whatever the local file is called.
            FileBody fileBody = new FileBody(file, ImageProcessor.name, ImageProcessor.mimeType, null);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart(ImageProcessor.type, fileBody);

            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream os = conn.getOutputStream();
            entity.writeTo(os);
            os.close();
            int status = conn.getResponseCode();
            // Any 2xx or 3xx status counts as success; any exception, such as a timeout after 20
            // seconds, ends in false.
            return (status >= 200 && status < 400);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    //-----------------------------------------asynk tasks-----------------------------------------
    //asynk task uploading image to server
    public void uploadAvatar(final String imagePath, final IMessageReceived<WResponse> messageReceived) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Read on the background thread when the task runs, so a user must be set in WApp
                // by then.
                String token = WApp.inst.user.apiToken;
                int id = WApp.inst.user.id;
                return uploadAvatar(token, id, imagePath);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                if (res) {
                    // Success carries no response object and failure always reports status 0 with
                    // an empty Error, so the callback sees only whether the upload worked.
                    messageReceived.onMessageReceived(null);
                } else {
                    WResponse.Error error = new WResponse.Error();
                    messageReceived.onError(0, error);
                }
            }
        };
        task.execute();
    }
}
