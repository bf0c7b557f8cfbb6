package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// PLACEHOLDER: replaced by issue 7.
public class FileUtils {
    public static Intent createGetContentIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT);
    }

    public static String getPath(Context context, Uri uri) {
        return null;
    }
}
