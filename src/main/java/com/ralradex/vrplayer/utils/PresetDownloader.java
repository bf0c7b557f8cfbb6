package com.ralradex.vrplayer.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PresetDownloader extends AsyncTask<String, String, String> {

    private static final String TAG = "PresetDownloader";

    // The only parameter is the preset URL. The result is the JSON text, or null on any failure.
    @Override
    protected String doInBackground(String... params) {
        String text = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try {
                // Error answers such as 404 throw here.
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                is.close();
                // Presets are read as UTF-8 whatever the server says, like sidecar presets.
                text = out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot download preset " + params[0], e);
        }
        return text;
    }
}
