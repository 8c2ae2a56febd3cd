/*
 * Reads the rotation from the EXIF tag, then decodes in two passes. The first reads only the
 * bounds to pick a power-of-two sample size; the second decodes at that size. The picture is
 * rotated with a Matrix and written to a new cache file, while the file at originpath is only
 * read. readPictureDegree maps only the three plain rotations; any other or unreadable orientation
 * counts as 0, which returns the path unchanged.
 */
package com.ralrolix.goodboy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoBitmapUtils {

    /**
     * Turns a photo upright by its EXIF orientation. An upright photo keeps its own path; a
     * turned one is saved upright as a JPEG in the cache and that copy's path is returned. When
     * the photo cannot be read or written, its own path is returned.
     */
    public static String amendRotatePhoto(String originpath, Context context) {
        int degree = readPictureDegree(originpath);
        if (degree == 0) {
            return originpath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originpath, options);
        int sample = 1;
        // Doubles until the longer side fits in 2048. A 4000x3000 photo gets sample 2 (2000 pixels
        // wide); a 5000-pixel side gets 4 (1250).
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(originpath, options);
        if (bitmap == null) {
            return originpath;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the turned pixels; 90 and 270 swap the width and the height.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The time in the name keeps repeated rotations of the same photo from overwriting one
        // another's copy.
        File file = new File(context.getCacheDir(), "rotate_" + System.currentTimeMillis() + "_" + new File(originpath).getName());
        try {
            FileOutputStream out = new FileOutputStream(file);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return originpath;
        }
        return file.getAbsolutePath();
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A file whose EXIF cannot be read is treated as upright.
            return 0;
        }
    }
}
