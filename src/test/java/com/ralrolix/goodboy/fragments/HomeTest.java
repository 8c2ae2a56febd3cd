/*
 * Drives the student's home and "me" tabs end to end, using AppDriver to start screens, click
 * views and wait for asynchronous loads against backend tables that AppDriver.server() exposes.
 * Most checks click a view and then inspect the next activity Robolectric recorded as started,
 * which is consumed in order, along with its class and extras. Data is seeded either by
 * registering users or by calling the app's own request classes with callbacks that collect
 * answers. Logins come from storeLogin, which goes through the app's startup, or from setting
 * App's user id and role directly. AppDriver.reset runs after every test, and one test also calls
 * it between two logins.
 */
package com.ralrolix.goodboy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.network.StoryGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.ArticleActivity_;
import com.ralrolix.goodboy.ui.CollectActivity_;
import com.ralrolix.goodboy.ui.CouseActivity_;
import com.ralrolix.goodboy.ui.FengcaiDetailActivity_;
import com.ralrolix.goodboy.ui.FansActivity_;
import com.ralrolix.goodboy.ui.HelpActivity_;
import com.ralrolix.goodboy.ui.LeaveActivity_;
import com.ralrolix.goodboy.ui.LiveListActivity_;
import com.ralrolix.goodboy.ui.LoginMainActivity_;
import com.ralrolix.goodboy.ui.LookPersionActivity_;
import com.ralrolix.goodboy.ui.MainActivity_;
import com.ralrolix.goodboy.ui.MyFengcaiActivity_;
import com.ralrolix.goodboy.ui.MyFollowActivity_;
import com.ralrolix.goodboy.ui.MyOrderActivity_;
import com.ralrolix.goodboy.ui.MyWorkActivity_;
import com.ralrolix.goodboy.ui.ParentActivity_;
import com.ralrolix.goodboy.ui.PlayCourseActivity_;
import com.ralrolix.goodboy.ui.PersionActivity_;
import com.ralrolix.goodboy.ui.PlayingActivity_;
import com.ralrolix.goodboy.ui.SettingActivity_;
import com.ralrolix.goodboy.ui.ShareActivity_;
import com.ralrolix.goodboy.ui.ShopActivity_;
import com.ralrolix.goodboy.ui.StoryListActivity_;
import com.ralrolix.goodboy.ui.StudentTestActivity_;
import com.ralrolix.goodboy.ui.TeacherDetailActivity_;
import com.ralrolix.goodboy.ui.TeacherListActivity_;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.FollowTeacherView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * The student's home tab and "me" tab with the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        // Called after every test and also mid-test before switching users, so each test or phase
        // starts from whatever state reset leaves.
        AppDriver.reset();
    }

    // ---- helpers
    private static Map<String, String> userByPhone(String phone) {
        // Scans the whole users table and returns the first row whose mobile column equals the
        // phone.
        for (Map<String, String> u : AppDriver.server().table("users")) {
            if (phone.equals(u.get("mobile"))) {
                return u;
            }
        }
        // An unknown phone fails the test with its number rather than returning null.
        throw new AssertionError("no user " + phone);
    }

    /** Starts the app with a stored login and shows the "me" tab once the profile has arrived. */
    private static MainActivity_ meTab(String phone, String name) {
        // The password matches the one every test passes to register, so the stored login can
        // succeed.
        AppDriver.storeLogin(phone, "123456");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // Waiting for a non-empty user id before switching tabs makes sure the login has
        // completed, so the tab is not shown in its guest state.
        AppDriver.waitUntil(() -> !App.getUserid().isEmpty());
        AppDriver.click(main, R.id.main_my_rb);
        // Callers that registered by phone pass the phone as the expected name, since that is what
        // the name field is checked to show for such users.
        AppDriver.waitUntil(() -> name.equals(AppDriver.text(main, R.id.my_name_tv)));
        return main;
    }

    private static Intent nextStarted() {
        // Each call consumes one recorded launch, so successive calls return successive starts and
        // null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Class<?> opens(Activity activity, int id) throws Exception {
        AppDriver.click(activity, id);
        Intent intent = nextStarted();
        // The failure message names the clicked view by its resource entry name, making it clear
        // which row opened nothing.
        assertNotNull(activity.getResources().getResourceEntryName(id) + " opened nothing", intent);
        // Loads the class named in the intent so tests can compare it with assertEquals against
        // the expected activity class.
        return Class.forName(intent.getComponent().getClassName());
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) {
        AppDriver.waitUntil(() -> texts(activity).contains(text));
    }

    /** Taps the view showing this text, as a finger on it would. */
    private static void tap(Activity activity, String text) {
        AppDriver.tapText(activity.getWindow().getDecorView(), text);
    }

    private static void push(String title) {
        // Builds the push "message received" broadcast limited to the app's package, with the
        // given title, an empty message and an empty JSON object as extras; only the title varies
        // between tests.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, "").putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling lets the receiver run before the caller checks the unread badges.
        AppDriver.idle();
    }

    private static FollowStoryView answersInto(final List<String> answers) {
        // Success and failure messages go into the same list, so callers count answers with
        // waitUntil on the list size whatever the outcome.
        return new FollowStoryView() {
            public void successFollow(String msg) { answers.add(msg); }
            public void failFollow(String msg) { answers.add(msg); }
        };
    }

    // ---- home tab

    @Test
    public void homeTabShowsTheBackendsPicksAndEachOpensItsScreen() throws Exception {
        // Started without a stored login, so the home tab is seen as a guest.
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // Waiting for both a story title and a showcase title means the home data has arrived
        // before anything is tapped.
        waitForText(main, "龟兔赛跑");
        waitForText(main, "我的英语作业：五种水果");

        assertTrue(texts(main).containsAll(List.of("王老师", "李老师", "周末去哪儿玩", "高质量的亲子陪伴", "英语启蒙公开课", "公开课")));
        // As a guest, tapping the live course asks for a login in a confirm dialog, and its
        // positive button opens the login screen.
        tap(main, "英语启蒙公开课");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先登录?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(LoginMainActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // Setting the user id directly makes the same tap open the course player instead, with
        // opid "1".
        App.setUserid("3");
        tap(main, "英语启蒙公开课");
        Intent live = nextStarted();
        assertEquals(PlayCourseActivity_.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("opid"));
        // Back to guest: the showcase entry still opens without a login check and carries
        // fengcaiId "1".
        App.setUserid("");
        tap(main, "我的英语作业：五种水果");
        assertEquals("1", nextStarted().getStringExtra("fengcaiId"));
        assertEquals(View.GONE, main.findViewById(R.id.main_yue_rl3).getVisibility());
        // This story entry shows a toast and starts nothing, which assertNull confirms by finding
        // the launch queue empty.
        AppDriver.click(main, R.id.main_story_bg_image);
        assertEquals("未购买不支持试听", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The second teacher slot carries teacherId "2" and the first parent row opens an article
        // with articleId "4".
        AppDriver.click(main, R.id.main_yue_rl2);
        assertEquals("2", nextStarted().getStringExtra("teacherId"));
        AppDriver.click(main, R.id.parent_ll1);
        Intent article = nextStarted();
        assertEquals(ArticleActivity_.class.getName(), article.getComponent().getClassName());
        assertEquals("4", article.getStringExtra("articleId"));
        assertEquals(TeacherDetailActivity_.class, opens(main, R.id.main_yue_rl1));
        assertEquals(TeacherListActivity_.class, opens(main, R.id.main_yue_ll));
        assertEquals(StoryListActivity_.class, opens(main, R.id.main_story_ll));
        assertEquals(StoryListActivity_.class, opens(main, R.id.old_story_tv));
        assertEquals(ParentActivity_.class, opens(main, R.id.main_parent_ll));
        assertEquals(LiveListActivity_.class, opens(main, R.id.main_live_ll));
        assertEquals(StudentTestActivity_.class, opens(main, R.id.main_test_image));

        // SwipeRefreshLayout has no public call to fire its listener, so the test sets the
        // refreshing flag, reads the private mListener field by reflection and calls onRefresh
        // itself; the wait below then sees the flag drop when the reload ends.
        SwipeRefreshLayout swipe = main.findViewById(R.id.main_swipe_layout);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.waitUntil(() -> !swipe.isRefreshing());
        // After the reload the same story, teacher and article are shown again.
        assertTrue(texts(main).containsAll(List.of("龟兔赛跑", "王老师", "周末去哪儿玩")));

        // A push titled "type0" is expected to make the unread badge on the home screen visible.
        push("type0");
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_address_number).getVisibility());
    }

    // ---- me tab

    @Test
    public void meTabShowsTheProfileAndEachRowOpensItsScreen() throws Exception {
        String phone = "13700020021";
        // A freshly registered user has no fans, follows or points, which the zero counts below
        // rely on.
        AppDriver.register(phone, "123456");
        MainActivity_ main = meTab(phone, phone);

        // The counts are checked against the exact text, including the four spaces between label
        // and number.
        assertEquals("粉丝    0", AppDriver.text(main, R.id.my_fans_tv));
        assertEquals("0", AppDriver.text(main, R.id.my_point_tv));
        assertEquals("关注    0", AppDriver.text(main, R.id.my_follow_tv));
        // With a login the register row is hidden, while the guest test expects it shown.
        assertEquals(View.GONE, main.findViewById(R.id.my_register_ll).getVisibility());
        assertEquals(SettingActivity_.class, opens(main, R.id.setting_ll));
        assertEquals(PersionActivity_.class, opens(main, R.id.head_rl));
        assertEquals(CouseActivity_.class, opens(main, R.id.my_course_image));
        assertEquals(CollectActivity_.class, opens(main, R.id.my_follow_ll));
        assertEquals(HelpActivity_.class, opens(main, R.id.my_help_ll));
        assertEquals(ShareActivity_.class, opens(main, R.id.my_share_ll));
        assertEquals(ShopActivity_.class, opens(main, R.id.my_shop_ll));
        assertEquals(MyFengcaiActivity_.class, opens(main, R.id.my_fencai_ll));
        assertEquals(FansActivity_.class, opens(main, R.id.my_fans_tv));
        assertEquals(MyFollowActivity_.class, opens(main, R.id.my_follow_tv));
        assertEquals(MyOrderActivity_.class, opens(main, R.id.my_order_image));
        assertEquals(MyWorkActivity_.class, opens(main, R.id.my_work_image));

        // A push titled "msg1" shows the unread badge on the messages row, and opening that screen
        // is expected to hide it again.
        push("msg1");
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_leave_number).getVisibility());
        assertEquals(LeaveActivity_.class, opens(main, R.id.my_leave_image));
        assertEquals(View.GONE, main.findViewById(R.id.unread_leave_number).getVisibility());
    }

    @Test
    public void guestOnTheMeTabIsSentToTheLoginFirst() throws Exception {
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // No login is stored, so the me tab is in its guest state.
        AppDriver.click(main, R.id.main_my_rb);

        assertEquals(View.VISIBLE, main.findViewById(R.id.my_register_ll).getVisibility());
        // The head row opens the login screen and toasts, while the share row further down stays
        // open to guests.
        assertEquals(LoginMainActivity_.class, opens(main, R.id.head_rl));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginMainActivity_.class, opens(main, R.id.my_register_ll));
        assertEquals(ShareActivity_.class, opens(main, R.id.my_share_ll));
    }

    // ---- follows and fans

    @Test
    public void followsAndFansListThePeopleOnEachSide() throws Exception {
        String phoneA = "13700020061";
        String phoneB = "13700020062";
        // User A is only registered, while user B is registered and made the current user through
        // App's setters without storing a login.
        String a = AppDriver.register(phoneA, "123456");
        App.setUserid(AppDriver.register(phoneB, "123456"));
        App.setRole("1");
        // Opens A's profile as B; the follow button there should raise A's fans from 0 to 1 and
        // show a toast.
        Activity look = AppDriver.start(LookPersionActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LookPersionActivity_.class).putExtra("userId", a));
        // The profile packs both counts into one text, fans and follows separated by eight spaces.
        AppDriver.waitUntil(() -> ("粉丝    0        关注    0").equals(AppDriver.text(look, R.id.look_person_fans_tv)));
        AppDriver.click(look, R.id.look_person_follow_image);
        AppDriver.waitUntil(() -> ("粉丝    1        关注    0").equals(AppDriver.text(look, R.id.look_person_fans_tv)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Resets before the second half so that A can log in through the stored-login path in
        // meTab.
        AppDriver.reset();

        MainActivity_ main = meTab(phoneA, phoneA);
        assertEquals("粉丝    1", AppDriver.text(main, R.id.my_fans_tv));
        AppDriver.click(main, R.id.my_fans_tv);
        // startNext launches the activity that the preceding click requested.
        Activity fans = AppDriver.startNext();
        waitForText(fans, phoneB);
        tap(fans, phoneB);
        assertEquals(LookPersionActivity_.class.getName(), nextStarted().getComponent().getClassName());

        AppDriver.click(main, R.id.my_follow_tv);
        Activity follows = AppDriver.startNext();
        // A follows nobody, so the follows screen shows its empty-list text.
        waitForText(follows, "暂无关注的人");
    }

    /** Scrolls the list to its top and then to its last row, as a finger would. */
    @Test
    public void followsAndFansLoadAFailedNextPageOnTheNextScrollAndStopAfterTheLast() {
        // Registers A and 21 other users, each following A and followed by A, giving A 21 follows
        // and 21 fans and 42 answers in total.
        String a = AppDriver.register("13700026500", "123456");
        List<String> answers = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            String b = AppDriver.register(String.format("137000265%02d", i), "123456");
            new FengcaiGet().followUser(a, b, 0, answersInto(answers));
            new FengcaiGet().followUser(b, a, 0, answersInto(answers));
        }
        // Waits for all 42 answers, successful or not, before A opens either list.
        AppDriver.waitUntil(() -> answers.size() == 42);
        App.setUserid(a);
        App.setRole("1");
        // Runs the same paging checks on the follows screen and then on the fans screen; the two
        // differ only in the endpoint named below.
        for (Class<? extends Activity> screen : List.of(MyFollowActivity_.class, FansActivity_.class)) {
            boolean fans = screen == FansActivity_.class;
            RecyclerView list = AppDriver.start(screen).findViewById(R.id.fans_recycler);
            AppDriver.settle();
            // The first page holds 20 of the 21 rows, so after the second page loads the count is
            // 21.
            assertEquals(20, list.getAdapter().getItemCount());
            // The helper makes the next-page request fail once and expects the following scroll to
            // load it, leaving 21 rows.
            AppDriver.failedNextPageLoadsOnTheNextScroll(list, fans ? "Fengcai/my_fans" : "Fengcai/my_follow");
            AppDriver.settle();
            assertEquals(21, list.getAdapter().getItemCount());

            AppDriver.scrollToEnd(list);
            AppDriver.settle();
            // Arms one failure for the next request to this endpoint; with the last page already
            // shorter than 20 rows, the screen should not ask again.
            AppDriver.server().failNext(fans ? "Fengcai/my_fans" : "Fengcai/my_follow");
            AppDriver.scrollToEnd(list);
            AppDriver.settle();
            // The failure set above is still waiting unless the screen asked past the last page.
            List<String> probe = new ArrayList<>();
            FollowTeacherView answer = new FollowTeacherView() {
                public void successFollowTeacher(List<Map<String, Object>> rows) { probe.add("ok"); }
                public void failFollowTeacher(String msg) { probe.add(msg); }
            };
            // The probe asks for page 1 directly; if the screen had consumed the armed failure,
            // the probe would succeed with "ok", so a failure answer proves the screen did not ask
            // past the last page.
            if (fans) {
                new FengcaiGet().getFansList(a, 1, answer);
            } else {
                new FengcaiGet().getFollowList(a, 1, answer);
            }
            AppDriver.waitUntil(() -> !probe.isEmpty());
            assertFalse("asked past the last page", "ok".equals(probe.get(0)));
        }
    }

    @Test
    public void aTeacherWithoutRatingOrCollectAndAUserWithoutSexOrFollowShowNone() {
        // a backend leaves out what is not set yet: a teacher's rating and collect state, a user's sex and follow;
        // each screen's own load is made to fail, so that only this reply reaches it
        AppDriver.server().failNext("Teacher/get_teacher");
        TeacherDetailActivity_ teacher = AppDriver.start(TeacherDetailActivity_.class,
                TeacherDetailActivity_.intent(RuntimeEnvironment.getApplication()).extra("teacherId", "1").get());
        AppDriver.waitUntil(() -> "网络问题请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        teacher.successTeacherDetail(Map.of("user_id", "1", "name", "王老师"));
        // The name field puts a course label and four spaces before the teacher's name.
        assertEquals("少儿口才    王老师", AppDriver.text(teacher, R.id.teacher_detail_name_tv));
        // With no collect state in the map, the button shows its uncollected label.
        assertEquals("收藏", AppDriver.text(teacher, R.id.teacher_follow_tv));

        // Clearing toasts stops the next wait from matching the toast left over from the teacher
        // screen.
        ShadowToast.reset();
        AppDriver.server().failNext("Users/get_profile");
        LookPersionActivity_ look = AppDriver.start(LookPersionActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), LookPersionActivity_.class).putExtra("userId", "3"));
        AppDriver.waitUntil(() -> "网络问题请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The profile map has no sex and no follow keys, so the gender icon is expected hidden and
        // the follow image to come from the follow_btn mipmap.
        look.successProfile(Map.of("user_id", "3", "name", "小明", "fans", "0", "follows", "0"));
        assertEquals("小明", AppDriver.text(look, R.id.look_person_name_tv));
        assertEquals(View.GONE, look.findViewById(R.id.look_person_gender_image).getVisibility());
        ImageView follow = look.findViewById(R.id.look_person_follow_image);
        assertEquals(R.mipmap.follow_btn, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    // ---- collections

    @Test
    public void collectionsListSavedArticlesStoriesAndTeachers() throws Exception {
        String phone = "13700020071";
        String uid = AppDriver.register(phone, "123456");
        MainActivity_ main = meTab(phone, phone);
        // The collections screen is first opened while empty, then finished, so the later opening
        // loads the new collections afresh.
        AppDriver.click(main, R.id.my_follow_ll);
        Activity empty = AppDriver.startNext();
        waitForText(empty, "暂无收藏");
        empty.finish();

        List<String> answers = new ArrayList<>();
        // Collects article 1, stories 1 and 2 and teacher 2, waiting for each answer before
        // sending the next so the requests go out one at a time.
        new ParentGet().collectParent(uid, "1", 0, answersInto(answers));
        AppDriver.waitUntil(() -> answers.size() == 1);
        new StoryGet().followStory(uid, "1", 0, answersInto(answers));
        AppDriver.waitUntil(() -> answers.size() == 2);
        new StoryGet().followStory(uid, "2", 0, answersInto(answers));
        AppDriver.waitUntil(() -> answers.size() == 3);
        new StudentGet().followTeacher(uid, "2", 0, answersInto(answers));
        AppDriver.waitUntil(() -> answers.size() == 4);

        AppDriver.click(main, R.id.my_follow_ll);
        Activity collect = AppDriver.startNext();
        // The first tab lists articles; radio child 1 switches to stories and child 2 to teachers.
        waitForText(collect, "如何培养孩子的阅读习惯");
        RadioGroup tabs = collect.findViewById(R.id.collect_radiogp);
        tabs.getChildAt(1).performClick();
        waitForText(collect, "小兔子乖乖");
        assertTrue(texts(collect).contains("三只小猪"));
        // One collected story gives the same toast the home tab shows for that story, while the
        // other opens the player with storyId "1".
        tap(collect, "三只小猪");
        assertEquals("未购买不支持试听", ShadowToast.getTextOfLatestToast());
        tap(collect, "小兔子乖乖");
        Intent play = nextStarted();
        assertEquals(PlayingActivity_.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("storyId"));

        tabs.getChildAt(2).performClick();
        waitForText(collect, "李老师");
        // Only teacher 2 was collected, so the other teacher's name must be absent from the list.
        assertFalse(texts(collect).contains("王老师"));
    }

    // ---- share poster

    @Test
    public void sharePosterIsSavedOrSharedFromItsPopup() throws Exception {
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, R.id.my_share_ll);
        Activity share = AppDriver.startNext();
        // The poster has been loaded once the drawee view has a controller, and only then is it
        // tapped.
        AppDriver.waitUntil(() -> ((SimpleDraweeView) share.findViewById(R.id.share_image)).getController() != null);

        // Tapping the poster opens a popup and dims the window to alpha 0.5; saving writes a .jpg
        // under the files directory at dskqxt/pic, closes the popup and restores alpha 1.
        AppDriver.click(share, R.id.share_image);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(0.5f, share.getWindow().getAttributes().alpha, 0.01);
        pop.getContentView().findViewById(R.id.save_tv).performClick();
        // Advancing the main looper by 100 ms runs the posted save work before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(share.getFilesDir(), "dskqxt/pic").list()[0].endsWith(".jpg"));
        assertFalse(pop.isShowing());
        assertEquals(1f, share.getWindow().getAttributes().alpha, 0.01);

        AppDriver.click(share, R.id.share_image);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.share_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Sharing opens a framework AlertDialog, not the support one, and clicking its first list
        // item gives a failure toast, since that share target's client app is not installed on the
        // test device.
        android.app.AlertDialog panel = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        panel.getListView().performItemClick(null, 0, 0);
        assertEquals("分享失败，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
