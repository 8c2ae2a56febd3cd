/*
 * A story player screen that streams a story's audio URL through a PLVideoTextureView, shows the
 * cover image spinning over a blurred copy of itself, and lets the user follow, share, read the
 * text, or step to the previous or next story. onCreate seeds the UI from intent extras,
 * configures the player and asks StoryGet for the story details. Those details come back through
 * successNewStory, which stores them in datas, refreshes the views and loads the new audio.
 * Completion, prev/next and follow handlers then read datas and storyId, so switching stories
 * always goes through another getStoryDetail round trip.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StoryGet;
import com.ralrolix.goodboy.utils.BitmapUtil;
import com.ralrolix.goodboy.utils.Config;
import com.ralrolix.goodboy.utils.ShareUtil;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.NewStoryView;
import com.ralrolix.goodboy.widget.MediaController;
import com.jaeger.library.StatusBarUtil;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.Map;

import org.simple.eventbus.Subscriber;

public class PlayStoryActivity extends BaseActivity implements NewStoryView ,FollowStoryView{

    private static final String TAG = "goodboy";

    /**
     * Holds the last tip toast so showToastTips can cancel it before showing the next one; onPause
     * drops the reference.
     */
    private Toast mToast = null;

    private int mRotation = 0;
    private int mDisplayAspectRatio = 1;

    /**
     * Starts as the intent's "audiourl", is replaced by each loaded story's audio_url, and is
     * reloaded by the completion listener when replay is on.
     */
    private String videoPath="";
    private PLVideoTextureView mVideoView;
    /**
     * Always false here; it selects the player's non-live buffering option, enables caching and
     * sets both MediaController flags.
     */
    private boolean mIsLiveStreaming;
    private TextView mStatInfoTextView;

    private TextView titleTv,contentTv;

    private MediaController mediaController;
    private ImageView shareImage;
    private ImageView followImage;
    private ImageView backImage;
    /**
     * storyId changes whenever prev/next or auto-advance loads another story, so follow and share
     * always act on the story currently loaded.
     */
    private String imageUrl="",storyId="";
    private ImageView textImage;
    private ScrollView scrollView;
    private SimpleDraweeView storyImage,bgImage;
    /**
     * checkFlag is 1 for not followed and 2 for followed; textFlag is 0 while the cover shows and
     * 1 while the text shows; replayFlag is set only through the event bus.
     */
    private int checkFlag=1,textFlag=0,replayFlag=0;
    /**
     * Detail map from the last successful getStoryDetail; the prev/next and completion handlers
     * read next_id and prev_id from it.
     */
    private Map<String, Object> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_play_story);
        //状态栏透明和间距处理
        StatusBarUtil.setColor(this, 0xff7c7c7c, 40);
        StatusBarUtil.setDarkMode(PlayStoryActivity.this);

        // The intent supplies the first story's id, cover and audio so the screen can show
        // something before the detail request returns.
        storyId =  getIntent().getStringExtra("storyId");
        imageUrl = getIntent().getStringExtra("imageurl");
        videoPath =  getIntent().getStringExtra("audiourl");
        mIsLiveStreaming = false;




        shareImage = (ImageView) findViewById(R.id.story_share_image);
        backImage = (ImageView) findViewById(R.id.play_story_back_image);
        storyImage=(SimpleDraweeView)findViewById(R.id.play_story_image);
        bgImage=(SimpleDraweeView)findViewById(R.id.play_story_bg);
        followImage = (ImageView) findViewById(R.id.play_story_follow_image);
        titleTv = (TextView) findViewById(R.id.play_story_title_tv);
        contentTv=(TextView)findViewById(R.id.play_story_content_tv);

        textImage=(ImageView)findViewById(R.id.play_story_text_image);

        titleTv.setSelected(true);
        storyImage.setImageURI(Uri.parse(imageUrl));

        scrollView=(ScrollView)findViewById(R.id.play_story_scroll);

        // One full turn about the view's centre every 20000 ms, with a linear interpolator for
        // constant speed, repeated indefinitely.
        RotateAnimation rotate  =new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(20000);//设置动画持续时间
        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(1);//执行前的等待时间
        storyImage.setAnimation(rotate);



        // The background reuses the cover URL as a blurred image; successNewStory repeats this
        // call whenever the cover changes.
        BitmapUtil.showUrlBlur(bgImage,imageUrl,6,8);

        mVideoView = (PLVideoTextureView) findViewById(R.id.videoview);
        View loadingView = findViewById(R.id.loadingview);
        mVideoView.setBufferingIndicator(loadingView);
        View coverView = findViewById(R.id.coverview);
        mVideoView.setCoverView(coverView);
        mStatInfoTextView = (TextView) findViewById(R.id.statinfotextview);

        // Passed straight to the "mediacodec" option below; it defaults to 0 when the extra is
        // absent.
        int mediaCodecCheckedId = getIntent().getIntExtra("mediaCodec", 0);

        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // Some optimization with buffering mechanism when be set to 1
        options.setInteger("live-streaming", mIsLiveStreaming ? 1 : 0);
        // 1 -> hw codec enable, 0 -> disable [recommended]
        options.setInteger("mediacodec", mediaCodecCheckedId);

        boolean disableLog = getIntent().getBooleanExtra("disable-log", false);
        // The "disable-log" extra picks between the two log levels; it is false when absent,
        // giving level 0.
        options.setInteger("log-level", disableLog ? 5 : 0);

        boolean cache = getIntent().getBooleanExtra("cache", false);
        // A cache directory is set only for non-live playback and only when the caller passes
        // "cache" as true.
        if (!mIsLiveStreaming && cache) {
            options.setString("cache-dir", Config.DEFAULT_CACHE_DIR);
        }
        mVideoView.setAVOptions(options);

        // Set some listeners
        mediaController = new MediaController(this, !mIsLiveStreaming, mIsLiveStreaming);
        mediaController.setOnClickSpeedAdjustListener(mOnClickSpeedAdjustListener);
        mediaController.setOnPrevListener(mOnPrevListener);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        mVideoView.setLooping(true);




       // Toggles follow state. With checkFlag 2 it sends 1 and shows the not-followed icon;
       // otherwise it sends 0 and shows the followed icon. Icon and flag change before the server
       // replies, and the reply only produces a toast.
       followImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(checkFlag==2) {//取消收藏
                   new StoryGet().followStory(App.getUserid(), storyId, 1,PlayStoryActivity.this);
                   followImage.setImageResource(R.mipmap.play_story_notfollow_icon);
                   checkFlag=1;
               }
               else{//收藏
                   new StoryGet().followStory(App.getUserid(), storyId, 0,PlayStoryActivity.this);
                   followImage.setImageResource(R.mipmap.play_story_follow_icon);
                   checkFlag=2;
               }
           }
       });
        // Swaps the spinning cover for the story text and back, using textFlag to track which one
        // is visible.
        textImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(textFlag==0){
                    storyImage.setVisibility(View.GONE);
                    contentTv.setVisibility(View.VISIBLE);
                    textFlag=1;
                }else{
                    storyImage.setVisibility(View.VISIBLE);
                    contentTv.setVisibility(View.GONE);
                    textFlag=0;
                }
            }
        });

        // Shares the title and content currently on screen, with a link built from the current
        // storyId.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.getInstance().shareUrl(PlayStoryActivity.this,titleTv.getText().toString(),contentTv.getText().toString(),"http://www.storyapp.example/index.php/mobile/baby/share_story?tid="+storyId);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        // The activity is passed as the view, so the result comes back through successNewStory or
        // failNewStory.
        new StoryGet().getStoryDetail(App.getUserid(), storyId,this);


    }



    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the start in onResume, so audio stops while the screen is hidden.
        mVideoView.pause();
        mToast = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after onCreate, starting playback of the intent's audio once a path has
        // been set.
        mVideoView.start();
    }
    /**
     * Receives an int posted on the event bus under the "replayFlag" tag and stores it.
     */
    @Subscriber(tag = "replayFlag")
    public void getReplayFlag(int flag) {
         replayFlag=flag;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player when the activity is destroyed.
        mVideoView.stopPlayback();
    }



    /**
     * Handles player info codes: code 3 shows the first render time as a toast, 20001 and 20002
     * refresh the bitrate/fps label, and the others are only logged with the messages shown.
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case 3:
                    showToastTips("First video render time: " + extra + "ms");
                    break;
                case 200:
                    Log.i(TAG, "Connected !");
                    break;
                case 340:
                    Log.i(TAG, mVideoView.getMetadata().toString());
                    break;
                case 802:
                    Log.i(TAG, "Hardware decoding failure, switching software decoding!");
                    break;
                case 10001:
                    Log.i(TAG, "Rotation changed: " + extra);
                    break;
                case 10002:
                    Log.i(TAG, "First audio render time: " + extra + "ms");
                    break;
                case 10003:
                    Log.i(TAG, "Gop Time: " + extra);
                    break;
                case 10004:
                    Log.i(TAG, "video frame rendering, ts = " + extra);
                    break;
                // video bitrate / fps updates
                case 20001:
                case 20002:
                    updateStatInfo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every code shows a toast. Code -3 returns false right after its toast and leaves the screen
     * open. Any other code, for example -2, breaks out of the switch, closes the activity and
     * returns true.
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -4:
                    showToastTips("failed to seek !");
                    break;
                case -3:
                    showToastTips("IO Error !");
                    return false;
                case -2:
                    showToastTips("failed to open player !");
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            finish();
            return true;
        }
    };

    /**
     * With the controller's replay flag at 1, it reloads the same path. Otherwise, if a next_id
     * exists, it fetches that story, and successNewStory sets the new audio. With neither, it only
     * shows a toast.
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.i(TAG, "play completed");
            if(mediaController.getReplayFlag()==1){
                mVideoView.setVideoPath(videoPath);
            }
            else if(datas.get("next_id")!=null && !TextUtils.isEmpty(datas.get("next_id")+"")) {
                storyId =datas.get("next_id")+"";
                new StoryGet().getStoryDetail(App.getUserid(), storyId,PlayStoryActivity.this);
            }else{
                Toast.makeText(PlayStoryActivity.this,"后面已无可听故事",Toast.LENGTH_SHORT).show();
            }
        }
    };

    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Log.i(TAG, "onBufferingUpdate: " + percent);
        }
    };

    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(TAG, "onVideoSizeChanged: width = " + width + ", height = " + height);
        }
    };
    /**
     * Maps the controller's normal, faster and slower buttons to the speed values passed to
     * setPlaySpeed.
     */
    private MediaController.OnClickSpeedAdjustListener mOnClickSpeedAdjustListener = new MediaController.OnClickSpeedAdjustListener() {
        @Override
        public void onClickNormal() {

            mVideoView.setPlaySpeed(0x10001);
        }

        @Override
        public void onClickFaster() {

            mVideoView.setPlaySpeed(0x20001);
        }

        @Override
        public void onClickSlower() {

            mVideoView.setPlaySpeed(0x10002);
        }
    };
    /**
     * Prev and next work the same way: they take the id from datas, change storyId and request its
     * details, or show a toast when the id is missing or empty.
     */
    private MediaController.OnPrevListener mOnPrevListener= new MediaController.OnPrevListener(){

        @Override
        public void onClickPrev() {
            if(datas.get("prev_id")!=null && !TextUtils.isEmpty(datas.get("prev_id")+"")) {
                storyId =datas.get("prev_id")+"";
                new StoryGet().getStoryDetail(App.getUserid(), storyId,PlayStoryActivity.this);
            }else{
                Toast.makeText(PlayStoryActivity.this,"前面已无可听故事",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onClickNext() {
            if(datas.get("next_id")!=null && !TextUtils.isEmpty(datas.get("next_id")+"")) {
                storyId =datas.get("next_id")+"";
                new StoryGet().getStoryDetail(App.getUserid(), storyId,PlayStoryActivity.this);
            }else{
                Toast.makeText(PlayStoryActivity.this,"后面已无可听故事",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts to the UI thread so callers on any thread can show a tip, and cancels the previous
     * toast so tips don't queue up.
     */
    private void showToastTips(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PlayStoryActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Converts the bitrate from the player by integer division, e.g. 524288 / 1024 = 512 kbps. The
     * text is built on the calling thread and only setText is posted.
     */
    private void updateStatInfo() {
        long bitrate = mVideoView.getVideoBitrate() / 1024;
        final String stat = bitrate + "kbps, " + mVideoView.getVideoFps() + "fps";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatInfoTextView.setText(stat);
            }
        });
    }


    /**
     * Applies a loaded story's details, either from onCreate or from navigation. is_collect is
     * read as a number: null, "0" or 0.0 all mean not followed (checkFlag 1), and any other
     * numeric value means followed (checkFlag 2).
     */
    @Override
    public void successNewStory(Map<String,Object> map) {
        datas=map;

        if(map.get("is_collect")==null || (Double.parseDouble(map.get("is_collect")+""))==0.00){//未收藏
            followImage.setImageResource(R.mipmap.play_story_notfollow_icon);
            checkFlag=1;
        }
        else{
            followImage.setImageResource(R.mipmap.play_story_follow_icon);
            checkFlag=2;
        }
        // Title, content and cover overwrite the current views only when non-empty, so the
        // intent's cover stays until a detail map supplies index_img.
        if(!TextUtils.isEmpty(map.get("title")+""))
            titleTv.setText(map.get("title")+"");
        if(!TextUtils.isEmpty(map.get("content")+""))
            contentTv.setText(map.get("content")+"");
        if(!TextUtils.isEmpty(map.get("index_img")+"")){
            imageUrl =map.get("index_img")+"";
            storyImage.setImageURI(Uri.parse(imageUrl));
            BitmapUtil.showUrlBlur(bgImage,imageUrl,6,8);
        }
        // A new audio_url replaces videoPath and is loaded into the player; without one, the
        // previous audio stays loaded.
        if(map.get("audio_url")!=null && !TextUtils.isEmpty(map.get("audio_url")+"")){
            videoPath =  map.get("audio_url")+"";
            mVideoView.setVideoPath(videoPath);
        }

    }

    @Override
    public void failNewStory(String errorMsg) {
        // Failures from getStoryDetail leave the current story and datas unchanged and only show
        // the message.
        Toast.makeText(PlayStoryActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successFollow(String str) {  Toast.makeText(PlayStoryActivity.this,str,Toast.LENGTH_SHORT).show();}

    @Override
    public void failFollow(String errorMsg) {   Toast.makeText(PlayStoryActivity.this,errorMsg,Toast.LENGTH_SHORT).show();}
}
