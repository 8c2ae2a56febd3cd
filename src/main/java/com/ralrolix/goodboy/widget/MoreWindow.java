package com.ralrolix.goodboy.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.ui.FengcaiPublishActivity_;
import com.ralrolix.goodboy.ui.FengcaiVideoActivity_;

/**
 * The showcase's publish menu: a picture post or a video post (the video screen opens the
 * gallery first with its "flag" 1, the camera with 2).
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {
    private final Activity activity;

    public MoreWindow(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        View view = LayoutInflater.from(activity).inflate(R.layout.more_window, null);
        view.findViewById(R.id.more_window_photo).setOnClickListener(this);
        view.findViewById(R.id.more_window_video).setOnClickListener(this);
        view.findViewById(R.id.more_window_record).setOnClickListener(this);
        view.findViewById(R.id.more_window_close).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background lets a touch outside or back close the menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the menu at the bottom of the anchor's window, bottomMargin pixels up.
     */
    public void showMoreWindow(View anchor, int bottomMargin) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, bottomMargin);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_window_photo) {
            FengcaiPublishActivity_.intent(activity).start();
        } else if (id == R.id.more_window_video) {
            FengcaiVideoActivity_.intent(activity).extra("flag", 1).start();
        } else if (id == R.id.more_window_record) {
            FengcaiVideoActivity_.intent(activity).extra("flag", 2).start();
        }
        dismiss();
    }
}
