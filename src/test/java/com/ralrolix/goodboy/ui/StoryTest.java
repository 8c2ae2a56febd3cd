/*
 * Robolectric tests of the story features: the story list and its purchase gate, the two players,
 * following and replay, the subscription screen with its orders, and the background-music service.
 * setUp gives each media URL a 30-second length so that advancing the main looper by 31 seconds
 * runs a story to its end. Helpers read and change the server's tables, some through reflection
 * into its private backend, and read private player fields such as the path and speed. A test that
 * adds a subscription keeps that row in a field so tearDown can remove it before AppDriver resets.
 */
package com.ralrolix.goodboy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.services.MusicService;
import com.ralrolix.goodboy.view.NewStoryView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Stories: the list and its purchase gate, the players, the subscription, background music.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    /**
     * The title of story 1, which the list plays without a purchase.
     */
    private static final String FREE = "小兔子乖乖";
    private static final String NOT_BOUGHT = "未购买不支持试听";

    /**
     * The row subscribeStudent adds; null when the test added none, and tearDown removes it by
     * identity.
     */
    private Map<String, String> subscription;

    @Before
    public void setUp() {
        // The stand-in media host's stories, as the player knows them: 30 s each.
        for (String url : new String[]{"http://media.example/story1.mp3", "http://media.example/story2.mp3",
                "http://media.example/story3.mp3", "http://media.example/track.mp3"}) {
            // Robolectric's media player shadow only plays sources it has info for. Each entry
            // here lasts 30000 ms with no preparation delay, which the 31-second play() calls and
            // the "0:30" totals rely on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            // The removal holds the backend's monitor, as subscribeStudent does when adding, and
            // works on the list liveTable returns rather than on server().table().
            synchronized (backend()) {
                liveTable("story_subs").remove(subscription);
            }
        }
        // The subscription is removed before the reset.
        AppDriver.reset();
    }

    // ---------------------------------------------------------------- helpers

    private static Object backend() throws Exception {
        // The private "backend" field of the server object, read by reflection; the name must
        // match that field exactly.
        Field f = AppDriver.server().getClass().getDeclaredField("backend");
        f.setAccessible(true);
        return f.get(AppDriver.server());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> liveTable(String table) throws Exception {
        // Calls the backend's private one-argument method t with the table name by reflection, and
        // treats the result as that table's row list.
        Method t = backend().getClass().getDeclaredMethod("t", String.class);
        t.setAccessible(true);
        return (List<Map<String, String>>) t.invoke(backend(), table);
    }

    /** A paid subscription of user 3, as only the seed (or a test) can make one. */
    private void subscribeStudent() throws Exception {
        // The backend's private add method takes the table name and then alternating column names
        // and values in one String[], and returns the new row, which is kept for tearDown.
        Method add = backend().getClass().getDeclaredMethod("add", String.class, String[].class);
        add.setAccessible(true);
        synchronized (backend()) {
            subscription = (Map<String, String>) add.invoke(backend(), "story_subs",
                    new String[]{"user_id", "3", "until", "2999-12-31"});
        }
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Home tab, then its story block: the story list with the latest story and the list filled. */
    private static StoryListActivity_ openStoryList() {
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // The home screen's story block is used only after its latest story title has arrived.
        AppDriver.waitUntil(() -> texts(main).contains("龟兔赛跑"));
        AppDriver.click(main, R.id.main_story_ll);
        StoryListActivity_ list = (StoryListActivity_) AppDriver.startNext();
        RecyclerView recycler = list.findViewById(R.id.story_recycler);
        AppDriver.waitUntil(() -> {
            // Measured and laid out on every try, because the RecyclerView only turns its data
            // into child views, which visibleTexts and tapRow can see, when it is laid out.
            layout(recycler);
            return texts(list).containsAll(List.of("坚持就是胜利", FREE));
        });
        // The latest story and the ad that the buy entries wait for come in separate replies;
        // settle lets them arrive too.
        AppDriver.settle(); // the latest story and the ad, which the buy entries wait for, have come too
        return list;
    }

    private static void layout(View view) {
        // An exact 1080 by 5000 size makes every measure the same and leaves room for many rows at
        // once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** Taps the list row that shows this title. */
    private static void tapRow(Activity list, String title) {
        RecyclerView recycler = list.findViewById(R.id.story_recycler);
        // Only attached children are searched, so the row must already be laid out; a title that
        // is not on screen ends in the AssertionError below.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(title)) {
                row.findViewById(R.id.story_list_item_ll).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Intent nextStarted() {
        // Peeks without taking the entry off the queue; null means no activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Opens the free story from the list and waits until it plays. */
    private static PlayingActivity_ playFreeStory() {
        StoryListActivity_ list = openStoryList();
        tapRow(list, FREE);
        PlayingActivity_ playing = (PlayingActivity_) AppDriver.startNext();
        // The title text alone is not enough; the wait also needs the player to report that it is
        // playing.
        AppDriver.waitUntil(() -> texts(playing).contains(FREE) && video(playing).isPlaying());
        return playing;
    }

    private static PLVideoTextureView video(Activity playing) {
        return playing.findViewById(R.id.VideoView);
    }

    /** A touch on the player shows its controls. */
    private static void showControls(PLVideoTextureView video) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, with the same down and event time; tests rely on
        // the touch alone showing the controller buttons.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppDriver.idle();
    }

    private static String playingUrl(PLVideoTextureView video) throws Exception {
        // The path is read from the player's private videoPath field, so the tests can tell which
        // story is loaded.
        Field f = PLVideoTextureView.class.getDeclaredField("videoPath");
        f.setAccessible(true);
        return (String) f.get(video);
    }

    private static void waitText(Activity activity, int id, String text) {
        try {
            AppDriver.waitUntil(() -> text.equals(AppDriver.text(activity, id)));
        } catch (AssertionError e) {
            assertEquals(text, AppDriver.text(activity, id));
        }
    }

    private static void play(Duration duration) {
        // Advances the main looper's clock by the duration and runs all tasks due within it; 31
        // seconds passes the end of a 30-second story.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Whether student 3 has collected this story. */
    private static boolean collected(String storyId) {
        // A collect row counts only when it is of kind "story", belongs to uid "3" and targets
        // this story id.
        return AppDriver.server().table("collects").stream().anyMatch(c -> "story".equals(c.get("kind"))
                && "3".equals(c.get("uid")) && storyId.equals(c.get("target")));
    }

    private static String pv(String storyId) {
        for (Map<String, String> s : AppDriver.server().table("stories")) {
            if (storyId.equals(s.get("story_id"))) {
                return s.get("pv");
            }
        }
        // A missing story gives null, which makes the replay test's comparison fail.
        return null;
    }

    // ---------------------------------------------------------------- story list

    @Test
    public void storyListShowsTheLatestStoryAndPlaysOnlyBoughtOnes() {
        StoryListActivity_ list = openStoryList();

        List<String> shown = texts(list);
        assertTrue(shown.containsAll(List.of("龟兔赛跑", "三只小猪", FREE, "05:20")));
        // A story that has not been bought is refused with the toast, and nothing is started.
        tapRow(list, "三只小猪");
        assertEquals(NOT_BOUGHT, ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        tapRow(list, FREE);
        Intent play = AppDriver.startNext().getIntent();
        assertEquals(PlayingActivity_.class.getName(), play.getComponent().getClassName());
        // The row passes its id and audio URL to the player as string extras.
        assertEquals("1", play.getStringExtra("storyId"));
        assertEquals("http://media.example/story1.mp3", play.getStringExtra("audiourl"));
    }

    @Test
    public void latestStoryNotBoughtAndTheBuyEntryOpenTheSubscription() {
        StoryListActivity_ list = openStoryList();

        // Tapping the latest story, which has not been bought, both shows the toast and opens the
        // subscription screen.
        list.findViewById(R.id.story_new_ll).performClick();
        assertEquals(NOT_BOUGHT, ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.startNext() instanceof StoryPayActivity_);

        assertEquals(View.VISIBLE, list.findViewById(R.id.nine_image).getVisibility());
        list.findViewById(R.id.story_buy_rl).performClick();
        StoryPayActivity_ pay = (StoryPayActivity_) AppDriver.startNext();
        AppDriver.click(pay, R.id.alipay_ll);
        // A guest who tries to pay on the subscription screen is told to log in.
        AppDriver.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- players

    @Test
    public void playingABoughtStoryFollowsAndUnfollowsIt() {
        App.setUserid("3");
        App.setRole("1");
        PlayingActivity_ playing = playFreeStory();

        // The same button toggles: the first tap follows the story and the second unfollows it,
        // and each is checked against the collects table.
        AppDriver.click(playing, R.id.play_story_follow_image);
        AppDriver.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collected("1"));

        AppDriver.click(playing, R.id.play_story_follow_image);
        AppDriver.waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(collected("1"));

        showControls(video(playing));
        AppDriver.click(playing, R.id.controller_prev);
        // Story 1 has no story before it, so prev only shows a toast.
        assertEquals("前面已无可听故事", ShadowToast.getTextOfLatestToast());

        AppDriver.click(playing, R.id.story_share_image);
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("分享", shadowOf(share).getTitle().toString());
        shadowOf(share).clickOnItem(0);
        // Item 0 of the share dialog needs the WeChat client, and without it the app shows this
        // toast.
        assertEquals("分享失败，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextStoryThatIsNotBoughtDoesNotPlay() throws Exception {
        App.setUserid("3");
        App.setRole("1");
        PlayingActivity_ playing = playFreeStory();
        PLVideoTextureView video = video(playing);

        showControls(video);
        AppDriver.click(playing, R.id.controller_next);
        AppDriver.waitUntil(() -> NOT_BOUGHT.equals(ShadowToast.getTextOfLatestToast()));
        // The refused next story leaves story 1 loaded in the player.
        assertEquals("http://media.example/story1.mp3", playingUrl(video));
        // 收藏 still follows the story on screen
        AppDriver.click(playing, R.id.play_story_follow_image);
        AppDriver.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collected("1"));
        AppDriver.click(playing, R.id.play_story_follow_image);
        AppDriver.waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // The toast was reset, so the toast checked next comes from story 1 reaching its end and
        // trying the next story, which has not been bought either.
        play(Duration.ofSeconds(31));
        AppDriver.waitUntil(() -> NOT_BOUGHT.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(playing).contains("三只小猪"));
        assertEquals("http://media.example/story1.mp3", playingUrl(video));
    }

    @Test
    public void replayPlaysTheStoryAgainAtTheChosenSpeed() throws Exception {
        PlayingActivity_ playing = playFreeStory();
        PLVideoTextureView video = video(playing);
        String pv = pv("1");

        showControls(video);
        AppDriver.click(playing, R.id.controller_faster);
        Field speed = PLVideoTextureView.class.getDeclaredField("speed");
        speed.setAccessible(true);
        // One tap on faster sets the player's private speed field to exactly 2.
        assertEquals(2f, speed.getFloat(video), 0f);
        AppDriver.click(playing, R.id.controller_replay);

        play(Duration.ofSeconds(31));
        AppDriver.waitUntil(() -> !pv.equals(pv("1")) && video.isPlaying());
        // pv goes up by one for the replay, for example from "7" to "8", and the same URL and
        // title stay.
        assertEquals("" + (Integer.parseInt(pv) + 1), pv("1"));
        assertEquals("http://media.example/story1.mp3", playingUrl(video));
        assertTrue(texts(playing).contains(FREE));
    }

    @Test
    public void homeStoryCardPlaysTheLatestStoryOnlyWhenSubscribed() throws Exception {
        MainActivity_ guest = AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> texts(guest).contains("龟兔赛跑"));
        AppDriver.click(guest, R.id.main_story_bg_image);
        assertEquals(NOT_BOUGHT, ShadowToast.getTextOfLatestToast());
        // A guest's tap on the home story card is refused and nothing is started.
        assertNull(nextStarted());
        // Reset between the two halves, so the subscribed student starts a clean main screen.
        AppDriver.reset();

        subscribeStudent();
        App.setUserid("3");
        App.setRole("1");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> texts(main).contains("龟兔赛跑"));
        AppDriver.click(main, R.id.main_story_bg_image);
        PlayStoryActivity story = (PlayStoryActivity) AppDriver.startNext();
        PLVideoTextureView video = story.findViewById(R.id.videoview);
        AppDriver.waitUntil(() -> texts(story).contains("龟兔赛跑") && video.isPlaying());
        // The home card plays the latest story, whose audio is story3's.
        assertEquals("http://media.example/story3.mp3", playingUrl(video));

        showControls(video);
        AppDriver.click(story, R.id.controller_next);
        // The latest story has no next story, so next only shows a toast.
        assertEquals("后面已无可听故事", ShadowToast.getTextOfLatestToast());

        AppDriver.click(story, R.id.play_story_follow_image);
        AppDriver.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && collected("3"));
        AppDriver.click(story, R.id.play_story_follow_image);
        AppDriver.waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(collected("3"));
    }

    @Test
    public void storyRepliesWithoutNeighboursFollowOrAudioKeepTheStoryPlaying() throws Exception {
        // a backend leaves out what a story does not have: a story before or after it, a follow, new audio;
        // each player's own load is made to fail, so that only these replies reach it
        Map<String, Object> alone = Map.of("story_id", "1", "title", FREE, "audio_url", "http://media.example/story1.mp3");
        for (Class<? extends Activity> screen : List.of(PlayStoryActivity.class, PlayingActivity_.class)) {
            // The player's own story load fails, so the only story data it gets is the replies
            // injected below.
            AppDriver.server().failNext("Story/get_story");
            Activity player = AppDriver.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("storyId", "1").putExtra("imageurl", "").putExtra("audiourl", ""));
            AppDriver.waitUntil(() -> "网络问题请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            ((NewStoryView) player).successNewStory(alone);
            // The two players name their video view differently.
            PLVideoTextureView video = player.findViewById(screen == PlayStoryActivity.class ? R.id.videoview : R.id.VideoView);
            AppDriver.waitUntil(video::isPlaying);
            ImageView follow = player.findViewById(R.id.play_story_follow_image);
            // Without follow state in the reply, the follow icon shows the not-followed resource.
            assertEquals(R.mipmap.play_story_notfollow_icon, shadowOf(follow.getDrawable()).getCreatedFromResId());
            showControls(video);
            AppDriver.click(player, R.id.controller_prev);
            assertEquals("前面已无可听故事", ShadowToast.getTextOfLatestToast());
            AppDriver.click(player, R.id.controller_next);
            assertEquals("后面已无可听故事", ShadowToast.getTextOfLatestToast());
            ((NewStoryView) player).successNewStory(Map.of("story_id", "1", "title", FREE));
            AppDriver.idle();
            assertEquals("http://media.example/story1.mp3", playingUrl(video));
            assertTrue(video.isPlaying());
        }
        // the one-time player (not the looping one) moves on at the end: with no next story it says so
        ShadowToast.reset();
        // Advancing 31 seconds moves past the end of the 30-second story in both players started
        // in the loop.
        play(Duration.ofSeconds(31));
        AppDriver.waitUntil(() -> "后面已无可听故事".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- subscription

    private static StoryPayActivity_ openSubscription() {
        // Logged in as student 3 so that paying makes orders instead of the login toast.
        App.setUserid("3");
        App.setRole("1");
        StoryListActivity_ list = openStoryList();
        list.findViewById(R.id.story_buy_rl).performClick();
        return (StoryPayActivity_) AppDriver.startNext();
    }

    private static List<Map<String, String>> orders() {
        return AppDriver.server().table("story_orders");
    }

    @Test
    public void subscribingByAlipayOrWechatStaysUnpaid() {
        StoryPayActivity_ pay = openSubscription();
        // The month count starts at 1, and reduce does not go below 1.
        assertEquals("1", AppDriver.text(pay, R.id.story_month_number_tv));
        AppDriver.click(pay, R.id.story_number_reduce_image);
        assertEquals("1", AppDriver.text(pay, R.id.story_month_number_tv));
        AppDriver.click(pay, R.id.story_number_add_image);
        AppDriver.click(pay, R.id.story_number_add_image);
        assertEquals("3", AppDriver.text(pay, R.id.story_month_number_tv));
        AppDriver.click(pay, R.id.story_year_image);
        AppDriver.click(pay, R.id.story_number_add_image);
        // Trace: add twice makes 3, the year option sets 12, and add after that leaves 12.
        assertEquals("12", AppDriver.text(pay, R.id.story_month_number_tv));

        int before = orders().size();
        AppDriver.click(pay, R.id.alipay_ll);
        AppDriver.waitUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = orders().get(before);
        // The order holds user 3, 12 months, channel "1" for Alipay, a fee of "360.00" (30.00 a
        // month for 12 months) and pay_status "0".
        assertEquals(List.of("3", "12", "1", "360.00", "0"), List.of(order.get("user_id"), order.get("months"),
                order.get("channel"), order.get("fee"), order.get("pay_status")));
        // A cancelled payment leaves the screen open, so the WeChat entry can be tried next.
        assertFalse(pay.isFinishing());

        AppDriver.click(pay, R.id.wxpay_ll);
        // WeChat payment adds a second order with channel "2"; with no payment result nothing is
        // started and no subscription row is made.
        AppDriver.waitUntil(() -> orders().size() == before + 2);
        assertEquals("2", orders().get(before + 1).get("channel"));
        AppDriver.idle();
        assertNull(nextStarted());
        assertTrue(AppDriver.server().table("story_subs").stream().noneMatch(s -> "3".equals(s.get("user_id"))));
    }

    @Test
    public void alipayPaidShowsPayCompleteWithoutTheAppMarkingAnything() throws Exception {
        StoryPayActivity_ pay = openSubscription();
        // Sets PayTask's static resultStatus field to the value with which the pay screen takes
        // its paid path, and puts the old value back in finally so later tests see it again.
        Field status = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("resultStatus");
        status.setAccessible(true);
        Object unpaid = status.get(null);
        status.set(null, "9000");
        try {
            AppDriver.click(pay, R.id.alipay_ll);
            AppDriver.waitUntil(pay::isFinishing);
        } finally {
            status.set(null, unpaid);
        }
        assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PayCompleteActivity.class.getName(), nextStarted().getComponent().getClassName());
        List<Map<String, String>> orders = orders();
        // The app reports success and opens PayCompleteActivity, but the newest order stays
        // pay_status "0".
        assertEquals("0", orders.get(orders.size() - 1).get("pay_status"));
    }

    // ---------------------------------------------------------------- background music

    @Test
    public void backgroundMusicPlaysPausesStopsAndReportsProgress() {
        // The service is only created, so the test controls when it is bound and destroyed.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class);
        // Robolectric answers bindService with a binder given beforehand and calls no onBind: the screen gets
        // one of the service's own controllers, and onBind runs once the screen has bound, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                service.get().new Controller());
        try {
            MusicActivity_ music = AppDriver.start(MusicActivity_.class);
            // The service's onBind runs after the screen has started and bound, as the comment
            // above describes.
            service.get().onBind(new Intent(music, MusicService.class));
            assertEquals("背景音乐", AppDriver.text(music, R.id.head_title_tv));

            AppDriver.click(music, R.id.music_play_tv);
            // The button text shows the next action: "暂停" while playing and "播放" while paused or
            // stopped.
            assertEquals("暂停", AppDriver.text(music, R.id.music_play_tv));
            play(Duration.ofSeconds(2));
            // Two seconds of looper time show as "0:02" of the 30-second track.
            waitText(music, R.id.music_time_tv, "0:02/0:30");

            AppDriver.click(music, R.id.music_play_tv);
            assertEquals("播放", AppDriver.text(music, R.id.music_play_tv));
            play(Duration.ofSeconds(2));
            // While paused, the clock moves but the position stays at 0:02.
            waitText(music, R.id.music_time_tv, "0:02/0:30");

            AppDriver.click(music, R.id.music_play_tv);
            AppDriver.click(music, R.id.music_stop_tv);
            assertEquals("播放", AppDriver.text(music, R.id.music_play_tv));
            // Stop sets the position back to 0:00 and the button back to "播放".
            waitText(music, R.id.music_time_tv, "0:00/0:30");
        } finally {
            // Destroyed in finally, so a failed check still shuts the service down.
            service.destroy();
        }
    }
}
