/*
 * Opens a layout with a texture video view and sets it up for on-demand playback with a ten-second
 * timeout. It starts the path given as videoPath right away. Any playback error shows a toast and
 * closes the screen. Pausing the activity pauses the video, and destroying it stops playback.
 */
package com.ralrolix.goodboy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.widget.MediaController;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * Full-screen player for one video: the extra videoPath, a local file or a URL, plays at once with
 * the app's media controller.
 */
public class PLVideoTextureActivity extends BaseActivity {

    private PLVideoTextureView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_video_texture);
        String videoPath = getIntent().getStringExtra("videoPath");

        mVideoView = findViewById(R.id.video_view);
        mVideoView.setBufferingIndicator(findViewById(R.id.loading_view));
        mVideoView.setCoverView(findViewById(R.id.cover_view));

        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // 0 treats the source as a file or recording rather than a live stream.
        options.setInteger("live-streaming", 0);
        mVideoView.setAVOptions(options);
        mVideoView.setMediaController(new MediaController(this, false, false));
        mVideoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                Toast.makeText(PLVideoTextureActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled once the screen is already closing.
                return true;
            }
        });

        findViewById(R.id.back_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The path is set only after options, controller and listeners are in place, and playback
        // starts right after.
        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video is paused whenever the screen leaves the foreground.
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
