/*
 * Plays a story's audio in a PLDroid texture video view and shows its cover, a blurred background,
 * its title and its text, and lets the user follow the story, share it and step to the previous or
 * next one. initView reads the story id and image from the intent, wires the views and player
 * listeners, and then asks StoryGet for the story detail. successNewStory keeps the returned map
 * in datas, sets the follow icon and the texts, and starts playback from audio_url. Playback
 * completion and the prev/next buttons request the detail again, after moving storyId to next_id
 * or prev_id when they change story, so each story change flows back through successNewStory.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import org.androidannotations.annotations.EActivity;

/**
 * 正在播放
 */
@EActivity(R.layout.activity_playing)
public class PlayingActivity extends BaseActivity implements NewStoryView,FollowStoryView{
	private TextView mStatInfoTextView;
	private PLVideoTextureView mVideoView;
	private ImageView shareImage;
	private SimpleDraweeView storyImage;
	private SimpleDraweeView bgImage;
	private ImageView backImage;
	private ImageView followImage;
	private TextView titleTv;
	private RelativeLayout imageRl;
	private TextView contentTv;
	private RelativeLayout contentRl;
	private ImageView textImage;
	private ScrollView scrollView;
	private boolean mIsLiveStreaming;
	private MediaController mediaController;

	private Toast mToast = null;
	private int mRotation = 0;
	private int mDisplayAspectRatio = 1;
	private String videoPath = "";
	private String imageUrl = "";
	private String storyId = "";
	private Map<String,Object> datas;
	/**
	 * Follow state shown by followImage: 1 means not followed and 2 means followed.
	 * successNewStory sets it from is_collect, and each click on followImage flips it.
	 */
	private int checkFlag = 1;
	/**
	 * Which panel is up: 0 while imageRl is showing and 1 while contentTv is showing. The text
	 * button and taps on either panel keep it in step with the fades.
	 */
	private int textFlag = 0;
	private int replayFlag = 0;

