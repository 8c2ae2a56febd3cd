/*
 * Picks the root screen's three tabs by the current user's role and, at start, logs in again with
 * the login method and values kept in SharedPreferences. initView builds guest tabs at once only
 * when no login is stored. Otherwise initData's login answer calls showTabs, and a success stores
 * the user id and role first. onNewIntent also calls showTabs, which skips rebuilding when the
 * same user and role are already shown. Back has to be pressed twice within two seconds to close
 * the screens App tracks.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.fragments.FengcaiFragment_;
import com.ralrolix.goodboy.fragments.MainFragment_;
import com.ralrolix.goodboy.fragments.MyFragment_;
import com.ralrolix.goodboy.fragments.MyTeacherFragment_;
import com.ralrolix.goodboy.fragments.TeacherMainFragment_;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.FragmentTabUtils;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.LoginView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

/**
 * The root screen: home, showcase and me tabs, the teacher's own home and me tabs for a teacher.
 * At start it logs in again with the login the login screens stored.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements LoginView {
    @ViewById(R.id.main_radiogp)
    RadioGroup radioGroup;

    private FragmentTabUtils fragmentTabUtils;
    /**
     * Key of the tabs now shown, "userid/role". It is null until the first build, so the first
     * call always builds.
     */
    private String shownUser;

    @Override
    public void initView() {
        // With a stored login the tabs wait for its answer, so that no tab starts loading as a guest.
        if ("0".equals(SharedPreferencesUtils.getParam(this, "logintype", "0"))) {
            showTabs();
        }
    }

    @Override
    public void initData() {
        // The upload token every screen that uploads a picture or a video sends.
        new TokenGet().getToken();
        // logintype 1 logs in with username and password, 2 with username and SMS code, and 3 with
        // openid. Any other value sends no request.
        String logintype = SharedPreferencesUtils.getParam(this, "logintype", "0");
        String username = SharedPreferencesUtils.getParam(this, "username", "");
        if ("1".equals(logintype)) {
            new LoginGet().loginUser(username, SharedPreferencesUtils.getParam(this, "password", ""), "", "1", "", this);
        } else if ("2".equals(logintype)) {
            new LoginGet().loginUser(username, "", SharedPreferencesUtils.getParam(this, "smscode", ""), "2", "", this);
        } else if ("3".equals(logintype)) {
            new LoginGet().loginUser("", "", "", "3", SharedPreferencesUtils.getParam(this, "openid", ""), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTabs();
    }

    /**
     * Builds the tabs of the current user's role, again whenever another user has logged in or out.
     */
    private void showTabs() {
        String user = App.getUserid() + "/" + App.getRole();
        // For example, "15/2" against "15/2" returns at once, so a repeated login or a new intent
        // keeps the current tabs and their state.
        if (user.equals(shownUser)) {
            return;
        }
        shownUser = user;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitNow removes the old role's fragments before the new ones are added, so the
        // container never holds both sets.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNow();
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (isTeacher()) {
            fragments.add(TeacherMainFragment_.builder().build());
            fragments.add(FengcaiFragment_.builder().build());
            fragments.add(MyTeacherFragment_.builder().build());
        } else {
            fragments.add(MainFragment_.builder().build());
            fragments.add(FengcaiFragment_.builder().build());
            fragments.add(MyFragment_.builder().build());
        }
        // The old listener is detached first so that checking the first button doesn't switch tabs
        // through the previous FragmentTabUtils. The new instance then starts on the first tab.
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.check(radioGroup.getChildAt(0).getId());
        fragmentTabUtils = new FragmentTabUtils(this, getSupportFragmentManager(), radioGroup, fragments, R.id.main_contaner, null, 0);
    }

    private boolean isTeacher() {
        try {
            // Only a logged-in user whose role parses to 2 is a teacher. "2.0" also counts, and a
            // role that isn't a number means not a teacher.
            return !TextUtils.isEmpty(App.getUserid()) && Double.parseDouble(App.getRole()) == 2;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void successLogin(LoginEntity entity) {
        // The id and role are stored before showTabs reads them to choose the tabs.
        App.setUserid(entity.getUser_id());
        App.setRole(entity.getRole() + "");
        // The push alias is set to the user id.
        JPushInterface.setAliasAndTags(getApplicationContext(), entity.getUser_id(), null, null);
        JMessageClient.login(entity.getUser_id(), "123456", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
        showTabs();
    }

    @Override
    public void failLogin(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        showTabs();
    }

    /**
     * Static, so it outlives this instance. The timer's thread resets it 2000 ms after the first
     * press.
     */
    private static boolean mBackKeyPressed = false;

    @Override
    public void onBackPressed() {
        if (!mBackKeyPressed) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);
        } else {
            // A second press within that window hands every screen App tracks to
            // removeALLActivity_.
            App.getInstance().removeALLActivity_();
        }
    }
}
