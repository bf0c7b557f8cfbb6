/*
 * Classifies paths and URLs by their lowercase extension or exact prefix: images, videos, ".m3u"
 * playlists, streaming schemes, YouTube hosts and one Google Drive authority. It also finds a
 * same-named sibling file with another extension, and reads a local file or an HTTP answer fully
 * into memory. Each method is static and stands alone. The only shared state is the two public
 * extension arrays, which isImage and isVideo read.
 */
package com.ralradex.vrplayer.utils;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileHelper {

    /**
     * Entries are lowercase and carry no dot. The matchers add the dot and lowercase the path
     * before comparing.
     */
    public static String[] IMAGE_EXT = new String[]{
            "jpg", "jpeg", "jpe", "gif",
            "png", "bmp", "webp"
    };

    public static String[] VIDEO_EXT = new String[]{
            "3gp", "avi", "divx", "f4v", "flv",
            "mkv", "mp4", "mpeg", "mpg", "mov", "vob",
            "wmv", "webm", "xvid"
    };


    // Is this an image.
    //
    public static boolean isImage(String path) {

        for (int i = 0; i < IMAGE_EXT.length; i++) {
            // Lowercasing makes "/a/Photo.JPG" match "jpg". The added dot stops "/a/notjpg" from
            // matching. A null path throws NullPointerException.
            if (path.toLowerCase().endsWith("." + IMAGE_EXT[i]))
                return true;
        }
        return false;
    }// end isImage().


    // Is this a video.
    //
    public static boolean isVideo(String path) {

        for (int i = 0; i < VIDEO_EXT.length; i++) {
            // Only the end of the string counts, so "clip.mp4?t=1" is not a video while "CLIP.MP4"
            // is.
            if (path.toLowerCase().endsWith("." + VIDEO_EXT[i]))
                return true;
        }
        return false;

    }// end isVideo().


    public static boolean isPlaylist(String path) {
        String[] PLAYLIST_EXT = new String[]{
                "m3u"
        };

        // Only ".m3u" counts as a playlist.
        for (int i = 0; i < PLAYLIST_EXT.length; i++) {
            if (path.toLowerCase().endsWith("." + PLAYLIST_EXT[i]))
                return true;
        }
        return false;
    }


    public static boolean hasStreamingScheme(String paramUrl) {
        return paramUrl.startsWith("http://") ||
                paramUrl.startsWith("https://") ||
                paramUrl.startsWith("rtsp://") ||
                paramUrl.startsWith("rtp://");
    }

    public static boolean isYoutubeUrl(String paramUrl) {
        return paramUrl.startsWith("http://www.youtube.com") ||
                paramUrl.startsWith("http://youtube.com") ||
                paramUrl.startsWith("http://m.youtube.com") ||
                paramUrl.startsWith("http://www.youtu.be") ||
                paramUrl.startsWith("http://youtu.be") ||
                paramUrl.startsWith("http://m.youtu.be") ||
                paramUrl.startsWith("https://www.youtube.com") ||
                paramUrl.startsWith("https://youtube.com") ||
                paramUrl.startsWith("https://m.youtube.com") ||
                paramUrl.startsWith("https://www.youtu.be") ||
                paramUrl.startsWith("https://youtu.be") ||
                paramUrl.startsWith("https://m.youtu.be");
    }

    public static boolean isGoogleDriveDocument(Uri uri) {
        // Calling equals on the constant gives false instead of throwing when the URI has no
        // authority.
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }

    public static File getSideCarFile(Uri uri, String extension) {
        String path = uri.getPath();
        File sideCar = null;
        if (path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
            // Replaces the last extension: "/a/movie.mp4" with ".srt" gives "/a/movie.srt". The
            // extension argument must include its own dot, and a dot in a folder name is none.
            sideCar = new File(path.substring(0, path.lastIndexOf('.')) + extension);
            // Null means either the file name had no dot or no such sibling file exists.
            if (!sideCar.exists()) sideCar = null;
        }
        return sideCar;
    }

    /**
     * Decodes the bytes as UTF-8. Any failure prints the stack trace and returns null.
     */
    public static String readFile(File f) {
        String text = null;
        try {
            FileInputStream is = new FileInputStream(f);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    // Reads the whole answer to an HTTP or HTTPS URL. Error answers such as 404 throw.
    public static byte[] download(String url) throws IOException {
        // The cast throws ClassCastException for schemes whose connection is not an
        // HttpURLConnection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KB chunks until read returns -1, so the whole body ends up in memory.
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            is.close();
            return out.toByteArray();
        } finally {
            // Runs even when opening or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
