/*
 * Lets a user rate a homework submission with one to five flowers plus a text comment, then submit
 * both for an order. The order id, homework text and video URL arrive as intent extras read in
 * before, and initView fills the screen from them, so before has to run first. Flower taps set the
 * shared score field, and the submit button sends it with the comment text through OrderGet,
 * passing this activity as the CommendView that receives the result. On success it posts an
 * "update" event on the default EventBus and closes, and CourseDetailActivity listens for that
 * event to reload its detail.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.CommendView;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

/**
 * 作业点评界面
 */
@EActivity(R.layout.activity_commend_work)
public class CommendWorkActivity extends BaseActivity implements CommendView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.work_content_tv)
    TextView contentTv;
    @ViewById(R.id.work_image)
    SimpleDraweeView workImage;
    @ViewById(R.id.commend_flower1)
    View flowerView1;
    @ViewById(R.id.commend_flower2)
    View flowerView2;
    @ViewById(R.id.commend_flower3)
    View flowerView3;
    @ViewById(R.id.commend_flower4)
    View flowerView4;
    @ViewById(R.id.commend_flower5)
    View flowerView5;
    @ViewById(R.id.commend_work_btn)
    TextView commendBtn;
    @ViewById(R.id.work_commend_ll)
    LinearLayout commendLl;
    @ViewById(R.id.work_commend_edit)
    EditText commendEdit;
    @ViewById(R.id.work_video_rl)
    RelativeLayout videoRl;
    /**
     * Starts as an empty string, but before overwrites it with the intent extra, which is null
     * when the caller supplied no "orderId".
     */
    private String orderId = "";
    private String videoUrl;
    private String work;
    /**
     * Rating sent with the comment; it stays 5 unless a flower is tapped, so submitting without
     * choosing sends the top score.
     */
    private int score = 5;

    @Override
    public void before() {
        super.before();
        orderId = getIntent().getStringExtra("orderId");
        videoUrl = getIntent().getStringExtra("videoUrl");
        work = getIntent().getStringExtra("work");

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xfffffffe, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("作业点评");
        // An empty or missing work extra leaves the content view with its layout text.
        if (!TextUtils.isEmpty(work)) {
            contentTv.setText(work);
        }
        // The preview URI is the video URL with a fixed query suffix appended; with no video URL
        // the whole video block is hidden and no image is loaded.
        if (!TextUtils.isEmpty(videoUrl)) {
            workImage.setImageURI(Uri.parse(videoUrl + "?vframe/jpg/offset/1/w/320/h/480"));
        } else {
            videoRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each flower sets score to its own number and swaps the comment panel background to the
        // matching flower image, so only the last tap counts: tapping flower 3 and then flower 2
        // submits 2.
        flowerView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 1;
                commendLl.setBackground(getResources().getDrawable(R.mipmap.work_commend_flower1));
            }
        });
        flowerView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 2;
                commendLl.setBackground(getResources().getDrawable(R.mipmap.work_commend_flower2));
            }
        });
        flowerView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 3;
                commendLl.setBackground(getResources().getDrawable(R.mipmap.work_commend_flower3));
            }
        });
        flowerView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 4;
                commendLl.setBackground(getResources().getDrawable(R.mipmap.work_commend_flower4));
            }
        });
        flowerView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 5;
                commendLl.setBackground(getResources().getDrawable(R.mipmap.work_commend_flower5));
            }
        });
        commendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only null or zero-length text, so a comment of spaces
                // is still sent; an empty box shows a prompt and sends nothing.
                if (!TextUtils.isEmpty(commendEdit.getText())) {
                    new OrderGet().commendWork(App.getUserid(), orderId, commendEdit.getText().toString(), score, CommendWorkActivity.this);
                } else {
                    Toast.makeText(CommendWorkActivity.this, "点评一下吧", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void successCommend(String successInfo) {
        Toast.makeText(this, successInfo, Toast.LENGTH_SHORT).show();
        // CourseDetailActivity subscribes to the tag "update", so posting it before finish makes
        // the detail screen underneath request its data again.
        EventBus.getDefault().post("update", "update");
        finish();
    }

    @Override
    public void failCommend(String failInfo) {
        // The screen stays open on failure, so the typed comment and chosen score remain for
        // another try.
        Toast.makeText(this, failInfo, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
