package com.ralradex.vrplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
