/*
 * Shows a test score passed in by the caller, picks a description band for it and loads a
 * background image from a URL into a Fresco view.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_test_result)
public class TestResultActivity extends BaseActivity {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.result_score_tv)
    TextView scoreTv;
    @ViewById(R.id.result_desc_tv)
    TextView descTv;
    @ViewById(R.id.result_bg_image)
    SimpleDraweeView bgImage;

    private int score = 0;

    @Override
    public void before() {
        super.before();
        // Read in before() so it is set before initView formats it; without a "score" extra it
        // stays 0.
        score = getIntent().getIntExtra("score",0);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        bgImage.setImageURI(Uri.parse("http://media.example/image/android/bg123341.png"));
        scoreTv.setText("您的得分是" + score + "分");
        // Bands are checked in order: below 5, 5 to 8, 9 to 12, 13 to 20. A score of 10 fails the
        // first two checks and lands in the third; a score above 20 matches none and leaves the
        // description text unchanged.
        if (score < 5) {
            descTv.setText("性格活泼开朗，语言表达能力非常好");
        } else if (score <= 8) {
            descTv.setText("性格较好，语言表达能力也较好");
        } else if (score <= 12) {
            descTv.setText("性格较内心，语言表达能力一般");
        } else if (score <= 20) {
            descTv.setText("性格很内向，语言表达能力较弱");
        }
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
