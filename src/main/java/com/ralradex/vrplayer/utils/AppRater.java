package com.ralradex.vrplayer.utils;

import android.content.Context;

// PLACEHOLDER: replaced by issue 7.
public class AppRater {
    public static void app_launched(Context context) {
    }
}
