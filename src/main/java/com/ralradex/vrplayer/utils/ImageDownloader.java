package com.ralradex.vrplayer.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageDownloader";

    // The first parameter is the image URL and the second the largest side wanted, as a string.
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap result = null;
        try {
            // Written to a file, so that it is decoded by the same rule as a local image.
            File file = File.createTempFile("download", null);
            try {
                // Error answers such as 404 throw here, so they end as a null result.
                FileOutputStream os = new FileOutputStream(file);
                os.write(FileHelper.download(params[0]));
                os.close();
                result = ImageHelper.decodeImage(file, Integer.parseInt(params[1]));
            } finally {
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot download image " + params[0], e);
        }
        return result;
    }
}
