/*
 * Decodes bitmaps scaled down so their longer side comes near a requested size. Files are decoded
 * in two passes: first the bounds, then the pixels with a sample size. URL loading hands the url
 * and size to a downloader and returns its result.
 */
package com.ralradex.vrplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class ImageHelper {

    private static final String TAG = "ImageHelper";

    public static Bitmap decodeImage(File imageFile, int size) {
        Bitmap result = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight, without decoding pixels.
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(fis,null, options);
            fis.close();

            int scale;
            if (options.outHeight > options.outWidth) {
                // The longer side is divided by size and rounded up. For 4000x3000 with size 1000
                // this gives 4.
                scale = (int)Math.ceil(options.outHeight / (float) size);
            } else {
                scale = (int)Math.ceil(options.outWidth / (float) size);
            }

            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // A scale of 1 or less keeps full resolution, for example when the image is already
            // smaller than size.
            decodeOptions.inSampleSize = (scale > 1 ? scale : 1);

            // The stream is opened again because the bounds pass consumed the first one.
            fis = new FileInputStream(imageFile);
            result = BitmapFactory.decodeStream(fis,null, decodeOptions);
            fis.close();
        } catch (IOException e) {

        }
        // Null if an IOException occurred or the decoder returned nothing.
        return result;
    }

    public static Bitmap LoadImageFromURL(String url, int size){
        Bitmap bitmap = null;
        ImageDownloader downloader = new ImageDownloader();

        // The size goes along as a string next to the url.
        downloader.execute(url, String.valueOf(size));
        try {
            // An interrupted or failed download is printed and leaves the result null.
            bitmap = downloader.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
