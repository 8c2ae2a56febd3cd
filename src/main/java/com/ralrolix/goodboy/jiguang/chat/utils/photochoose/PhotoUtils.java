/*
 * Runs taking or picking a picture through startActivityForResult and turns the result into a File
 * for the listener. takePicture writes the camera output to a fresh cache file, and selectPicture
 * opens the image picker. The host must forward its activity results to onActivityResult, which
 * routes them by request code. Both paths lead to cropOrDeliver, which either starts a crop into
 * another cache file (its result comes back as INTENT_CROP) or hands the file straight to the
 * listener. cameraFile and cropFile carry the file across from the call that starts an activity to
 * the result that follows.
 */
package com.ralrolix.goodboy.jiguang.chat.utils.photochoose;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a picture (request 2) or picks one from the album (request 3), crops it when asked
 * (request 4, only where a crop screen exists) and hands back the file.
 */
public class PhotoUtils {
    public static final int INTENT_TAKE = 2;
    public static final int INTENT_SELECT = 3;
    public static final int INTENT_CROP = 4;
    /**
     * FileProvider.getUriForFile works only with an authority the app declares for a FileProvider,
     * so this must match that declaration.
     */
    private static final String AUTHORITY = "com.ralrolix.goodboy.fileprovider";

    public interface OnPhotoResultListener {
        void onPhotoResult(File file);
    }

    private final OnPhotoResultListener listener;
    private boolean crop;
    private int aspect = 1;
    private File cameraFile;
    private File cropFile;

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    /**
     * cropOrDeliver reads these values, so they must be set before the picture result arrives.
     */
    void setCrop(boolean crop, int aspect) {
        this.crop = crop;
        this.aspect = aspect;
    }

    private Uri uriFor(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(activity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public void takePicture(Activity activity) {
        // Each shot gets a new name built from the current time, so an earlier picture is not
        // overwritten.
        cameraFile = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, cameraFile))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, INTENT_TAKE);
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, INTENT_SELECT);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is dropped without calling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case INTENT_TAKE:
                // With EXTRA_OUTPUT the camera writes to the file instead of returning data, so
                // success is judged by whether the file exists.
                if (cameraFile != null && cameraFile.exists()) {
                    cropOrDeliver(activity, cameraFile);
                }
                break;
            case INTENT_SELECT:
                if (data != null && data.getData() != null) {
                    // The picker returns a URI, which is resolved to a file on disk.
                    File file = pathOf(activity, data.getData());
                    if (file != null && file.exists()) {
                        cropOrDeliver(activity, file);
                    }
                }
                break;
            case INTENT_CROP:
                if (cropFile != null && cropFile.exists()) {
                    listener.onPhotoResult(cropFile);
                }
                break;
            default:
                break;
        }
    }

    private File pathOf(Activity activity, Uri uri) {
        // This asks the provider for the DATA column that holds the file path.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getPath() == null ? null : new File(uri.getPath());
    }

    /**
     * Crops when asked and a crop screen exists; otherwise the picture goes back as it is.
     */
    private void cropOrDeliver(Activity activity, File file) {
        if (crop) {
            // The crop writes into its own cache file, which is read back when INTENT_CROP
            // returns.
            cropFile = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            Intent intent;
            try {
                intent = new Intent("com.android.camera.action.CROP")
                        .setDataAndType(uriFor(activity, file), "image/*")
                        .putExtra("crop", "true")
                        .putExtra("aspectX", aspect)
                        .putExtra("aspectY", 1)
                        .putExtra("outputX", 300 * aspect)
                        .putExtra("outputY", 300)
                        .putExtra("return-data", false)
                        .putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, cropFile))
                        .putExtra("outputFormat", "JPEG")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                // The picture lies outside the folders the file provider shares: no crop.
                intent = null;
            }
            // resolveActivity is null when no app handles the crop action; then execution falls
            // through and the uncropped file is delivered.
            if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, INTENT_CROP);
                return;
            }
        }
        listener.onPhotoResult(file);
    }
}
