/*
 * Shrinks an encoded image so that its longer side equals a given size, and returns PNG bytes, or
 * null when the image already fits. It first reads only the image bounds. It then picks a
 * power-of-two sample factor that keeps decoding at or above the target size, and resamples the
 * decoded bitmap to the exact size.
 */
package org.fenbelia.studios.customimagedice.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * @param maxImageSize
     * @return Scaled byte array or <code>null</code> if not scaling was required
     *         Note: The method ignores the image file format
     */
    public static byte[] scaleImage(byte[] sourceBytes, int maxImageSize) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the size
        // check costs no memory for the full image.
        ops.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length, ops);

        int originalWidth = ops.outWidth;
        int originalHeight = ops.outHeight;
        if(originalWidth <= maxImageSize && originalHeight <= maxImageSize) {
            return null;
        }

        int scale = 1;
        if(originalWidth <= maxImageSize && originalHeight <= maxImageSize) {
            scale = 1;
        } else {
            int scaleTemp = 0;
            // Finds the largest power of two that still leaves the longer side at or above
            // maxImageSize. For 4000x3000 with 1000, halving gives 2000 and quartering gives 1000,
            // neither below 1000, while 500 is, so scale is 4 and decoding yields 1000x750.
            while(true) {
                scaleTemp++;
                int k = (int) Math.pow(2, scaleTemp);
                if(Math.max(ops.outWidth / (double) k, ops.outHeight / (double) k) < maxImageSize) {
                    scaleTemp--;
                    scale = (int) Math.pow(2, scaleTemp);
                    break;
                }
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap scaledBitmap = BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length, options);
        int newWidth;
        int newHeight;
        // The longer side becomes maxImageSize and the other side keeps the aspect ratio,
        // truncated; a decoded 1000x750 with 1000 stays 1000x750.
        if(scaledBitmap.getWidth() >= scaledBitmap.getHeight()){
            newWidth = maxImageSize;
            newHeight = (int) ((double) scaledBitmap.getHeight() * ((double) maxImageSize / (double) scaledBitmap.getWidth()));
        }else{
            newHeight = maxImageSize;
            newWidth = (int) ((double) scaledBitmap.getWidth() * ((double) maxImageSize / (double) scaledBitmap.getHeight()));
        }

        if(options.outHeight == newHeight && options.outWidth == newWidth) {
            // The scaling factor from inSampleSize hit the desired image size
            return convertBitmapToByteArray(scaledBitmap);
        }

        return convertBitmapToByteArray(Bitmap.createScaledBitmap(scaledBitmap, newWidth, newHeight, true));
    }

    private static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The output is always PNG, whatever the input format was.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
