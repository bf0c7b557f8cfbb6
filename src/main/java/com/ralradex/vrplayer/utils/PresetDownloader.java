package com.ralradex.vrplayer.utils;

import android.os.AsyncTask;
import android.util.Log;

public class PresetDownloader extends AsyncTask<String, String, String> {

    private static final String TAG = "PresetDownloader";

    // The only parameter is the preset URL. The result is the JSON text, or null on any failure.
    @Override
    protected String doInBackground(String... params) {
        String text = null;
        try {
            // Presets are read as UTF-8 whatever the server says, like sidecar presets.
            text = new String(FileHelper.download(params[0]), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Cannot download preset " + params[0], e);
        }
        return text;
    }
}
