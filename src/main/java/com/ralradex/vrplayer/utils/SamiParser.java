package com.ralradex.vrplayer.utils;

import android.content.Context;

import java.io.File;

// PLACEHOLDER: replaced by issue 6.
public class SamiParser {
    public static File parse(Context context, String path) {
        return null;
    }
}
