/*
 * Plays background music through MusicService. initView creates the static MusicHandler, initData
 * binds the service, and the connection stores the binder as a MusicService.Controller that the
 * buttons and seek bar drive. Progress flows the other way, as messages to MusicHandler that size
 * and move the bar and update the time text. Every control does nothing until the connection has
 * delivered the controller, and onDestroy unbinds.
 */
package com.ralrolix.goodboy.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.services.MusicService;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Background music: binds MusicService, plays, pauses and stops it, and shows the progress the
 * service reports to MusicHandler (what 0, arg1 position ms, arg2 duration ms); dragging the bar
 * seeks.
 */
@EActivity(R.layout.activity_music)
public class MusicActivity extends BaseActivity {

    /**
     * The service's worker posts progress here; it is set before the service is bound.
     */
    public static Handler MusicHandler;

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.music_play_tv)
    TextView playTv;
    @ViewById(R.id.music_stop_tv)
    TextView stopTv;
    @ViewById(R.id.music_seekbar)
    SeekBar seekBar;
    @ViewById(R.id.music_time_tv)
    TextView timeTv;

    /**
     * Null before the connection is made and after it drops, so each listener checks it first.
     */
    private MusicService.Controller controller;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This callback runs on the main thread once binding completes, some time after
            // initData.
            controller = (MusicService.Controller) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            controller = null;
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("背景音乐");
        // Created here in initView, which runs before initData binds the service, so the handler
        // already exists when the service starts posting.
        MusicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The max is reset from each message, so a track of another length rescales
                    // the bar. For example, arg1 30000 and arg2 83000 show "0:30/1:23".
                    seekBar.setMax(msg.arg2);
                    seekBar.setProgress(msg.arg1);
                    timeTv.setText(format(msg.arg1) + "/" + format(msg.arg2));
                }
            }
        };
    }

    @Override
    public void initData() {
        bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    // The button text follows the state: 暂停 while playing, 播放 while paused or
                    // stopped.
                    if (controller.isPlaying()) {
                        controller.pause();
                        playTv.setText("播放");
                    } else {
                        controller.play();
                        playTv.setText("暂停");
                    }
                }
            }
        });
        stopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.stop();
                    playTv.setText("播放");
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser excludes progress set by MusicHandler, so only the user's drags seek
                // and the service's own updates aren't sent back to it.
                if (fromUser && controller != null) {
                    controller.setProgressByUser(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Milliseconds as m:ss, e.g. 83000 as "1:23".
     */
    private static String format(int ms) {
        // Whole seconds are taken first, and seconds under 10 get a leading zero. For example,
        // 5000 gives "0:05" and 600000 gives "10:00".
        int s = ms / 1000;
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in initData.
        unbindService(connection);
        super.onDestroy();
    }
}
