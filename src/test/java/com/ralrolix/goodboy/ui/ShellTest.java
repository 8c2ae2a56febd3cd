/*
 * Robolectric tests of MainActivity_ at start-up and of the app shell. They check which fragment
 * shows for a guest, for a stored phone login (a teacher account), for a stored WeChat openid
 * login and for a login the backend refuses. They also check that backing out twice closes all
 * open screens and that simple screens open and go back. shownFragments reads which fragments the
 * support fragment manager has not hidden, which is how each test tells the tabs apart.
 */
package com.ralrolix.goodboy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.WxLoginView;
import com.ralrolix.goodboy.fragments.MainFragment_;
import com.ralrolix.goodboy.fragments.MyTeacherFragment_;
import com.ralrolix.goodboy.fragments.TeacherMainFragment_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start and shell.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @After
    public void tearDown() {
        // Resets AppDriver after each test, so the stored login, App's user id and the started
        // screens do not carry over.
        AppDriver.reset();
    }

    private static List<Class<?>> shownFragments(FragmentActivity activity) {
        // Collects the classes of the fragments that are not hidden, in the fragment manager's
        // order. The tests compare the result with a one-element list, so exactly one fragment
        // must be visible.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void guestStartsOnTheHomeTabFilledFromTheBackend() {
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // Home content comes from the backend asynchronously; a teacher name in any visible text
        // shows that it has arrived.
        AppDriver.waitUntil(() -> AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("王老师"));

        assertEquals("", App.getUserid());
        assertEquals(List.of(MainFragment_.class), shownFragments(main));
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).containsAll(List.of("首页", "风采", "我的", "李老师")));
    }

    @Test
    public void storedTeacherLoginIsRenewedAtStartWithTheTeacherTabs() {
        AppDriver.storeLogin("13900000001", "123456");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // The stored login belongs to user "1", and the wait ends only after the renewal sets that
        // id.
        AppDriver.waitUntil(() -> "1".equals(App.getUserid()));

        assertEquals(List.of(TeacherMainFragment_.class), shownFragments(main));
        // Switching to the me tab must replace the teacher home fragment with the teacher's own me
        // fragment.
        AppDriver.click(main, R.id.main_my_rb);
        assertEquals(List.of(MyTeacherFragment_.class), shownFragments(main));
    }

    @Test
    public void storedWeChatLoginIsRenewedByItsOpenid() {
        AppDriver.server();
        String[] userId = new String[1];
        // Creates or logs in the WeChat user with this openid through the same request the app
        // uses. The callback records the user id, or the failure message, so the wait below ends
        // either way and the id assertion then tells the two apart.
        new LoginGet().wxLogin("微信用户", "", "wx", "openid-shell", 1, new WxLoginView() {
            public void successWxLogin(LoginEntity entity) { userId[0] = entity.getUser_id(); }
            public void failWxLogin(String msg) { userId[0] = msg; }
        });
        AppDriver.waitUntil(() -> userId[0] != null);
        // Login type "3" and the openid are stored the way MainActivity_ reads them at start, with
        // no phone or password.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "logintype", "3");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "openid", "openid-shell");

        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> !App.getUserid().isEmpty());

        assertEquals(userId[0], App.getUserid());
        assertEquals(List.of(MainFragment_.class), shownFragments(main));
    }

    @Test
    public void storedLoginThatTheBackendRefusesLeavesAGuest() {
        AppDriver.storeLogin("13900000001", "wrong");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // Any toast ends the wait: the refused renewal shows one, after which the user id is still
        // empty and the guest's home fragment shows.
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("", App.getUserid());
        assertEquals(List.of(MainFragment_.class), shownFragments(main));
    }

    @Test
    public void backTwiceOnTheRootScreenClosesEveryScreen() {
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        Activity setting = AppDriver.start(SettingActivity_.class);

        // The first back only warns; the root screen stays open until the second press.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();

        assertTrue(main.isFinishing());
        // The second back closes every open screen, including the one started after the main
        // screen.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void screensWithoutLogicOfTheirOwnOpenAndGoBack() {
        for (Class<? extends Activity> screen : List.of(GuideActivity_.class, CouseActivity_.class, ExperActivity_.class,
                ShopActivity_.class, ServiceActivity_.class, StoryActivity_.class, PublishActivity_.class)) {
            Activity activity = AppDriver.start(screen);
            // Only screens with a back_rl view are checked for closing; the others just have to
            // start without failing.
            if (activity.findViewById(R.id.back_rl) != null) {
                AppDriver.click(activity, R.id.back_rl);
                assertTrue(screen.getSimpleName(), activity.isFinishing());
            }
        }
        Activity payComplete = AppDriver.start(PayCompleteActivity.class);
        // This pay screen has no back_rl; it only has to show some text.
        assertTrue(AppDriver.visibleTexts(payComplete.getWindow().getDecorView()).size() > 0);
    }
}
