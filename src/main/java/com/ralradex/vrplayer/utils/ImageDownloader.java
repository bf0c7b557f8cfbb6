package com.ralradex.vrplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "ImageDownloader";

    // The first parameter is the image URL and the second the largest side wanted, as a string.
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap result = null;
        try {
            int size = Integer.parseInt(params[1]);
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try {
                // Error answers such as 404 throw here, so they end as a null result.
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                is.close();
                // The whole image is kept in memory, because it is decoded twice like a file.
                byte[] data = out.toByteArray();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                int scale;
                // Same rule as ImageHelper.decodeImage: the longer side divided by size, rounded up.
                if (options.outHeight > options.outWidth) {
                    scale = (int)Math.ceil(options.outHeight / (float) size);
                } else {
                    scale = (int)Math.ceil(options.outWidth / (float) size);
                }

                final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = (scale > 1 ? scale : 1);
                // Null if the data is not an image the decoder knows.
                result = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot download image " + params[0], e);
        }
        return result;
    }
}
