package com.ralradex.vrplayer.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamiParser {

    private static final String TAG = "SamiParser";

    // A caption with no later SYNC to end it stays this long, in milliseconds.
    private static final int LAST_CAPTION_DURATION = 5000;

    private static final Pattern SYNC = Pattern.compile(
            "<sync[^>]*\\sstart\\s*=\\s*[\"']?(\\d+)[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAGRAPH = Pattern.compile("<p[\\s>]", Pattern.CASE_INSENSITIVE);

    /**
     * Converts a SAMI file to SubRip. The result is written to the cache folder under the same base
     * name with ".srt", replacing any earlier one. Null if the file cannot be read or written.
     */
    public static File parse(Context context, String path) {
        File source = new File(path);
        // Read as UTF-8, like the other sidecar files.
        String text = FileHelper.readFile(source);
        if (text == null) {
            return null;
        }

        // Each SYNC block runs to the next SYNC. The last one runs to the end, where only closing
        // tags follow.
        Matcher sync = SYNC.matcher(text);
        StringBuilder srt = new StringBuilder();
        int count = 0;
        boolean found = sync.find();
        while (found) {
            long start = Long.parseLong(sync.group(1));
            int blockStart = sync.end();
            found = sync.find();
            String caption = captionText(
                    text.substring(blockStart, found ? sync.start() : text.length()));
            // A block holding only &nbsp; is left empty and only ends the caption before it.
            if (caption.isEmpty()) {
                continue;
            }
            long stop = found ? Long.parseLong(sync.group(1)) : start + LAST_CAPTION_DURATION;
            count++;
            srt.append(count).append('\n')
                    .append(time(start)).append(" --> ").append(time(stop)).append('\n')
                    .append(caption).append("\n\n");
        }

        String name = source.getName();
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        File result = new File(context.getCacheDir(), name + ".srt");
        try {
            FileOutputStream os = new FileOutputStream(result);
            os.write(srt.toString().getBytes("UTF-8"));
            os.close();
        } catch (Exception e) {
            Log.e(TAG, "Cannot write " + result, e);
            return null;
        }
        return result;
    }

    // The text of the block's first <P>, so only the first language of a multi-language file is
    // kept. <br> becomes a line break and other tags are dropped.
    private static String captionText(String block) {
        Matcher paragraph = PARAGRAPH.matcher(block);
        if (paragraph.find()) {
            int start = paragraph.start();
            block = block.substring(start, paragraph.find() ? paragraph.start() : block.length());
        }
        String text = block.replaceAll("\\s+", " ")
                .replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("<[^>]*>", "")
                .replaceAll("(?i)&nbsp;", " ")
                .replaceAll("(?i)&lt;", "<")
                .replaceAll("(?i)&gt;", ">")
                .replaceAll("(?i)&quot;", "\"")
                .replaceAll("(?i)&amp;", "&");
        // Trim each line, then drop blank lines, since SubRip ends a caption at an empty line.
        StringBuilder lines = new StringBuilder();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.append(lines.length() > 0 ? "\n" : "").append(line);
            }
        }
        return lines.toString();
    }

    // SubRip time, such as 00:01:02,500.
    private static String time(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", millis / 3600000,
                millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }
}
