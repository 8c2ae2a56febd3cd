/*
 * Drives the app under Robolectric through the parents' article list, the article page with its
 * collect and share menu, and the live lesson screens. Each test starts MainActivity_ through
 * home, moves on with open (a click followed by AppDriver.startNext), and waits on visible text
 * because list contents arrive asynchronously. Login is set through App's static setters before
 * the main screen starts. Results are read from Robolectric's records of the latest popup, dialog,
 * toast and started intent, and from rows in the test server's tables. tearDown resets AppDriver
 * after every test.
 */
package com.ralrolix.goodboy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

/**
 * Parents' articles, reading and collecting one, and the live lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesLiveTest {

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so whatever AppDriver keeps between
        // calls is reset before the next test starts.
        AppDriver.reset();
    }

    private static List<String> texts(Activity activity) {
        // Texts are gathered from the activity window's decor view, so the whole layout tree of
        // that screen is searched.
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) {
        // Polls instead of checking once, because the text comes from a server reply that lands
        // some time after the click.
        AppDriver.waitUntil(() -> texts(activity).contains(text));
    }

    private static void tapBanner(Activity activity, int id) {
        // The banner's first child is taken as its ViewPager, and the page clicked is the child
        // whose index equals the current item, so after setCurrentItem(1) the second child is
        // tapped.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
        pager.getChildAt(pager.getCurrentItem()).performClick();
        // Lets the work posted by the click run, so that any activity it starts is recorded before
        // the caller reads getNextStartedActivity.
        AppDriver.idle();
    }

    /** The student's home, logged in as the seeded student (user 3), or a guest's. */
    private static MainActivity_ home(boolean student) {
        // For a guest nothing is set here; only the student path writes user id "3" and role "1"
        // before the main screen starts.
        if (student) {
            App.setUserid("3");
            App.setRole("1");
        }
        return AppDriver.start(MainActivity_.class);
    }

    private static Activity open(Activity from, int id) {
        // startNext returns the activity this click launched, so the caller gets the new screen
        // while `from` stays open underneath it.
        AppDriver.click(from, id);
        return AppDriver.startNext();
    }

    private static PopupWindow articleMenu(Activity article) {
        // Tapping the save button shows the article's menu popup; the application shadow's latest
        // popup is that menu, so each call returns the menu just shown.
        AppDriver.click(article, R.id.education_save);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean collected(String uid, String articleId) {
        // A row counts only when kind is "article" and both uid and target match, so a collection
        // of another kind with the same target id is not taken as this one.
        for (Map<String, String> c : AppDriver.server().table("collects")) {
            if ("article".equals(c.get("kind")) && uid.equals(c.get("uid")) && articleId.equals(c.get("target"))) {
                return true;
            }
        }
        return false;
    }

    // ---- parents' articles

    @Test
    public void parentsArticlesOpenFromHomeByCategoryAndTheBannerOpensItsArticle() {
        // As a guest, the parent screen's first category shows the reading-habit article and not
        // the sleep article from the other category.
        Activity parent = open(home(false), R.id.main_parent_ll);
        waitForText(parent, "如何培养孩子的阅读习惯");
        assertFalse(texts(parent).contains("幼儿睡眠的那些事"));

        // Switching category must replace the list: the new title appears, the heading becomes the
        // category name, and the earlier title is gone.
        AppDriver.click(parent, R.id.kid_teach_ll);
        waitForText(parent, "幼儿睡眠的那些事");
        assertEquals("育儿知识", AppDriver.text(parent, R.id.parent_main_tv));
        assertFalse(texts(parent).contains("如何培养孩子的阅读习惯"));

        tapBanner(parent, R.id.parent_banner);
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what the second banner tap started.
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity_.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("articleId"));
        // The banner's link reaches the article screen as the web_url extra, next to articleId
        // "1".
        assertEquals("http://media.example/article1.html", article.getStringExtra("web_url"));

        // the next banner has no link: it opens nothing
        ((ViewPager) ((ViewGroup) parent.findViewById(R.id.parent_banner)).getChildAt(0)).setCurrentItem(1);
        tapBanner(parent, R.id.parent_banner);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loadingPastTheLastPageKeepsTheListAndAnotherCategoryReplacesIt() {
        // The count is taken before loading more so the check after the footer hides can show that
        // nothing was appended.
        Activity parent = open(home(false), R.id.main_parent_ll);
        waitForText(parent, "如何培养孩子的阅读习惯");
        XRecyclerView list = parent.findViewById(R.id.parent_recycler);
        int rows = list.getAdapter().getItemCount();

        // Calling the scroll callback with IDLE directly triggers XRecyclerView's load-more, which
        // shows the loading footer until the reply arrives.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        View footer = AppDriver.find(list, "正在加载...");
        assertEquals(View.VISIBLE, footer.getVisibility());
        AppDriver.waitUntil(() -> footer.getVisibility() == View.GONE);
        // The same count with the footer gone means the request past the last page added no rows
        // and kept the ones already shown.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertTrue(texts(parent).contains("如何培养孩子的阅读习惯"));

        AppDriver.click(parent, R.id.parent_tour_ll);
        waitForText(parent, "周末去哪儿玩");
        assertFalse(texts(parent).contains("如何培养孩子的阅读习惯"));
        // With the old title gone and the count back to the earlier value, the new category's rows
        // replaced the list instead of being added to it.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    // ---- read an article: collect, uncollect, share

    @Test
    public void collectedArticleShowsInTheCollectionsAndLeavesThemWhenUncollected() {
        // Collecting needs a user, so this test logs in as student "3"; the guest test below gets
        // a login prompt instead.
        MainActivity_ main = home(true);
        Activity parent = open(main, R.id.main_parent_ll);
        AppDriver.click(parent, R.id.parent_tour_ll);
        waitForText(parent, "周末去哪儿玩");
        AppDriver.tapText(parent.getWindow().getDecorView(), "周末去哪儿玩");
        Activity article = AppDriver.startNext();
        assertEquals("周末去哪儿玩", AppDriver.text(article, R.id.article_title_tv));
        // The article's WebView is the first child of the web_view container, and its shadow
        // records the last URL loaded.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) article.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("http://media.example/article4.html", shadowOf(page).getLastLoadedUrl());

        PopupWindow menu = articleMenu(article);
        assertEquals("收藏", ((TextView) menu.getContentView().findViewById(R.id.save_tv)).getText().toString());
        menu.getContentView().findViewById(R.id.save_tv).performClick();
        AppDriver.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collected("3", "4"));
        // Each poll opens the menu again and reads its label fresh, so the wait ends once the
        // article screen has learned the article is collected.
        AppDriver.waitUntil(() -> "取消收藏".equals(((TextView) articleMenu(article).getContentView().findViewById(R.id.save_tv)).getText().toString()));

        // The collections entry sits on the My tab, so that tab is selected in main before
        // my_follow_ll is clicked.
        AppDriver.click(main, R.id.main_my_rb);
        Activity collections = open(main, R.id.my_follow_ll);
        waitForText(collections, "周末去哪儿玩");

        // The article screen is still open behind the collections screen, so its menu is used
        // again to uncollect.
        articleMenu(article).getContentView().findViewById(R.id.save_tv).performClick();
        AppDriver.waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(collected("3", "4"));
        // A fresh collections screen is opened because the first one was loaded while the article
        // was still collected.
        Activity again = open(main, R.id.my_follow_ll);
        RecyclerView list = again.findViewById(R.id.parent_recycler);
        // Loaded: "暂无收藏", or rows beside the list's refresh header and load-more footer.
        AppDriver.waitUntil(() -> again.findViewById(R.id.no_data_rl).isShown() || list.getAdapter().getItemCount() > 2);
        // The absence check is made only after the wait above, so an unloaded list cannot pass it.
        assertFalse(texts(again).contains("周末去哪儿玩"));
    }

    @Test
    public void guestWhoCollectsIsAskedToLogInAndSharingWithoutWechatFails() {
        Activity parent = open(home(false), R.id.main_parent_ll);
        waitForText(parent, "如何培养孩子的阅读习惯");
        AppDriver.tapText(parent.getWindow().getDecorView(), "如何培养孩子的阅读习惯");
        Activity article = AppDriver.startNext();

        articleMenu(article).getContentView().findViewById(R.id.save_tv).performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先登录?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the login prompt must start LoginMainActivity_.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(LoginMainActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        articleMenu(article).getContentView().findViewById(R.id.share_tv).performClick();
        AppDriver.idle();
        // The share chooser is a platform AlertDialog, not the support one used by the login
        // prompt, so its shadow can click an item.
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(share).clickOnItem(0);
        AppDriver.idle();
        // Item 0 is the WeChat option; with no WeChat client on the Robolectric device, sharing
        // fails with this toast.
        assertEquals("分享失败，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    // ---- live lessons

    @Test
    public void liveListShowsBannerTodaysLessonAndCoursesAndAGuestMustLogInFirst() {
        Activity live = open(home(false), R.id.main_live_ll);
        waitForText(live, "亲子绘画公开课");
        // Besides the course list, the screen shows today's live lesson with its time and both
        // teachers.
        assertTrue(texts(live).containsAll(List.of("今日直播", "英语启蒙公开课", "时间：每周六 10:00", "王老师", "李老师")));

        AppDriver.tapText(live.getWindow().getDecorView(), "亲子绘画公开课");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先登录?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the prompt: no activity, login included, is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void studentOpensARecordedCourseTheLiveLessonAndTheBannerCourse() {
        // The player's stand-in plays on MediaPlayer: only these two sources can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/opclass2.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // MediaInfo(60000, 0) gives each source a 60-second duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://live.media.example/live/opclass1"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity live = open(home(true), R.id.main_live_ll);
        waitForText(live, "亲子绘画公开课");

        AppDriver.tapText(live.getWindow().getDecorView(), "亲子绘画公开课");
        Activity course = AppDriver.startNext();
        waitForText(course, "主讲：李老师");
        assertTrue(texts(course).containsAll(List.of("公开课", "亲子绘画公开课", "一起来画画")));
        // The course cover hides once the video plays, so waiting for it shows the recorded course
        // started.
        AppDriver.waitUntil(() -> !course.findViewById(R.id.play_course_cover).isShown());

        // The live list is still open under the course screen, so its today entry can be clicked
        // directly.
        AppDriver.click(live, R.id.live_today_ll);
        Activity today = AppDriver.startNext();
        waitForText(today, "主讲：王老师");
        assertTrue(texts(today).containsAll(List.of("直播课", "英语启蒙公开课", "时间：每周六 10:00")));
        AppDriver.waitUntil(() -> !today.findViewById(R.id.play_course_cover).isShown());

        tapBanner(live, R.id.live_list_banner);
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayCourseActivity_.class.getName(), banner.getComponent().getClassName());
        // The banner passes its course id as the opid extra, "1" for the first banner.
        assertEquals("1", banner.getStringExtra("opid"));
    }
}
