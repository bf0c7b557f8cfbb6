/*
 * Formats a millisecond duration as "mm:ss", or as "h:mm:ss" once it reaches an hour. Fractions
 * are cut off, not rounded.
 */
package com.ralradex.vrplayer.utils;

public class FormatHelper {
    public static String getTimeString(double millis)
    {
        StringBuffer buf = new StringBuffer();

        // For 3,725,000 ms: hours 1, remainder 125,000 gives minutes 2 and seconds 5, which yields
        // "1:02:05". For 65,000 ms the result is "01:05".
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) (((millis % (1000*60*60)) / (1000*60)));
        int seconds = (int) (((millis % (1000*60*60)) % (1000*60) / 1000));

        if ( hours > 0 )
            buf.append( hours + ":" );

        buf.append( String.format("%02d", minutes) )
                .append(":")
                .append( String.format("%02d", seconds) );

        return buf.toString();
    }
}
