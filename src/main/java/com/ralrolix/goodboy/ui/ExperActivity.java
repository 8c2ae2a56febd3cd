/*
 * Shows a titled page whose content comes entirely from the layout, and the back button closes it.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_exper)
public class ExperActivity extends BaseActivity {

    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    /**
     * Adds nothing to the base setup. It only delegates to it.
     */
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        titleTv.setText("教学经历");
    }

    @Override
    public void initListener() {
        // Back simply finishes the activity, with no result returned to the caller.
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
