/*
 * Robolectric tests that drive the app from its root activity through password, SMS and WeChat
 * login, registration and its details screen, phone binding, setting and changing a password, the
 * settings screen and the personality test. Each test checks both the UI (toasts, visibility,
 * started activities, shown fragments) and the rows that AppDriver's server holds. The private
 * helpers build the shared steps: loginFromMe opens the login screen, backToMain hands the
 * restarted root intent to the running root activity, and coldStartLogsIn checks that a fresh
 * start renews the stored login. State shared across steps lives in App's static user id and role,
 * shared preferences, the server tables and Robolectric's latest toast and dialog. Server replies
 * arrive later, so results are polled with AppDriver.waitUntil instead of being asserted at once.
 */
package com.ralrolix.goodboy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.MyUrl;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.fragments.MainFragment_;
import com.ralrolix.goodboy.fragments.TeacherMainFragment_;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SecretUtil;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.WxLoginView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Accounts and settings, driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Tests set App's user id and role, write preferences and add server rows, so AppDriver.reset
     * is called after every test to keep one test's state from leaking into the next.
     */
    @After
    public void tearDown() {
        AppDriver.reset();
    }

    // ---------------------------------------------------------------- helpers

    private static List<Class<?>> shownFragments(FragmentActivity activity) {
        // Collects the classes of the fragments that are not hidden, in the fragment manager's
        // order, so a test can assert exactly which root tab shows. For example,
        // List.of(TeacherMainFragment_.class) fails if a parent fragment is also visible.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    private static String pref(String key) {
        // Reads the key from the application's shared preferences with "" as the default, so a
        // missing key compares equal to "" rather than null.
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * Scans the server table and returns the first row whose column equals value, or null if none
     * does. A row that lacks the key never matches, and value must not be null. The null result
     * lets the registration test assert that no family row was made.
     */
    private static Map<String, String> row(String table, String key, String value) {
        for (Map<String, String> row : AppDriver.server().table(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    private static void waitForToast(String text) {
        // Polls until the latest toast carries this text; it is used where the toast appears only
        // after a server reply, so a direct assert would run too early.
        AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The guest's root screen, then its "me" tab and the row that opens the login screen. */
    private static LoginMainActivity_ loginFromMe(MainActivity_ main) {
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, R.id.my_register_ll);
        // The cast fails the test if the row opened some screen other than the login screen.
        return (LoginMainActivity_) AppDriver.startNext();
    }

    /** The root screen is single-task: a screen that starts it again reaches the running one. */
    private static void backToMain(MainActivity_ main) {
        // Robolectric does not route the relaunch by itself, so the intent the finishing screen
        // started is checked to target MainActivity_ and then passed to the running instance's
        // onNewIntent. The idle call lets the root screen act on it before the test looks at its
        // fragments.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        main.onNewIntent(intent);
        AppDriver.idle();
    }

    /** A cold start: App forgets the user, and the root screen logs in with what was stored. */
    private static void coldStartLogsIn(String userId) {
        // Clearing the id first means the wait can pass only if this start restores the user from
        // stored credentials, not from what the earlier login left in App.
        App.setUserid("");
        AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> userId.equals(App.getUserid()));
    }

    private static String sendCode(String phone, String type) {
        // Asks for a code directly, without the UI, using the phone's secret and a code type
        // ("signup" in these tests). The null callback notifies no view, so the method waits until
        // the server has recorded a code and returns that code.
        new LoginGet().getSmsCode(phone, SecretUtil.getSecret(phone), type, null);
        AppDriver.waitUntil(() -> AppDriver.server().lastSmsCode(phone) != null);
        return AppDriver.server().lastSmsCode(phone);
    }
    /** An account made by a WeChat sign-in: no phone, no password; returns its user id. */
    private static String weChatUser(String openid) {
        // A one-element array lets the anonymous callback hand the id back, because it cannot
        // assign a local variable.
        final String[] id = {null};
        new LoginGet().wxLogin("微信用户", "", "wx", openid, 2, new WxLoginView() {
            @Override
            public void successWxLogin(LoginEntity entity) {
                id[0] = entity.getUser_id();
            }

            @Override
            public void failWxLogin(String msg) {
                // A refused sign-in becomes an assertion failure instead of leaving the wait below
                // to poll with nothing to find.
                throw new AssertionError(msg);
            }
        });
        AppDriver.waitUntil(() -> id[0] != null);
        return id[0];
    }

    /** Logged in at start as a parent, then "me" → settings, with the profile loaded. */
    private static SettingActivity_ settingsOf(String userId) {
        // Role "1" is the parent role, set before the start so the root screen opens already
        // logged in.
        App.setUserid(userId);
        App.setRole("1");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // The tab can only be clicked once the root screen has added its fragments.
        AppDriver.waitUntil(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, R.id.setting_ll);
        SettingActivity_ setting = (SettingActivity_) AppDriver.startNext();
        // Both "未绑定" and "已绑定" end in "绑定", so this wait passes once the profile has loaded,
        // whichever binding state it reports.
        AppDriver.waitUntil(() -> AppDriver.text(setting, R.id.set_phone_tv).endsWith("绑定"));
        return setting;
    }

    /**
     * Presses the given button (such as DialogInterface.BUTTON_POSITIVE) of the latest dialog,
     * then idles so the work posted by the button runs. The cast fails if the latest dialog is not
     * a support AlertDialog.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.idle();
    }

    private static void chooseDialogItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        AppDriver.idle();
    }

    /**
     * Searches the dialog's view tree breadth-first from the decor view, appending each group's
     * children to the same list while walking it by index. It returns the first EditText found and
     * throws if there is none.
     */
    private static EditText dialogEdit(Dialog dialog) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof EditText) {
                return (EditText) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no EditText in the dialog");
    }

    /** The personality test's rows, all laid out, in order (the last one holds the submit area). */
    private static List<View> testRows(Activity test) {
        // The list is measured and laid out at a fixed 480 by 30000 pixels so that it is tall
        // enough to bind every row at once. Children without a yes button are skipped.
        View list = test.findViewById(R.id.student_test_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (child.findViewById(R.id.test_yes_radiobtn) != null) {
                rows.add(child);
            }
        }
        return rows;
    }

    /** Opens the test from the home tab and answers "yes" to the first yesCount questions, "no" to the rest. */
    private static Activity answerTest(int yesCount) {
        // The questions arrive from the server, so the method waits for all 12 rows. With yesCount
        // 5, rows 0 to 4 get "yes" and rows 5 to 11 get "no", which the score test then expects as
        // 5 points.
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(main, R.id.main_test_image);
        Activity test = AppDriver.startNext();
        AppDriver.waitUntil(() -> testRows(test).size() == 12);
        List<View> rows = testRows(test);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).findViewById(i < yesCount ? R.id.test_yes_radiobtn : R.id.test_no_radiobtn).performClick();
        }
        return test;
    }

    private static View lastRow(Activity test) {
        // Lays the list out again on every call, so the views returned are the ones currently
        // bound.
        List<View> rows = testRows(test);
        return rows.get(rows.size() - 1);
    }

    // ---------------------------------------------------------------- password login

    @Test
    public void passwordLoginFromMeShowsTheTeacherTabsAndIsRenewedAtStart() {
        // A ten-digit number is refused before any password check, and an eleven-digit one is then
        // refused only for its missing password; both refusals happen locally, so the toasts are
        // asserted at once.
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        LoginMainActivity_ login = loginFromMe(main);

        AppDriver.type(login, R.id.login_phone_edit, "1390000000");
        AppDriver.click(login, R.id.login_login_btn);
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(login, R.id.login_phone_edit, "13900000001");
        AppDriver.click(login, R.id.login_login_btn);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());

        AppDriver.type(login, R.id.login_pwd_edit, "123456");
        AppDriver.click(login, R.id.login_login_btn);
        // A successful login finishes the login screen, which is what this waits for.
        AppDriver.waitUntil(login::isFinishing);

        // The server account 13900000001 has user id "1" and role "2", the teacher role, which is
        // why the teacher fragment is expected below.
        assertEquals("1", App.getUserid());
        assertEquals("2", App.getRole());
        backToMain(main);
        assertEquals(List.of(TeacherMainFragment_.class), shownFragments(main));
        // A password login stores logintype "1" and the phone as the username; an SMS login stores
        // "2" instead.
        assertEquals("1", pref("logintype"));
        assertEquals("13900000001", pref("username"));
        coldStartLogsIn("1");
    }

    @Test
    public void wrongPasswordOrAServerErrorShowsItsMessageAndLeavesAGuest() {
        LoginMainActivity_ login = loginFromMe(AppDriver.start(MainActivity_.class));
        AppDriver.type(login, R.id.login_phone_edit, "13900000001");
        AppDriver.type(login, R.id.login_pwd_edit, "654321");
        AppDriver.click(login, R.id.login_login_btn);

        waitForToast("账号或密码错误");
        // After a refusal the progress overlay must be hidden again and the screen must stay open,
        // so the user can retry.
        assertEquals(View.GONE, login.findViewById(R.id.progress_rl).getVisibility());
        assertEquals("", App.getUserid());
        assertFalse(login.isFinishing());

        // an HTTP error status has no body: it is told as a network failure
        AppDriver.server().failNext("Users/signin");
        AppDriver.type(login, R.id.login_pwd_edit, "123456");
        AppDriver.click(login, R.id.login_login_btn);

        waitForToast("网络问题请稍后重试");
        assertEquals(View.GONE, login.findViewById(R.id.progress_rl).getVisibility());
        assertEquals("", App.getUserid());
    }

    // ---------------------------------------------------------------- SMS login

    @Test
    public void smsLoginWithTheSentCodeLogsInAndIsRenewedAtStart() {
        // register creates the account on the server and returns its user id, which the login is
        // then checked against.
        String id = AppDriver.register("13700010002", "123456");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(loginFromMe(main), R.id.login_sms_tv);
        LoginSmsActivity_ sms = (LoginSmsActivity_) AppDriver.startNext();

        // A nine-digit number is refused before any code is requested.
        AppDriver.type(sms, R.id.login_phone_edit, "137000100");
        AppDriver.click(sms, R.id.login_send_tv);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        AppDriver.type(sms, R.id.login_phone_edit, "13700010002");
        AppDriver.click(sms, R.id.login_send_tv);
        waitForToast("获取短信验证码成功");
        TextView send = sms.findViewById(R.id.login_send_tv);
        // After a send, the button shows a countdown such as "重新发送60s" and stops taking clicks;
        // the pattern accepts any number of seconds.
        assertTrue(send.getText().toString().matches("重新发送\\d+s"));
        assertFalse(send.isClickable());

        // The code is read straight from the server instead of from a message.
        AppDriver.type(sms, R.id.login_sms_edit, AppDriver.server().lastSmsCode("13700010002"));
        AppDriver.click(sms, R.id.login_login_btn);
        AppDriver.waitUntil(() -> id.equals(App.getUserid()));

        // This account is a parent (role "1"), so the root screen shows the parent fragment.
        assertEquals("1", App.getRole());
        backToMain(main);
        assertEquals(List.of(MainFragment_.class), shownFragments(main));
        assertEquals("2", pref("logintype"));
        coldStartLogsIn(id);
    }

    @Test
    public void smsLoginWithAWrongCodeIsRefused() {
        AppDriver.register("13700010012", "123456");
        AppDriver.click(loginFromMe(AppDriver.start(MainActivity_.class)), R.id.login_sms_tv);
        LoginSmsActivity_ sms = (LoginSmsActivity_) AppDriver.startNext();
        AppDriver.type(sms, R.id.login_phone_edit, "13700010012");
        // A five-digit code is refused locally, before any request is made.
        AppDriver.type(sms, R.id.login_sms_edit, "12345");
        AppDriver.click(sms, R.id.login_login_btn);
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());

        AppDriver.click(sms, R.id.login_send_tv);
        waitForToast("获取短信验证码成功");
        // Picks a code that is certain to differ from the one sent: "111111" if the server sent
        // "000000", otherwise "000000".
        String wrong = AppDriver.server().lastSmsCode("13700010012").equals("000000") ? "111111" : "000000";
        AppDriver.type(sms, R.id.login_sms_edit, wrong);
        AppDriver.click(sms, R.id.login_login_btn);

        waitForToast("验证码错误");
        assertEquals("", App.getUserid());
        assertEquals(View.GONE, sms.findViewById(R.id.progress_rl).getVisibility());
    }

    // ---------------------------------------------------------------- WeChat sign-in

    @Test
    public void weChatSignInWithoutWeChatEndsInTheErrorToastAndCanBeTriedAgain() {
        LoginMainActivity_ login = loginFromMe(AppDriver.start(MainActivity_.class));
        View weChat = login.findViewById(R.id.login_wx_ll);

        // The test environment has no WeChat client, so the sign-in ends in the network-failure
        // toast.
        weChat.performClick();
        waitForToast("网络问题请稍后重试");

        assertEquals(View.GONE, login.findViewById(R.id.progress_rl).getVisibility());
        assertEquals("", App.getUserid());
        assertFalse(login.isFinishing());
        // The button must stay enabled and clickable after the failure, so that the sign-in can be
        // tried again.
        assertTrue(weChat.isEnabled() && weChat.isClickable());
    }

    // ---------------------------------------------------------------- registration

    @Test
    public void registrationWithTheSentCodeLogsTheNewParentInAndOpensTheDetails() {
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(loginFromMe(main), R.id.login_register_ll);
        RegisterActivity_ register = (RegisterActivity_) AppDriver.startNext();

        AppDriver.type(register, R.id.register_phone_edit, "13700010004");
        AppDriver.click(register, R.id.register_send_tv);
        waitForToast("获取短信验证码成功");
        AppDriver.type(register, R.id.register_sms_edit, AppDriver.server().lastSmsCode("13700010004"));
        // A five-character password is refused locally before any request, because passwords must
        // be 6 to 18 characters long.
        AppDriver.type(register, R.id.register_pwd_edit, "12345");
        AppDriver.click(register, R.id.register_register_btn);
        assertEquals("密码长度为6-18位", ShadowToast.getTextOfLatestToast());

        AppDriver.type(register, R.id.register_pwd_edit, "abc123");
        AppDriver.click(register, R.id.register_register_btn);
        // The new user id appears in App only after the server accepts the registration.
        AppDriver.waitUntil(() -> !App.getUserid().isEmpty());

        // The server row shows the account was made as a parent with the password exactly as
        // typed.
        Map<String, String> user = row("users", "mobile", "13700010004");
        assertEquals(user.get("user_id"), App.getUserid());
        assertEquals("1", user.get("role"));
        assertEquals("abc123", user.get("password"));
        assertEquals("1", App.getRole());
        Activity details = AppDriver.startNext();
        assertEquals(RegisterMsgActivity_.class, details.getClass());
        // Saving the details without choosing anything goes straight back to the root screen, and
        // no family row is made.
        AppDriver.click(details, R.id.save_tv);
        backToMain(main);
        assertEquals(List.of(MainFragment_.class), shownFragments(main));
        assertEquals(null, row("family", "user_id", user.get("user_id")));
        coldStartLogsIn(user.get("user_id"));
    }

    @Test
    public void registeringAPhoneTwiceIsRefusedAndLogsNobodyIn() {
        AppDriver.register("13700010014", "123456");
        AppDriver.click(loginFromMe(AppDriver.start(MainActivity_.class)), R.id.login_register_ll);
        RegisterActivity_ register = (RegisterActivity_) AppDriver.startNext();
        AppDriver.type(register, R.id.register_phone_edit, "13700010014");
        // The code is fetched with sendCode instead of the screen's send button, since only the
        // refusal of the duplicate phone is under test.
        AppDriver.type(register, R.id.register_sms_edit, sendCode("13700010014", "signup"));
        AppDriver.type(register, R.id.register_pwd_edit, "abc123");
        AppDriver.click(register, R.id.register_register_btn);

        waitForToast("该手机号已注册");
        assertEquals("", App.getUserid());
        assertEquals(View.GONE, register.findViewById(R.id.progress_rl).getVisibility());
    }

    // ---------------------------------------------------------------- registration details

    private static Activity registerAndOpenDetails(String phone) {
        // Runs the same registration flow as the test above, then returns the details screen it
        // opens.
        AppDriver.click(loginFromMe(AppDriver.start(MainActivity_.class)), R.id.login_register_ll);
        RegisterActivity_ register = (RegisterActivity_) AppDriver.startNext();
        AppDriver.type(register, R.id.register_phone_edit, phone);
        AppDriver.type(register, R.id.register_sms_edit, sendCode(phone, "signup"));
        AppDriver.type(register, R.id.register_pwd_edit, "abc123");
        AppDriver.click(register, R.id.register_register_btn);
        AppDriver.waitUntil(() -> !App.getUserid().isEmpty());
        return AppDriver.startNext();
    }

    @Test
    public void registrationDetailsAreSavedAsChosenThenTheMainScreenOpens() throws Exception {
        Activity details = registerAndOpenDetails("13700010005");
        String id = App.getUserid();
        assertEquals("信息填写", AppDriver.text(details, R.id.head_title_tv));
        // Confirming before choosing the relation to the child is refused with a toast.
        AppDriver.click(details, R.id.person_sure_tv);
        assertEquals("请选择您是孩子的？", ShadowToast.getTextOfLatestToast());

        // Choosing the relation saves a family row at once, with parent "2" for this button.
        AppDriver.click(details, R.id.test_no_radiobtn);
        AppDriver.waitUntil(() -> row("family", "user_id", id) != null);
        assertEquals("2", row("family", "user_id", id).get("parent"));

        AppDriver.click(details, R.id.persion_age_ll);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 5 is June and the label reads 2019-06-01.
        date.updateDate(2019, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("2019-06-01", AppDriver.text(details, R.id.persion_age_tv));

        AppDriver.click(details, R.id.persion_address_ll);
        // Three list dialogs open in turn, for province, city and district; positions 0, 0 and 3
        // give the label asserted below.
        chooseDialogItem(0);
        chooseDialogItem(0);
        chooseDialogItem(3);
        assertEquals("北京市-北京市-海淀区", AppDriver.text(details, R.id.persion_address_tv));

        AppDriver.click(details, R.id.persion_school_ll);
        // An empty school name is refused; the school dialog then has to be opened again.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("幼儿园不能不填哦", ShadowToast.getTextOfLatestToast());
        AppDriver.click(details, R.id.persion_school_ll);
        dialogEdit(ShadowDialog.getLatestDialog()).setText("阳光幼儿园");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The wait polls until the school reaches the server row, and only then are the other
        // details read from that row.
        AppDriver.waitUntil(() -> "阳光幼儿园".equals(row("users", "user_id", id).get("school")));
        Map<String, String> user = row("users", "user_id", id);
        // The expected birthday is midnight of 2019-06-01 in the JVM's default time zone, divided
        // by 1000 to get seconds and compared as a string.
        long birth = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2019-06-01 00:00:00").getTime() / 1000;
        assertEquals("" + birth, user.get("birthday"));
        assertEquals("北京市", user.get("province"));
        assertEquals("海淀区", user.get("district"));

        AppDriver.click(details, R.id.person_sure_tv);
        assertEquals(MainActivity_.class, AppDriver.startNext().getClass());
    }

    // ---------------------------------------------------------------- bind a phone

    @Test
    public void anAccountWithoutAPhoneBindsOneWithTheSentCode() {
        // A WeChat account has no phone, so settings show it as unbound.
        String id = weChatUser("acc-openid-b6");
        SettingActivity_ setting = settingsOf(id);
        assertEquals("未绑定", AppDriver.text(setting, R.id.set_phone_tv));
        AppDriver.click(setting, R.id.setting_phone_ll);
        BindPhoneActivity_ bind = (BindPhoneActivity_) AppDriver.startNext();
        assertEquals("绑定手机", AppDriver.text(bind, R.id.head_title_tv));

        AppDriver.type(bind, R.id.login_phone_edit, "13700010006");
        // Confirming with no code is refused locally.
        AppDriver.click(bind, R.id.bind_sure_tv);
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());
        AppDriver.click(bind, R.id.login_send_tv);
        waitForToast("获取短信验证码成功");
        AppDriver.type(bind, R.id.login_sms_edit, AppDriver.server().lastSmsCode("13700010006"));
        AppDriver.click(bind, R.id.bind_sure_tv);

        waitForToast("绑定成功");
        assertTrue(bind.isFinishing());
        // The bound phone is read back from the server row of the same user.
        assertEquals("13700010006", row("users", "user_id", id).get("mobile"));
    }

    @Test
    public void anAccountWhoseProfileLeavesOutThePhoneIsOfferedTheBinding() {
        // a backend leaves the phone out for a user who has none; the screen's own load is made to fail,
        // so that only this reply reaches it
        AppDriver.server().failNext("Users/get_profile");
        App.setUserid(weChatUser("acc-openid-b6-none"));
        App.setRole("1");
        SettingActivity_ setting = AppDriver.start(SettingActivity_.class);
        waitForToast("网络问题请稍后重试");
        // The map has no "mobile" key, which is the case under test; has_password "0" marks an
        // account without a password.
        setting.successProfile(Map.of("user_id", App.getUserid(), "has_password", "0"));
        assertEquals("未绑定", AppDriver.text(setting, R.id.set_phone_tv));
        AppDriver.click(setting, R.id.setting_phone_ll);
        assertTrue(AppDriver.startNext() instanceof BindPhoneActivity_);
    }

    // ---------------------------------------------------------------- set a password

    @Test
    public void anAccountWithoutAPasswordSetsOne() {
        // This account has no password, so the password row opens the set-password screen instead
        // of the change screen.
        String id = weChatUser("acc-openid-b7");
        SettingActivity_ setting = settingsOf(id);
        AppDriver.click(setting, R.id.change_pwd_ll);
        SetPwdActivity_ set = (SetPwdActivity_) AppDriver.startNext();
        assertEquals("设置密码", AppDriver.text(set, R.id.head_title_tv));

        // On this screen, old_edit and new_edit take the password and its repeat, and a mismatch
        // is refused locally.
        AppDriver.type(set, R.id.old_edit, "abc123");
        AppDriver.type(set, R.id.new_edit, "abc124");
        AppDriver.click(set, R.id.change_pwd_tv);
        assertEquals("2次输入不一致", ShadowToast.getTextOfLatestToast());
        AppDriver.type(set, R.id.new_edit, "abc123");
        AppDriver.click(set, R.id.change_pwd_tv);

        waitForToast("设置成功");
        assertTrue(set.isFinishing());
        assertEquals("abc123", row("users", "user_id", id).get("password"));
        // Besides the server row, the new password is also stored in the preferences.
        assertEquals("abc123", pref("password"));
    }

    // ---------------------------------------------------------------- change the password

    @Test
    public void theOldPasswordChangesToTheNewOneWhichTheNextStartUses() {
        String id = AppDriver.register("13700010008", "123456");
        // storeLogin puts these credentials in the preferences, so that the later cold start has a
        // login to renew.
        AppDriver.storeLogin("13700010008", "123456");
        SettingActivity_ setting = settingsOf(id);
        assertEquals("已绑定", AppDriver.text(setting, R.id.set_phone_tv));
        AppDriver.click(setting, R.id.change_pwd_ll);
        ChangePwdActivity_ change = (ChangePwdActivity_) AppDriver.startNext();
        assertEquals("修改密码", AppDriver.text(change, R.id.head_title_tv));

        AppDriver.type(change, R.id.old_edit, "123456");
        // A missing new password is refused locally, while the wrong old password below is refused
        // by the server and leaves the row unchanged.
        AppDriver.click(change, R.id.change_pwd_tv);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(change, R.id.old_edit, "654321");
        AppDriver.type(change, R.id.new_edit, "newpass1");
        AppDriver.click(change, R.id.change_pwd_tv);
        waitForToast("原密码错误");
        assertEquals("123456", row("users", "user_id", id).get("password"));

        AppDriver.type(change, R.id.old_edit, "123456");
        AppDriver.click(change, R.id.change_pwd_tv);
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        assertEquals("newpass1", row("users", "user_id", id).get("password"));
        // Passes only if the start logs in with what was stored after the change.
        coldStartLogsIn(id);
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws Exception {
        // The 2048-byte file is the only content of the cache, so the label reads 2048 / 1024 =
        // 2.00KB.
        File cache = MyUrl.getCacheFile();
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a.jpg"))) {
            out.write(new byte[2048]);
        }
        SettingActivity_ setting = settingsOf("3");
        assertEquals("当前缓存2.00KB", AppDriver.text(setting, R.id.cache_tv));

        AppDriver.click(setting, R.id.cache_ll);
        // The negative button cancels and leaves both the file and the label unchanged.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("当前缓存2.00KB", AppDriver.text(setting, R.id.cache_tv));
        AppDriver.click(setting, R.id.cache_ll);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // After clearing, the label uses a format with a colon and reports 0.00B, and the file is
        // gone.
        assertEquals("当前缓存：0.00B", AppDriver.text(setting, R.id.cache_tv));
        assertFalse(new File(cache, "a.jpg").exists());
    }

    @Test
    public void loggingOutLeavesAGuestWhomScreensAskToLogIn() {
        // The stored account is the teacher with user id "2", so the start logs in as that
        // teacher.
        AppDriver.storeLogin("13900000002", "123456");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> "2".equals(App.getUserid()));
        AppDriver.click(main, R.id.main_my_rb);
        // The teacher's "me" tab reaches settings through its own row, not setting_ll.
        AppDriver.click(main, R.id.my_teacher_set_rl);
        SettingActivity_ setting = (SettingActivity_) AppDriver.startNext();

        AppDriver.click(setting, R.id.set_login_back_tv);
        // Cancelling the dialog keeps the user logged in.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", App.getUserid());
        AppDriver.click(setting, R.id.set_login_back_tv);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("", App.getUserid());
        // Logging out sets logintype "0" and opens the login screen; leaving that screen returns
        // to a root screen showing the guest fragment.
        assertEquals("0", pref("logintype"));
        assertTrue(setting.isFinishing());
        LoginMainActivity_ login = (LoginMainActivity_) AppDriver.startNext();
        AppDriver.click(login, R.id.login_back_rl);
        backToMain(main);
        assertEquals(List.of(MainFragment_.class), shownFragments(main));

        AppDriver.click(main, R.id.main_my_rb);
        // As a guest, the profile header asks to log in and opens the login screen.
        AppDriver.click(main, R.id.head_rl);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginMainActivity_.class, AppDriver.startNext().getClass());
        // With logintype "0", a new start does not log anyone back in.
        AppDriver.start(MainActivity_.class);
        assertEquals("", App.getUserid());
    }

    @Test
    public void aboutUsAndTheLiveTestOpenFromSettings() {
        // User "3" is a parent account on the server; the about screen's back button finishes it.
        SettingActivity_ setting = settingsOf("3");
        AppDriver.click(setting, R.id.about_ll);
        Activity about = AppDriver.startNext();
        assertEquals("关于我们", AppDriver.text(about, R.id.head_title_tv));
        AppDriver.click(about, R.id.back_rl);
        assertTrue(about.isFinishing());

        AppDriver.click(setting, R.id.test_live_ll);
        Activity live = AppDriver.startNext();
        // The live-test row opens the demo screen, which requires a room name before it starts
        // anything.
        assertEquals(demo.MainActivity.class, live.getClass());
        AppDriver.click(live, R.id.demo_join_tv);
        assertEquals("请输入房间名", ShadowToast.getTextOfLatestToast());
        AppDriver.type(live, R.id.demo_room_edit, "room1");
        AppDriver.click(live, R.id.demo_join_tv);
        // The room screen receives the typed name and role 2 as extras.
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeacherStartCourseActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("room1", room.getStringExtra("roomName"));
        assertEquals(2, room.getIntExtra("role", 0));
    }

    // ---------------------------------------------------------------- personality test

    @Test
    public void aLoggedInParentsTestSavesTheLevelAndShowsTheScoreBand() {
        String id = AppDriver.register("13700010010", "123456");
        App.setUserid(id);
        App.setRole("1");
        // A logged-in user has no phone field in the submit area, so the test can be submitted
        // directly.
        Activity test = answerTest(5);
        assertEquals(View.GONE, lastRow(test).findViewById(R.id.test_phone_edit).getVisibility());

        lastRow(test).findViewById(R.id.test_up_image).performClick();
        waitForToast("提交成功");

        // Five "yes" answers score 5 points and store character_level "2"; all twelve "yes"
        // answers in the guest test give "3".
        assertEquals("2", row("users", "user_id", id).get("character_level"));
        assertTrue(test.isFinishing());
        Activity result = AppDriver.startNext();
        assertEquals("您的得分是5分", AppDriver.text(result, R.id.result_score_tv));
        assertEquals("性格较好，语言表达能力也较好", AppDriver.text(result, R.id.result_desc_tv));
    }

    @Test
    public void aGuestsTestRegistersByCodeAndTheStartRenewsThatLogin() {
        Activity test = answerTest(12);
        View last = lastRow(test);
        ((TextView) last.findViewById(R.id.test_phone_edit)).setText("1370001001");
        last.findViewById(R.id.test_up_image).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        last.findViewById(R.id.test_send_tv).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        ((TextView) last.findViewById(R.id.test_phone_edit)).setText("13700010011");
        last.findViewById(R.id.test_send_tv).performClick();
        // Submitting with a valid phone and the sent code registers the guest, logs them in as a
        // parent and saves the level.
        AppDriver.waitUntil(() -> AppDriver.server().lastSmsCode("13700010011") != null);
        ((TextView) last.findViewById(R.id.test_yzm_edit)).setText(AppDriver.server().lastSmsCode("13700010011"));
        last.findViewById(R.id.test_up_image).performClick();
        AppDriver.waitUntil(test::isFinishing);

        Map<String, String> user = row("users", "mobile", "13700010011");
        assertEquals(user.get("user_id"), App.getUserid());
        assertEquals("1", App.getRole());
        assertEquals("3", user.get("character_level"));
        Activity result = AppDriver.startNext();
        assertEquals("您的得分是12分", AppDriver.text(result, R.id.result_score_tv));
        assertEquals("性格较内心，语言表达能力一般", AppDriver.text(result, R.id.result_desc_tv));
        coldStartLogsIn(user.get("user_id"));
    }

    @Test
    public void theTestNamesTheFirstUnansweredQuestion() {
        App.setUserid("3");
        App.setRole("1");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(main, R.id.main_test_image);
        Activity test = AppDriver.startNext();
        AppDriver.waitUntil(() -> testRows(test).size() == 12);
        // Only questions 1 and 3 are answered, so the toast names question 2, the first unanswered
        // one counted from 1, and the test screen stays open.
        testRows(test).get(0).findViewById(R.id.test_yes_radiobtn).performClick();
        testRows(test).get(2).findViewById(R.id.test_no_radiobtn).performClick();

        lastRow(test).findViewById(R.id.test_up_image).performClick();
        assertEquals("请完成第2题", ShadowToast.getTextOfLatestToast());
        assertFalse(test.isFinishing());
    }
}
