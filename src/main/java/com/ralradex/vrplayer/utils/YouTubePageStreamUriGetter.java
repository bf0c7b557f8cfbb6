package com.ralradex.vrplayer.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubePageStreamUriGetter extends AsyncTask<String, Void, String> {

    private static final String TAG = "YouTubePageStreamUriGetter";

    // The watch page assigns its player data, a JSON object, to this script variable.
    private static final Pattern PLAYER_RESPONSE =
            Pattern.compile("ytInitialPlayerResponse\\s*=\\s*\\{");

    public YouTubePageStreamUriGetter(Context context) {
        // The page is read without the context.
    }

    // The only parameter is the watch page URL. The result is a stream URL, or null.
    @Override
    protected String doInBackground(String... params) {
        String url = null;
        try {
            String page = new String(FileHelper.download(params[0]), "UTF-8");
            Matcher matcher = PLAYER_RESPONSE.matcher(page);
            if (matcher.find()) {
                // The tokener reads the one object that starts at the brace and ignores the rest
                // of the script.
                JSONObject player = (JSONObject) new JSONTokener(
                        page.substring(matcher.end() - 1)).nextValue();
                JSONArray formats = player.getJSONObject("streamingData").getJSONArray("formats");
                for (int i = 0; i < formats.length(); i++) {
                    JSONObject format = formats.getJSONObject(i);
                    // Ciphered formats carry a "signatureCipher" instead of a "url" and are skipped.
                    if (!format.has("url")) {
                        continue;
                    }
                    // The first mp4 wins. Otherwise the first other format with a url is kept.
                    if (format.optString("mimeType").startsWith("video/mp4")) {
                        url = format.getString("url");
                        break;
                    }
                    if (url == null) {
                        url = format.getString("url");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the stream of " + params[0], e);
        }
        return url;
    }
}
