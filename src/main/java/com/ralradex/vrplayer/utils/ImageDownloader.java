package com.ralradex.vrplayer.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

// PLACEHOLDER: replaced by issue 6.
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... params) {
        return null;
    }
}
