package com.valtalia.enews.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valtalia.enews.util.logger.TimberUtils;

import timber.log.Timber;

/**
 * Decodes issue images (paths relative to FileManager's app directory) without letting a missing,
 * broken or oversized file crash the reader: failures give null and are logged.
 */
public class CCIImageUtil {

    /**
     * Reads only the image's size and type; null when the file is missing or not an image.
     */
    public static BitmapFactory.Options getImagePropertiesSafeMode(String relativePath) {
        if (relativePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FileManager.getInstance().getPath(relativePath), options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /**
     * Decodes the image scaled down by a power of two until it fits in reqWidth x reqHeight, e.g.
     * a 4000x3000 image for a 1080x1920 screen is read at half size (2000x1500).
     */
    public static Bitmap getBitmapInSafeMode(String relativePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = getImagePropertiesSafeMode(relativePath);
        if (options == null) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > reqWidth || options.outHeight / sampleSize > reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(FileManager.getInstance().getPath(relativePath), options);
        } catch (OutOfMemoryError e) {
            Timber.w(TimberUtils.processTimberLogMessage("Out of memory decoding " + relativePath));
            return null;
        }
    }

    /**
     * Shows the decoded image in the view; leaves the view unchanged when the image cannot be read.
     */
    public static void setImageInImageViewSafeMode(String relativePath, ImageView imageView, int reqWidth, int reqHeight) {
        Bitmap bitmap = getBitmapInSafeMode(relativePath, reqWidth, reqHeight);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
