/*
 * Plays a single network audio stream in a bound service and reports playback position to a UI
 * handler. onCreate builds the MediaPlayer, prepares it asynchronously and starts one worker
 * thread running run(). Once a client has bound, that thread sends the current position and
 * duration to MusicActivity.MusicHandler every 500 ms. Clients drive playback through the
 * Controller binder returned by onBind. The player, the controller and the loop flag are shared
 * between the main thread and the worker, and onDestroy releases the player and ends the loop.
 */
package com.ralrolix.goodboy.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ralrolix.goodboy.ui.MusicActivity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicService extends Service implements  Runnable {

    private MediaPlayer mediaPlayer;
    private Controller controller;
    private ExecutorService executorService;
    /**
     * Read by the worker thread and cleared on the main thread in onDestroy; volatile makes that
     * write visible to the loop.
     */
    private volatile boolean flagMusic;
    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource("http://media.example/track.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Preparation finishes in the background, so the player is not yet ready to start when
        // onCreate returns.
        mediaPlayer.prepareAsync();

        executorService = Executors.newSingleThreadExecutor();
        flagMusic=true;
        executorService.execute(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new Controller is made on each bind and replaces the field; until the first bind the
        // field is null and run() sends nothing.
        controller = new Controller();
        return controller;
    }

    /**
     * Every method checks mediaPlayer for null because onDestroy nulls it while the worker may
     * still call getCurrentProgress and getTotalProgress for one more tick.
     */
    public class Controller extends Binder {
        public void play(){
            if(mediaPlayer!=null) {
                if(!mediaPlayer.isPlaying())
                    mediaPlayer.start();
            }
        }
        public void pause(){
            if(mediaPlayer!=null) {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            }
        }
        public void stop(){
            if(mediaPlayer!=null) {
                mediaPlayer.stop();
                // a stopped player has to be reset before it takes a new data source
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource("http://media.example/track.mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Preparing again here lets a later play() start the same player without
                // recreating it.
                mediaPlayer.prepareAsync();
            }
        }

        /**
         * Returns the position in milliseconds, or 0 when the player is gone or the call throws,
         * so the message always carries a number.
         */
        public int getCurrentProgress(){
            int retProgress = 0;
            if(mediaPlayer!=null) {
                try {

                    retProgress = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            return retProgress;
        }

        public int getTotalProgress(){
            int retProgress = 0;
            if(mediaPlayer!=null) {
                try {
                    retProgress = mediaPlayer.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            return retProgress;
        }
        public void setProgressByUser(int progress){
            if(mediaPlayer!=null)
                mediaPlayer.seekTo(progress);
        }
        public boolean isPlaying(){
            if(mediaPlayer!=null)
                return mediaPlayer.isPlaying();
            else
                return false;

        }
    }

    @Override
    public void run() {
        while (flagMusic) {

            if (controller != null) {

                Message msg = Message.obtain();
                msg.what = 0;
                // arg1 carries the position and arg2 the duration, both as returned by the
                // controller.
                msg.arg1 = controller.getCurrentProgress();
                msg.arg2 = controller.getTotalProgress();

                msg.setTarget(MusicActivity.MusicHandler);

                msg.sendToTarget();

            }
            // twice a second is enough for the progress bar; without a pause the loop floods the handler
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once instead of going round again.
                return;
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            // shutdown does not stop a task that is already running, so it is clearing flagMusic
            // that lets the loop exit after its current sleep.
            executorService.shutdown();
            flagMusic = false;
        }
    }
}
