package com.ralrolix.goodboy.jiguang.chat.utils.photochoose;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.simple.eventbus.EventBus;

import java.io.File;

/**
 * The avatar picker: a dialog offers the camera or the album, the picture is cropped when the
 * caller asks for it, then shown in the given view and its file path posted on EventBus under
 * the tag "headUrl". The host activity hands its results for the codes of PhotoUtils to
 * photoUtils.onActivityResult.
 */
public class ChoosePhoto {
    public PhotoUtils photoUtils;
    private ImageView portraitView;
    private boolean crop;
    private int aspect = 1;

    /**
     * view shows the chosen picture; aspect is the crop's width to height (1: square).
     */
    public void setPortraitChangeListener(Activity activity, ImageView view, int aspect) {
        this.portraitView = view;
        this.aspect = aspect;
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(File file) {
                if (portraitView != null) {
                    portraitView.setImageURI(Uri.fromFile(file));
                }
                EventBus.getDefault().post(file.getAbsolutePath(), "headUrl");
            }
        });
    }

    /**
     * crop: whether the picture is cropped before it is handed back.
     */
    public void setInfo(Activity activity, boolean crop) {
        this.crop = crop;
    }

    public void showPhotoDialog(final Activity activity) {
        String[] items = {"拍照", "从相册选择"};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoUtils.setCrop(crop, aspect);
                if (which == 0) {
                    photoUtils.takePicture(activity);
                } else {
                    photoUtils.selectPicture(activity);
                }
            }
        }).setNegativeButton("取消", null).show();
    }
}
