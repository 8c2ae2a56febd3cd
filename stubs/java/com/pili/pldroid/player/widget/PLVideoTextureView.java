// Stand-in for PLDroidPlayer's com.pili.pldroid.player.widget.PLVideoTextureView: a player view on MediaPlayer and TextureView.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    /** Error code for a source that cannot be opened or read. */
    private static final int ERROR_CODE_IO_ERROR = -3;
    private static final int ERROR_CODE_UNKNOWN = -1;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean looping;
    private int bufferPercent;
    private float speed = 1f;
    private String videoPath;
    private AVOptions options;
    private View bufferingIndicator;
    private View coverView;
    private IMediaController mediaController;
    private PLOnInfoListener onInfoListener;
    private PLOnErrorListener onErrorListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnBufferingUpdateListener onBufferingUpdateListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The options are only kept: nothing in this stub reads them, so they change nothing in
     * playback, whereas PLDroidPlayer applies AVOptions to how the player opens, buffers and
     * decodes the stream.
     */
    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(prepared);
        }
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /** Opens a new source; playback begins on start(), or at once if start() was already asked for. */
    public void setVideoPath(String path) {
        videoPath = path;
        release();
        openVideo();
    }

    private void openVideo() {
        player = new MediaPlayer();
        prepared = false;
        bufferPercent = 0;
        setVisible(bufferingIndicator, true);
        setVisible(coverView, true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                setVisible(bufferingIndicator, false);
                setVisible(coverView, false);
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(extra == MediaPlayer.MEDIA_ERROR_IO ? ERROR_CODE_IO_ERROR : ERROR_CODE_UNKNOWN);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setVisible(bufferingIndicator, true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setVisible(bufferingIndicator, false);
                }
                // MediaPlayer's info codes are not the player's own, so none are passed on.
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
        try {
            player.setDataSource(videoPath);
            player.setLooping(looping);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // An unreadable or unknown source is reported as an IO error, as the player reports a stream it cannot read.
            reportError(ERROR_CODE_IO_ERROR);
        }
    }

    private void reportError(int code) {
        setVisible(bufferingIndicator, false);
        if (onErrorListener != null) {
            onErrorListener.onError(code);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void start() {
        if (player == null && videoPath != null) {
            openVideo();
        }
        if (prepared) {
            player.start();
            applySpeed();
        }
        startWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public void stopPlayback() {
        release();
        startWhenPrepared = false;
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    private void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Speed is given as (numerator << 16) | denominator: 0x10001 normal, 0x20001 double, 0x10002 half. */
    public void setPlaySpeed(int speed) {
        int numerator = speed >> 16;
        int denominator = speed & 0xFFFF;
        if (numerator > 0 && denominator > 0) {
            this.speed = (float) numerator / denominator;
            if (isPlaying()) {
                applySpeed();
            }
        }
    }

    private void applySpeed() {
        // Setting a speed on a paused MediaPlayer would start it, so it is only applied while playing.
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    /**
     * Always an empty map in this stub; PLDroidPlayer returns the metadata read from the opened
     * stream.
     */
    public HashMap<String, String> getMetadata() {
        return new HashMap<>();
    }

    /**
     * Always 0 in this stub; PLDroidPlayer reports the bitrate of the video being played.
     */
    public long getVideoBitrate() {
        return 0;
    }

    /**
     * Always 0 in this stub; PLDroidPlayer reports the frame rate of the video being played.
     */
    public int getVideoFps() {
        return 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (prepared) {
            player.seekTo((int) pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }
}