	/**
	 * Set to 1 on ACTION_DOWN and to 2 on any ACTION_MOVE over contentTv, so ACTION_UP can tell a
	 * tap from a scroll drag.
	 */
	private int moveFlag  = 1;
	@Override
	public void initView() {
		StatusBarUtil.setColor(PlayingActivity.this, 0xff7c7c7c, 40);
		StatusBarUtil.setDarkMode(PlayingActivity.this);
		// The player is not given these extras; audio plays only after successNewStory receives
		// audio_url from the detail request.
		storyId = getIntent().getStringExtra("storyId");
		imageUrl = getIntent().getStringExtra("imageurl");
		videoPath = getIntent().getStringExtra("audiourl");
		mIsLiveStreaming = false;
		shareImage = (ImageView)findViewById(R.id.story_share_image);
		storyImage = (SimpleDraweeView)findViewById(R.id.play_story_image);
		bgImage = (SimpleDraweeView)findViewById(R.id.play_story_bg);
		followImage = (ImageView)findViewById(R.id.play_story_follow_image);
		titleTv = (TextView)findViewById(R.id.play_story_title_tv);
		imageRl = (RelativeLayout)findViewById(R.id.story_image_rl);
		contentTv = (TextView)findViewById(R.id.play_story_content_tv);
		contentRl = (RelativeLayout)findViewById(R.id.play_story_content_rl);
		textImage = (ImageView)findViewById(R.id.play_story_text_image);
		titleTv.setSelected(true);
		storyImage.setImageURI(Uri.parse(imageUrl));
		scrollView = (ScrollView)findViewById(R.id.play_story_scroll);
		// Makes one full turn about the view's centre every 20000 ms and repeats without end. The
		// linear interpolator keeps the cover spinning at a steady rate.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF,0.5f ,Animation.RELATIVE_TO_SELF,0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		rotate.setDuration(20000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setFillAfter(true);//使其旋转之后不会回到原位  
		rotate.setStartOffset(1);
		storyImage.setAnimation(rotate);
		BitmapUtil.showUrlBlur(bgImage, imageUrl,6, 8);
		backImage = (ImageView)findViewById(R.id.play_story_back_image);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 1 -> hw codec enable, 0 -> disable
		int codec = getIntent().getIntExtra("mediaCodec", 0);

		AVOptions options = new AVOptions();


		// the unit of timeout is ms
		options.setInteger("timeout", 10 * 1000);
		// mIsLiveStreaming is set false just above, so this writes 0.
		options.setInteger("live-streaming", mIsLiveStreaming ? 1 : 0);
		options.setInteger("mediacodec", codec);
		boolean disableLog = getIntent().getBooleanExtra("disable-log", false);
		// Sets log-level to 5 when the disable-log extra is true, otherwise to 0.
		options.setInteger("log-level", disableLog ? 5 : 0);
		boolean cache = getIntent().getBooleanExtra("cache", false);
		// Sets a cache directory only for non-live playback, and only when the cache extra asks
		// for it.
		if (!mIsLiveStreaming && cache) {
			options.setString("cache-dir", Config.DEFAULT_CACHE_DIR);
		}
		mVideoView = (PLVideoTextureView) findViewById(R.id.VideoView);

		View loadingView = findViewById(R.id.LoadingView);
		mVideoView.setBufferingIndicator(loadingView);

		View coverView = findViewById(R.id.CoverView);
		mVideoView.setCoverView(coverView);

		mStatInfoTextView = (TextView) findViewById(R.id.StatInfoTextView);

		mVideoView.setAVOptions(options);

		mediaController = new MediaController(this,!mIsLiveStreaming,mIsLiveStreaming);
		mediaController.setOnClickSpeedAdjustListener(mOnClickSpeedAdjustListener);
		mediaController.setOnPrevListener(mOnPrevListener);

		mVideoView.setMediaController(mediaController);
		mVideoView.setOnInfoListener(mOnInfoListener);
		mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
		mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnErrorListener(mOnErrorListener);
		mVideoView.setLooping(getIntent().getBooleanExtra("loop", false));

		followImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When followed (2), sends 1 to followStory and shows the not-followed icon;
				// otherwise sends 0 and shows the followed icon. The icon and flag change at once,
				// before successFollow or failFollow reports back.
				if(checkFlag == 2){
					new StoryGet().followStory(App.getUserid(),storyId,1,PlayingActivity.this);
					followImage.setImageResource(R.mipmap.play_story_notfollow_icon);
					checkFlag = 1;
				}else{
					new StoryGet().followStory(App.getUserid(),storyId,0,PlayingActivity.this);
					followImage.setImageResource(R.mipmap.play_story_follow_icon);
					checkFlag = 2;
				}
			}
		});

		textImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the cover panel and the text with 500 ms fades, and textFlag records which
				// one is now showing.
				if(textFlag == 0){
					startGoneAnimation(imageRl);
					startVisibleAnimation(contentTv);
					textFlag = 1;
				}else{
					startGoneAnimation(contentTv);
					startVisibleAnimation(imageRl);
					textFlag = 0;
				}
			}
		});

		// Lets long story text scroll inside the TextView itself.
		contentTv.setMovementMethod(new ScrollingMovementMethod());

		contentTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap with no ACTION_MOVE between down and up returns to the cover, while a drag
				// only scrolls the text.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						moveFlag = 1;
						Log.d("123","action_down");

						break;
					case MotionEvent.ACTION_MOVE:
						moveFlag = 2;
						Log.d("123","action_move");
						break;
					case MotionEvent.ACTION_UP:
						if(moveFlag == 1){
							startGoneAnimation(contentTv);
							startVisibleAnimation(imageRl);
							textFlag = 0;
						}
						Log.d("123","action_up");
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the TextView and its
				// ScrollingMovementMethod still receive it and scrolling keeps working.
				return false;
			}
		});

		imageRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGoneAnimation(imageRl);
				startVisibleAnimation(contentTv);
				textFlag = 1;
			}
		});

		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the link from the current storyId, so after prev/next the shared title,
				// text and link match the story now loaded.
				ShareUtil.getInstance().shareUrl(PlayingActivity.this,titleTv.getText().toString(),contentTv.getText().toString(),"http://www.share-host.example/index.php/mobile/baby/share_story?tid="+storyId);
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts the first detail request; everything shown from the server, playback included,
		// waits for successNewStory.
		new StoryGet().getStoryDetail(App.getUserid(),storyId,PlayingActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}

	private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
		@Override
		public void onInfo(int what, int extra) {
			// Most codes are only logged. 20001 and 20002 refresh the bitrate and fps line through
			// updateStatInfo.
			switch (what) {
			case 200:
				Log.i("goodboy", "Connected !");
				break;
			case 340:
				Log.i("goodboy", mVideoView.getMetadata().toString());
				break;
			case 802:
				Log.i("goodboy", "Hardware decoding failure, switching software decoding!");
				break;
			case 10001:
				Log.i("goodboy", "Rotation changed: " + extra);
				break;
			case 10002:
				Log.i("goodboy", "First audio render time: " + extra + "ms");
				break;
			case 10003:
				Log.i("goodboy", "Gop Time: " + extra);
				break;
			case 10004:
				Log.i("goodboy", "video frame rendering, ts = " + extra);
				break;
			case 20001:
			case 20002:
				// bitrate or fps changed
				updateStatInfo();
				break;
			default:
				break;
			}
		}
	};

	private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
		@Override
		public boolean onError(int errorCode) {
			Log.e("goodboy", "Error happened, errorCode = " + errorCode);
			// -3 shows its toast and returns false without finishing. Every other code shows a
			// toast, closes the activity and returns true.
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

	private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
		@Override
		public void onCompletion() {
			Log.i("goodboy", "Play Completed !");
				// A replay flag of 1 from the MediaController requests the same storyId again, and
				// successNewStory restarts the audio from the reloaded audio_url.
				if(mediaController.getReplayFlag() == 1){
					new StoryGet().getStoryDetail(App.getUserid(),storyId,PlayingActivity.this);
				}else{
					// The null check comes first because string concatenation turns a null next_id
					// into the text "null", which isEmpty would not catch. storyId moves to
					// next_id before the request, and failNewStory moves it back if the request is
					// refused.
					if(datas.get("next_id") != null && !TextUtils.isEmpty(""+datas.get("next_id"))){
						storyId = ""+datas.get("next_id");
						new StoryGet().getStoryDetail(App.getUserid(),storyId,PlayingActivity.this);
					}else{
						Toast.makeText(PlayingActivity.this,"后面已无可听故事",Toast.LENGTH_SHORT).show();
					}
				}


		}
	};

	private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(int percent) {
			Log.i("goodboy", "onBufferingUpdate: " + percent);
		}
	};

	private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(int width, int height) {
			Log.i("goodboy", "onVideoSizeChanged: width = " + width + ", height = " + height);
		}
	};

	/**
	 * Runs through runOnUiThread so player callbacks can call it. Cancelling the previous toast
	 * keeps only the newest tip on screen when errors come quickly.
	 */
	private void showToastTips(final String tips) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(PlayingActivity.this, tips, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	private void updateStatInfo() {
		// Divides the reported bitrate by 1024 with integer division; for example, 524288 with 25
		// fps gives "512kbps, 25fps". The text is then set on the UI thread.
		long bitrate = mVideoView.getVideoBitrate() / 1024;
		final String stat = bitrate + "kbps, " + mVideoView.getVideoFps() + "fps";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStatInfoTextView.setText(stat);
			}
		});
	}

	private MediaController.OnPrevListener mOnPrevListener = new MediaController.OnPrevListener() {
		@Override
		public void onClickPrev() {
			// Mirrors onClickNext but uses prev_id.
			if(datas.get("prev_id") != null && !TextUtils.isEmpty(""+datas.get("prev_id"))){
				storyId = ""+datas.get("prev_id");
				new StoryGet().getStoryDetail(App.getUserid(),storyId,PlayingActivity.this);
			}else{
				Toast.makeText(PlayingActivity.this,"前面已无可听故事",Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onClickNext() {
			if(datas.get("next_id") != null && !TextUtils.isEmpty(""+datas.get("next_id"))){
				storyId = ""+datas.get("next_id");
				new StoryGet().getStoryDetail(App.getUserid(),storyId,PlayingActivity.this);
			}else{
				Toast.makeText(PlayingActivity.this,"后面已无可听故事",Toast.LENGTH_SHORT).show();
			}
		}
	};
	// play speed is encoded as (numerator << 16) | denominator
	private MediaController.OnClickSpeedAdjustListener mOnClickSpeedAdjustListener = new MediaController.OnClickSpeedAdjustListener() {
		@Override
		public void onClickNormal() {
			// With the encoding above, 0x10001 is 1/1 normal speed, 0x20001 is 2/1 double speed
			// and 0x10002 is 1/2 half speed.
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

	@Override
	public void successNewStory(Map<String, Object> map) {
		// Kept for the later prev/next, completion and failNewStory lookups.
		datas = map;
		// is_collect is parsed as a double, so "1" and "1.0" both count. For example, 1.0 shows
		// the followed icon and sets checkFlag to 2, while null or 0 shows the not-followed icon
		// and sets it to 1.
		if(map.get("is_collect") == null || Double.parseDouble(""+map.get("is_collect")) == 0.0){
			followImage.setImageResource(R.mipmap.play_story_notfollow_icon);
			checkFlag = 1;
		}else{
			followImage.setImageResource(R.mipmap.play_story_follow_icon);
			checkFlag = 2;
		}
		if(!TextUtils.isEmpty(""+map.get("title"))){
				titleTv.setText(""+map.get("title"));
		}
		if(!TextUtils.isEmpty(""+map.get("content"))){
			contentTv.setText(""+map.get("content"));
		}
		// A new cover replaces both the spinning image and the blurred background.
		if(!TextUtils.isEmpty(""+map.get("index_img"))){
			imageUrl = ""+map.get("index_img");
			storyImage.setImageURI(Uri.parse(imageUrl));
			BitmapUtil.showUrlBlur(bgImage, imageUrl,6, 8);
		}
		// Setting a new path and calling start serves the first story, a switch to another story
		// and a replay alike.
		if(map.get("audio_url") != null && !TextUtils.isEmpty(""+map.get("audio_url"))){
			videoPath = ""+map.get("audio_url");
			mVideoView.setVideoPath(videoPath);
			mVideoView.start();
		}


	}

	@Override
	public void failNewStory(String msg) {
		// A refused prev / next leaves the story on screen, so follow and replay go back to it.
		if(datas != null){
			storyId = ""+datas.get("story_id");
		}
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void successFollow(String msg) {
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void failFollow(String msg) {
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}




	public void startGoneAnimation(final View view){
		// Fades the view from full to no opacity over 500 ms. The end handler sets alpha 0 and
		// GONE so the view stays hidden once the animation is over.
		AlphaAnimation dismissAlphaAnimation = new AlphaAnimation(1f, 0f);
		dismissAlphaAnimation.setDuration(500);
		dismissAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAlpha(0f);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Clearing first drops any fade still running on this view, such as one started by a quick
		// second tap.
		view.clearAnimation();
		view.startAnimation(dismissAlphaAnimation);
	}

	public void startVisibleAnimation(final View view){
		// Fades from 0 to 1 over 500 ms and sets alpha 1 and VISIBLE when the fade ends.
		AlphaAnimation showAlphaAnimation = new AlphaAnimation(0f, 1f);
		showAlphaAnimation.setDuration(500);
		showAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAlpha(1f);
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.clearAnimation();
		view.startAnimation(showAlphaAnimation);
	}
}
