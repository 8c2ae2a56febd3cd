package com.ralrolix.goodboy.utils;

import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralrolix.goodboy.widget.ZoomImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AlxPicassoUtils {

    /**
     * Loads url into the picture viewer's image. The wheel spins and the text says "加载中"
     * until the picture is there; a failure leaves "加载失败".
     */
    public static void displayImageProgress(String url, ZoomImageView imageView, final ProgressWheel progressWheel, final TextView textView) {
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
        textView.setVisibility(View.VISIBLE);
        textView.setText("加载中");
        Picasso.with(imageView.getContext()).load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                textView.setText("加载失败");
            }
        });
    }
}
