/*
 * Both public methods pass load a listener that waits for the decoded image's size. They then
 * write a new width and height into the view's existing layout params through resize. Until
 * onFinalImageSet fires, the view keeps its layout size. A missing or zero size leaves the view
 * unchanged. Each load hands over the view's old controller so it can be reused.
 */
package com.ralrolix.goodboy.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Loads a picture into a SimpleDraweeView and, once its size is known, sizes the view to the
 * picture's proportions.
 */
public class FrescoUtils {

    /**
     * The picture's longer side gets maxSide pixels, the other side follows the proportions.
     */
    public static void setControllerListener(final SimpleDraweeView view, String url, final double maxSide) {
        load(view, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // These checks also rule out dividing by zero in the ratios below.
                if (imageInfo == null || imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
                    return;
                }
                int w = imageInfo.getWidth();
                int h = imageInfo.getHeight();
                // Example with maxSide 300: a 600x1200 picture gives a 150x300 view, and a
                // 1200x600 one gives 300x150. A square picture gives 300x300.
                if (h >= w) {
                    resize(view, (int) (maxSide * w / h), (int) maxSide);
                } else {
                    resize(view, (int) maxSide, (int) (maxSide * h / w));
                }
            }
        });
    }

    /**
     * The view is width pixels wide and as high as the picture's proportions ask.
     */
    public static void setWidthControllerListener(final SimpleDraweeView view, String url, final int width) {
        load(view, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo == null || imageInfo.getWidth() <= 0) {
                    return;
                }
                // The long cast keeps width times height from overflowing int. Width 720 for a
                // 1080x1920 picture gives height 1280.
                resize(view, width, (int) ((long) width * imageInfo.getHeight() / imageInfo.getWidth()));
            }
        });
    }

    private static void load(SimpleDraweeView view, String url, BaseControllerListener<ImageInfo> listener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(Uri.parse(url))
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    private static void resize(SimpleDraweeView view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params keeps its current size.
        if (params == null) {
            return;
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
