/*
 * Bottom-bar playback controls for a PLDroid IMediaController player. show() attaches the bar to
 * the screen and starts a once-a-second refresh of the seek bar, the times and the play/pause
 * label; hide() detaches the bar and stops that refresh. Clicks act on the MediaPlayerControl
 * passed to setMediaPlayer, or go to the speed and previous/next listeners, and each click is
 * ignored while its target is unset. The seek bar's progress is treated as thousandths of the
 * duration. Starting a drag cancels any pending auto-hide and freezes the refresh, and the player
 * seeks when the finger lifts.
 */
package com.ralrolix.goodboy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;
import com.ralrolix.goodboy.R;

import org.simple.eventbus.EventBus;

import java.util.Locale;

/**
 * The story player's controls, shown along the bottom of the screen: progress and seeking,
 * play / pause, previous / next, three speeds and a replay switch. The replay switch's state is
 * read through getReplayFlag() and posted as an int under the tag "replayFlag".
 */
public class MediaController extends FrameLayout implements IMediaController {

    public interface OnClickSpeedAdjustListener {
        void onClickNormal();

        void onClickFaster();

        void onClickSlower();
    }

    public interface OnPrevListener {
        void onClickPrev();

        void onClickNext();
    }

    private static final int COLOR_ON = 0xFFFFD700;
    private IMediaController.MediaPlayerControl player;
    private OnClickSpeedAdjustListener speedListener;
    private OnPrevListener prevListener;
    private View anchor;
    /**
     * True from the moment show() attaches the bar until hide(); the progress loop checks it to
     * decide whether to post itself again.
     */
    private boolean showing;
    /**
     * Set while the user holds the seek bar thumb, so that updateProgress does not overwrite the
     * thumb or the times under the finger.
     */
    private boolean dragging;
    /**
     * 0 means off and 1 means on; only the replay button changes it.
     */
    private int replayFlag = 0;
    /**
     * Milliseconds picked by the user's latest drag; seekTo uses it when the finger lifts.
     */
    private long seekPosition;

    private final SeekBar seekBar;
    private final TextView currentTimeTv;
    private final TextView endTimeTv;
    private final TextView pauseTv;
    private final TextView replayTv;
    private final TextView slowerTv;
    private final TextView normalTv;
    private final TextView fasterTv;
    private final TextView prevTv;
    private final TextView nextTv;

    /**
     * Refreshes once and then posts itself again every 1000 ms while the bar is shown; hide()
     * removes the pending post, which ends the loop.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted by show(timeout) when the timeout is above zero; removed by each new show(), by the
     * start of a seek drag and by hide().
     */
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * useFastForward shows the speed buttons; disableProgressBar hides the progress row (live).
     */
    public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
        super(context);
        // Passing true for attachToRoot inflates the layout's children straight under this
        // FrameLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.media_controller1, this, true);
        seekBar = (SeekBar) findViewById(R.id.controller_seekbar);
        currentTimeTv = (TextView) findViewById(R.id.controller_current_time);
        endTimeTv = (TextView) findViewById(R.id.controller_end_time);
        pauseTv = (TextView) findViewById(R.id.controller_pause);
        replayTv = (TextView) findViewById(R.id.controller_replay);
        slowerTv = (TextView) findViewById(R.id.controller_slower);
        normalTv = (TextView) findViewById(R.id.controller_normal);
        fasterTv = (TextView) findViewById(R.id.controller_faster);
        prevTv = (TextView) findViewById(R.id.controller_prev);
        nextTv = (TextView) findViewById(R.id.controller_next);
        // GONE rather than INVISIBLE, so a hidden row takes no space in the bar.
        findViewById(R.id.controller_speed_ll).setVisibility(useFastForward ? VISIBLE : GONE);
        findViewById(R.id.controller_progress_ll).setVisibility(disableProgressBar ? GONE : VISIBLE);

        pauseTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setMediaPlayer has run.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    // A player that is playing but cannot pause keeps playing; the label is still
                    // refreshed below.
                    if (player.canPause()) {
                        player.pause();
                    }
                } else {
                    player.start();
                }
                // Updates the label at once instead of waiting up to a second for the next
                // progress tick.
                updatePausePlay();
            }
        });
        replayTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1 and recolours the button before posting, so subscribers
                // hear every change with a value that matches the colour.
                replayFlag = replayFlag == 1 ? 0 : 1;
                replayTv.setTextColor(replayFlag == 1 ? COLOR_ON : Color.WHITE);
                EventBus.getDefault().post(replayFlag, "replayFlag");
            }
        });
        prevTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevListener != null) {
                    prevListener.onClickPrev();
                }
            }
        });
        nextTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevListener != null) {
                    prevListener.onClickNext();
                }
            }
        });
        OnClickListener speedClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one of the three buttons gets the highlight, even when no listener is
                // set; within this class, that colour is the only record of the chosen speed.
                slowerTv.setTextColor(v == slowerTv ? COLOR_ON : Color.WHITE);
                normalTv.setTextColor(v == normalTv ? COLOR_ON : Color.WHITE);
                fasterTv.setTextColor(v == fasterTv ? COLOR_ON : Color.WHITE);
                if (speedListener == null) {
                    return;
                }
                // Any view other than the slower or faster button counts as normal.
                if (v == slowerTv) {
                    speedListener.onClickSlower();
                } else if (v == fasterTv) {
                    speedListener.onClickFaster();
                } else {
                    speedListener.onClickNormal();
                }
            }
        };
        slowerTv.setOnClickListener(speedClick);
        normalTv.setOnClickListener(speedClick);
        fasterTv.setOnClickListener(speedClick);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Calls to setProgress from updateProgress arrive with fromUser false and are
                // skipped here.
                if (!fromUser || player == null) {
                    return;
                }
                // Multiplies before dividing to keep precision. For example, a 180000 ms story at
                // progress 250 gives 180000 * 250 / 1000 = 45000 ms, which shows as 00:45 while
                // the finger is still down.
                seekPosition = player.getDuration() * progress / 1000L;
                currentTimeTv.setText(formatTime(seekPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Cancelling the pending hide keeps the bar on screen for the whole drag.
                removeCallbacks(hider);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Clearing the flag lets the next progress tick move the thumb again.
                dragging = false;
                if (player != null) {
                    player.seekTo(seekPosition);
                }
            }
        });
    }

    public void setOnClickSpeedAdjustListener(OnClickSpeedAdjustListener listener) {
        speedListener = listener;
    }

    public void setOnPrevListener(OnPrevListener listener) {
        prevListener = listener;
    }

    /**
     * 1 when the replay switch is on: the finished story plays again.
     */
    public int getReplayFlag() {
        return replayFlag;
    }

    @Override
    public void setMediaPlayer(IMediaController.MediaPlayerControl player) {
        // Refreshes the label so it matches the new player's state at once.
        this.player = player;
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {
        anchor = view;
    }

    @Override
    public void show() {
        // Passes a timeout of 0, so no auto-hide is scheduled.
        show(0);
    }

    /**
     * timeout 0 keeps the controls until hide(); otherwise they go after timeout ms.
     */
    @Override
    public void show(int timeout) {
        // The bar is attached only on the first show; a later call just refreshes the label and
        // reschedules the hide.
        if (!showing) {
            ViewGroup root = null;
            // Uses the Activity's content view first and the anchor's root view second; with
            // neither, show returns having done nothing, not even scheduling the timeout.
            if (getContext() instanceof Activity) {
                root = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            } else if (anchor != null && anchor.getRootView() instanceof ViewGroup) {
                root = (ViewGroup) anchor.getRootView();
            }
            if (root == null) {
                return;
            }
            // A view can have only one parent, and addView would throw if this one still had a
            // parent, so it is removed first.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
            // Starts the once-a-second loop; post runs it on the UI thread after this call
            // returns.
            post(progressUpdater);
        }
        updatePausePlay();
        // Cancels any pending hide so that each call restarts the countdown. For example,
        // show(3000) called twice one second apart hides the bar three seconds after the second
        // call.
        removeCallbacks(hider);
        if (timeout > 0) {
            postDelayed(hider, timeout);
        }
    }

    @Override
    public void hide() {
        // Calling hide again while hidden does nothing.
        if (!showing) {
            return;
        }
        showing = false;
        // Removes both runnables so that neither runs against a detached bar.
        removeCallbacks(progressUpdater);
        removeCallbacks(hider);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not reach child views, so each control is set one by one.
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        pauseTv.setEnabled(enabled);
        replayTv.setEnabled(enabled);
        prevTv.setEnabled(enabled);
        nextTv.setEnabled(enabled);
        slowerTv.setEnabled(enabled);
        normalTv.setEnabled(enabled);
        fasterTv.setEnabled(enabled);
    }

    private void updatePausePlay() {
        // Without a player the button shows its play text.
        pauseTv.setText(player != null && player.isPlaying() ? "暂停" : "播放");
    }

    private void updateProgress() {
        // Skips the update when there is no player and during a drag, so the thumb does not jump
        // back under the finger.
        if (player == null || dragging) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // Progress is in thousandths: 30000 ms of 120000 ms gives 1000 * 30000 / 120000 = 250. A
        // duration of 0 or less, as before the length is known, leaves the thumb where it is and
        // avoids dividing by zero.
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        // Scales the buffer percentage from 0 to 100 by ten onto the same thousandths scale, so 45
        // percent becomes 450.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTimeTv.setText(formatTime(position));
        endTimeTv.setText(formatTime(duration));
        updatePausePlay();
    }

    private static String formatTime(long ms) {
        // Negative times show as 00:00, and minutes are not rolled into hours: 3900000 ms is 3900
        // s and shows as 65:00, while 125000 ms shows as 02:05. Locale.US keeps the digits ASCII.
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
