package com.ralradex.vrplayer.utils;

import android.content.Context;
import android.os.AsyncTask;

// PLACEHOLDER: replaced by issue 6.
public class YouTubePageStreamUriGetter extends AsyncTask<String, Void, String> {
    public YouTubePageStreamUriGetter(Context context) {
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
