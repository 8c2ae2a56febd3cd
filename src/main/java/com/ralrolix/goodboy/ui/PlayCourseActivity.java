/*
 * Shows one open class, chosen by the opid extra. before reads the extras, initView sets the
 * player up for a live stream or a recording, and initData asks CourseGet for the class details.
 * successCourse fills the texts and starts the URL that matches the mode: live_url when islive was
 * 1, else playback_url. When that URL is missing it shows a toast instead. Playback errors hide
 * the spinner and show a toast but leave the screen open.
 */
package com.ralrolix.goodboy.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.CourseGet;
import com.ralrolix.goodboy.view.CourseLiveView;
import com.ralrolix.goodboy.widget.MediaController;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.jaeger.library.StatusBarUtil;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * One open class (extra opid): its details, and its video, the live stream when the extra islive
 * is 1, else the recording.
 */
@EActivity(R.layout.activity_play_course)
public class PlayCourseActivity extends BaseActivity implements CourseLiveView {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.play_course_video)
    PLVideoTextureView mVideoView;
    @ViewById(R.id.play_course_loading)
    View loadingView;
    @ViewById(R.id.play_course_cover)
    View coverView;
    @ViewById(R.id.play_course_title_tv)
    TextView courseTitleTv;
    @ViewById(R.id.play_course_teacher_tv)
    TextView teacherTv;
    @ViewById(R.id.play_course_time_tv)
    TextView timeTv;
    @ViewById(R.id.play_course_content_tv)
    TextView contentTv;

    private String opid = "";
    /**
     * Fixed for the screen's life. It decides the title, the player options, the controller and
     * which URL is played.
     */
    private boolean isLive;

    @Override
    public void before() {
        super.before();
        // before runs after injection and before initView, so opid and isLive are ready when the
        // views and the request need them.
        opid = getIntent().getStringExtra("opid");
        // Any islive other than 1, or a missing extra, means a recording.
        isLive = getIntent().getIntExtra("islive", 0) == 1;
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText(isLive ? "直播课" : "公开课");
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // 1 tells the player the source is a live stream, and 0 a recording.
        options.setInteger("live-streaming", isLive ? 1 : 0);
        mVideoView.setAVOptions(options);
        mVideoView.setBufferingIndicator(loadingView);
        mVideoView.setCoverView(coverView);
        // A live stream has no speed buttons and no progress bar.
        mVideoView.setMediaController(new MediaController(this, !isLive, isLive));
        mVideoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(PlayCourseActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled. The spinner is hidden because no more
                // buffering follows.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        new CourseGet().getLiveDetail(App.getUserid(), opid, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void successCourse(Map<String, Object> map) {
        courseTitleTv.setText("" + map.get("title"));
        teacherTv.setText("主讲：" + map.get("teacher_name"));
        if (!TextUtils.isEmpty("" + map.get("live_time"))) {
            timeTv.setText("时间：" + map.get("live_time"));
        }
        if (!TextUtils.isEmpty("" + map.get("content"))) {
            contentTv.setText("" + map.get("content"));
        }
        // The value is turned into a string, so a missing or null URL arrives as "null". The next
        // check rejects that along with "".
        String url = "" + map.get(isLive ? "live_url" : "playback_url");
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            mVideoView.setVideoPath(url);
            mVideoView.start();
        } else {
            loadingView.setVisibility(View.GONE);
            // Without a URL, the toast reports that a live class has not started yet or that a
            // recording is missing.
            Toast.makeText(this, isLive ? "直播还未开始" : "暂无视频", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void failCourse(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video pauses with the activity, and onDestroy then stops playback for good.
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
