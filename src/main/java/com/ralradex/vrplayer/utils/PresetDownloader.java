package com.ralradex.vrplayer.utils;

import android.os.AsyncTask;

// PLACEHOLDER: replaced by issue 6.
public class PresetDownloader extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
