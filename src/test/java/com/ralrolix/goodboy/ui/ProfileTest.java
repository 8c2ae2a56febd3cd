/*
 * Robolectric tests that drive the student's profile, avatar, family and help screens and check
 * both what the screens show and the rows the backend stores. Each test registers a fresh phone
 * number and either logs in through the app's start (meTab) or sets App's user id and role
 * directly (persion). It then opens screens by clicking a row and taking the next started
 * activity. Dialogs are answered through the latest-dialog shadow, and album picks are faked by
 * answering the screen's pending pick request with a small cached file. Saved values are read back
 * with row(), which matches one column of a server table.
 */
package com.ralrolix.goodboy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.jiguang.chat.activity.ChatActivity;
import com.ralrolix.goodboy.view.StudentProfileView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

/**
 * The student's profile, avatar, family details and help screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the App user id, role and
        // token and the server rows each test sets are left to AppDriver's reset before the next
        // test.
        AppDriver.reset();
    }

    // ---- helpers
    private static Map<String, String> row(String table, String key, String value) {
        // Linear scan that returns the first row whose column equals value. value sits on the
        // left, so a row without that column (get gives null) simply does not match; value itself
        // must not be null.
        for (Map<String, String> row : AppDriver.server().table(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        // No match gives null, so a chained call such as user(phone).get(...) fails with a
        // NullPointerException when the phone was never registered.
        return null;
    }

    private static Map<String, String> user(String phone) {
        // Users are keyed by the "mobile" column, so each test uses its own phone number to keep
        // its row apart from the others'.
        return row("users", "mobile", phone);
    }

    /** A new student logged in at the app's start, on the "me" tab once the profile has arrived. */
    private static MainActivity_ meTab(String phone) {
        // The account is registered and its login stored before the start, so MainActivity_ renews
        // the stored login itself instead of the test setting App's user id.
        AppDriver.register(phone, "123456");
        AppDriver.storeLogin(phone, "123456");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        // The renewal answers asynchronously; until it does, the user id is the empty string and
        // the me tab would show a guest.
        AppDriver.waitUntil(() -> !App.getUserid().isEmpty());
        AppDriver.click(main, R.id.main_my_rb);
        // The wait ends only once the profile has reached the me tab; it assumes a newly
        // registered student's shown name is the phone number.
        AppDriver.waitUntil(() -> phone.equals(AppDriver.text(main, R.id.my_name_tv)));
        return main;
    }

    /** A new student logged in, on the profile screen (the me tab's head row). */
    private static Activity persion(String phone) {
        // Unlike meTab, this skips the start screen: the user id comes straight from the
        // registered row and role "1" is set by hand, the same role the other student tests use.
        AppDriver.register(phone, "123456");
        App.setUserid(user(phone).get("user_id"));
        App.setRole("1");
        return AppDriver.start(PersionActivity_.class);
    }

    private static Activity open(Activity activity, int id) {
        // The screen must start exactly one activity on this click; startNext hands back whichever
        // was started next.
        AppDriver.click(activity, id);
        return AppDriver.startNext();
    }

    private static Dialog dialog() {
        // Always the most recent dialog, so callers must use it right after the click that opened
        // it.
        return ShadowDialog.getLatestDialog();
    }

    private static void toast(String text) {
        // The wait needs the exact text; the reset afterwards keeps a later toast() or
        // getTextOfLatestToast check from being satisfied by this same toast.
        AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Opens the row's input dialog, types the text and confirms. */
    private static void edit(Activity activity, int row, String text) {
        AppDriver.click(activity, row);
        // The row's click must have opened a support AlertDialog; any other dialog type makes this
        // cast throw.
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the work the confirm queued, so the save it starts can be
        // answered before the caller's next step.
        AppDriver.idle();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, pre-order search in which the starting view itself counts. The first match
        // wins and null means none. edit() relies on the input dialog holding one EditText, or at
        // least on the wanted one coming first.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void chooseItem(int position) {
        Dialog dialog = dialog();
        // Screens build either the support or the framework AlertDialog; a dialog of any other
        // type fails the second cast.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        // The adapter's own row view is passed so the click listener sees a real item; position
        // doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle();
    }

    /** A small picture in the app's cache, as the album would hand it back. */
    static Uri picture() throws Exception {
        // System.nanoTime() gives each call its own file name, so two pictures picked in one test
        // never share a file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // A file Uri is what the screen receives as the result intent's data in pickFromAlbum.
        return Uri.fromFile(file);
    }

    /** Answers the album request the screen made last with the picture, once the screen holds its upload token. */
    static void pickFromAlbum(Activity activity, Uri picture) {
        // Waits for a non-empty upload token, since the tests treat the upload that follows as
        // needing it; null and "" both count as not ready.
        AppDriver.waitUntil(() -> App.getToken() != null && !App.getToken().isEmpty());
        // Taking the next started-for-result entry removes it from the shadow's queue, so every
        // pick needs a fresh request from the screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The request intent itself is handed back so the shadow can match the result to the
        // request it answers.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    // ---- profile

    @Test
    public void profileEditsAreSavedAndShownOnTheOtherScreens() {
        String phone = "13700020031";
        MainActivity_ main = meTab(phone);
        Activity persion = open(main, R.id.head_rl);
        AppDriver.waitUntil(() -> phone.equals(AppDriver.text(persion, R.id.persion_name_tv)));

        edit(persion, R.id.persion_name_ll, "");
        // An empty name is refused with the same toast as one that is too long. The check reads
        // the latest toast at once, so the refusal has to be shown synchronously.
        assertEquals("名字不能超过10个字哦", ShadowToast.getTextOfLatestToast());
        edit(persion, R.id.persion_name_ll, "小红");
        toast("修改成功");
        edit(persion, R.id.persion_school_ll, "星星小学");
        toast("修改成功");
        edit(persion, R.id.persion_like_ll, "唱歌");
        toast("修改成功");

        AppDriver.click(persion, R.id.persion_sex_ll);
        // Index 1 of the sex list; the asserts below show it is saved as "2" and shown as "女".
        chooseItem(1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("修改成功");

        AppDriver.click(persion, R.id.persion_birth_ll);
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so (2019, 5, 1) is June 1st and is shown as
        // "2019-06-01".
        date.updateDate(2019, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("修改成功");

        AppDriver.click(persion, R.id.persion_address_ll);
        // The address picker opens one list after another; picks 2, 1 and 0 give province, city
        // and district, saved as "广东省", "深圳市" and "南山区".
        chooseItem(2);
        chooseItem(1);
        chooseItem(0);
        toast("修改成功");

        Map<String, String> saved = user(phone);
        assertEquals("小红", saved.get("name"));
        assertEquals("星星小学", saved.get("school"));
        assertEquals("唱歌", saved.get("hobby"));
        assertEquals("2", saved.get("sex"));
        // The server keeps the three address parts in separate columns, joined here with spaces;
        // the profile screen joins them with dashes (see the check further down).
        assertEquals("广东省 深圳市 南山区", saved.get("province") + " " + saved.get("city") + " " + saved.get("district"));
        assertEquals("2019-06-01", AppDriver.text(persion, R.id.persion_birth_tv));
        assertEquals("女", AppDriver.text(persion, R.id.persion_sex_tv));
        assertEquals("广东省-深圳市-南山区", AppDriver.text(persion, R.id.persion_address_tv));

        Activity character = open(persion, R.id.person_xinge_ll);
        GridView grid = character.findViewById(R.id.charater_gridview);
        // The trait list loads asynchronously, and the test needs all three items before it can
        // tap positions 0 and 2.
        AppDriver.waitUntil(() -> grid.getCount() == 3);
        AppDriver.click(character, R.id.character_save_tv);
        // Saving with nothing ticked is refused before any request is made.
        assertEquals("请选择宝贝的性格", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        AppDriver.click(character, R.id.character_save_tv);
        toast("修改成功");
        assertTrue(character.isFinishing());
        // Positions 0 and 2 are stored as their labels joined by one space.
        assertEquals("活泼开朗 好奇心强", user(phone).get("character"));
        // The profile screen is restarted by hand so it reloads the changed trait when it comes
        // back into view.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(persion);
        AppDriver.waitUntil(() -> "活泼开朗 好奇心强".equals(AppDriver.text(persion, R.id.person_xinge_tv)));

        AppDriver.click(persion, R.id.back_rl);
        AppDriver.waitUntil(() -> "小红".equals(AppDriver.text(main, R.id.my_name_tv)));
        // The age is whole years from the saved birthday to today plus "岁"; the day before a sixth
        // birthday it reads "5岁".
        assertEquals(Period.between(LocalDate.of(2019, 6, 1), LocalDate.now()).getYears() + "岁", AppDriver.text(main, R.id.my_year_tv));

        // A different viewer (user "1") opens the student through the userId extra, and sees
        // province and city separated by four spaces with no district.
        App.setUserid("1");
        Activity look = AppDriver.start(LookPersionActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), LookPersionActivity_.class).putExtra("userId", user(phone).get("user_id")));
        AppDriver.waitUntil(() -> "小红".equals(AppDriver.text(look, R.id.look_person_name_tv)));
        assertEquals("广东省    深圳市", AppDriver.text(look, R.id.look_person_address_tv));
    }

    @Test
    public void sexDialogConfirmedWithoutATapSavesTheChoiceItShows() {
        String phone = "13700020032";
        // Trace: the first pass saves 女 (position 1). On reopening, the dialog's checked item is
        // position 0, and confirming without a tap saves that shown choice, "1" (男), not the one
        // stored before.
        Activity persion = persion(phone);

        AppDriver.click(persion, R.id.persion_sex_ll);
        chooseItem(1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("修改成功");
        AppDriver.click(persion, R.id.persion_sex_ll);
        AlertDialog again = (AlertDialog) dialog();
        assertEquals(0, again.getListView().getCheckedItemPosition());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.waitUntil(() -> "1".equals(user(phone).get("sex")));
        AppDriver.waitUntil(() -> "男".equals(AppDriver.text(persion, R.id.persion_sex_tv)));
    }

    @Test
    public void detailsANewStudentHasNotSetShowNoNullText() {
        String phone = "13700020033";
        Activity persion = persion(phone);
        // settle lets the screen's own profile load finish first, so the reply injected below is
        // the last one the screen handles.
        AppDriver.settle();
        // The birthday text shown before the partial reply; a reply without a birthday must leave
        // it as it was.
        String birth = AppDriver.text(persion, R.id.persion_birth_tv);
        // a backend that leaves out what the student has not set yet: no birthday, sex or school
        ((StudentProfileView) persion).successProfile(Map.of("user_id", user(phone).get("user_id"), "name", phone));
        assertEquals(birth, AppDriver.text(persion, R.id.persion_birth_tv));

        Activity family = open(persion, R.id.persion_famliy_ll);
        AppDriver.settle();
        ((StudentProfileView) family).successProfile(Map.of("home_address", "北京市朝阳区幸福路1号"));
        // Missing father name and mother phone must show as empty text while the address that was
        // sent still shows.
        assertEquals("", AppDriver.text(family, R.id.father_name_edit));
        assertEquals("", AppDriver.text(family, R.id.mother_phone_tv));
        assertEquals("北京市朝阳区幸福路1号", AppDriver.text(family, R.id.family_address_edit));
    }

    // ---- avatar

    @Test
    public void newAvatarIsUploadedSavedAndShownOnTheProfile() throws Exception {
        // With the camera permission already granted the avatar screen opens straight away, unlike
        // in the permission test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String phone = "13700020041";
        Activity persion = persion(phone);
        // the other avatar screen, opened and left before
        Activity left = org.robolectric.Robolectric.buildActivity(HeadImageActivity_.class).setup().pause().stop().destroy().get();
        Activity head = open(persion, R.id.my_head_ll);

        AppDriver.click(head, R.id.moreRl);
        // Item 1 of the avatar menu is the album choice; pickFromAlbum checks that it starts an
        // ACTION_PICK.
        chooseItem(1);
        Intent cancelled = shadowOf(head).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data intent must not upload or save anything, so head_pic stays
        // null.
        shadowOf(head).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertNull(user(phone).get("head_pic"));

        AppDriver.click(head, R.id.moreRl);
        chooseItem(1);
        pickFromAlbum(head, picture());
        toast("更新头像成功");
        String url = user(phone).get("head_pic");
        assertTrue(url, url.startsWith("http://media.example/"));
        assertNotNull(row("uploads", "key", url.substring("http://media.example/".length())));
        assertTrue(!shownUri(left, R.id.head_image).contains(url));

        AppDriver.click(head, R.id.head_back);
        assertTrue(head.isFinishing());
        // The profile loads the saved URL with a resize query appended, so it matches on
        // contains() instead of equals().
        AppDriver.waitUntil(() -> shownUri(persion, R.id.persion_head_image).contains(url + "?imageView2/2/w/200"));
    }

    @Test
    public void withoutCameraPermissionTheAvatarScreenAsksForItOrCloses() {
        // No permission is granted here, so the screen asks for the camera permission on start,
        // and choosing the negative button closes it.
        App.setUserid("3");
        App.setRole("1");
        Activity head = AppDriver.start(HeadActivity_.class);

        AlertDialog ask = (AlertDialog) dialog();
        assertTrue(ask.isShowing());
        assertEquals("请先开启相机权限！", ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(head.isFinishing());
    }

    static String shownUri(Activity activity, int id) {
        // Reads the drawee view's current controller as a string; a view without one gives "null".
        // The tests only check whether the string contains a URL.
        return "" + ((com.facebook.drawee.view.SimpleDraweeView) activity.findViewById(id)).getController();
    }

    // ---- family

    @Test
    public void familyDetailsAndPhotoAreSavedAndShownAgain() throws Exception {
        String phone = "13700020051";
        Activity persion = persion(phone);
        Activity family = open(persion, R.id.persion_famliy_ll);

        AppDriver.type(family, R.id.father_name_edit, "张大山");
        AppDriver.type(family, R.id.mother_name_edit, "李小花");
        AppDriver.type(family, R.id.father_phone_edit, "13700020052");
        AppDriver.type(family, R.id.mother_phone_tv, "13700020053");
        AppDriver.type(family, R.id.family_address_edit, "北京市朝阳区幸福路1号");
        AppDriver.click(family, R.id.family_image);
        // The image tap opens a picture dialog whose pick button starts the album request answered
        // below.
        dialog().findViewById(R.id.picture_dialog_pick).performClick();
        pickFromAlbum(family, picture());
        // The save comes only after the image shows the uploaded URL, so the save carries
        // home_img.
        AppDriver.waitUntil(() -> shownUri(family, R.id.family_image).contains("media.example"));
        AppDriver.click(family, R.id.family_sure_tv);
        toast("家庭信息上传完成");
        assertTrue(family.isFinishing());

        Map<String, String> saved = row("family", "user_id", user(phone).get("user_id"));
        assertEquals("张大山", saved.get("father_name"));
        assertEquals("李小花", saved.get("mother_name"));
        assertEquals("13700020052", saved.get("father_mobile"));
        // The server's column is spelled "moher_mobile", and the test uses it as it stands.
        assertEquals("13700020053", saved.get("moher_mobile"));
        assertEquals("北京市朝阳区幸福路1号", saved.get("home_address"));
        assertTrue(saved.get("home_img").startsWith("http://media.example/"));

        // A fresh family screen reading the same saved row, which shows that the values come back
        // from the backend rather than staying on the screen.
        Activity again = open(persion, R.id.persion_famliy_ll);
        AppDriver.waitUntil(() -> "张大山".equals(AppDriver.text(again, R.id.father_name_edit)));
        assertEquals("13700020053", AppDriver.text(again, R.id.mother_phone_tv));
        assertEquals("北京市朝阳区幸福路1号", AppDriver.text(again, R.id.family_address_edit));
    }

    // ---- help and feedback

    @Test
    public void helpOpensCustomerServiceAndSendsFeedbackWithAPicture() throws Exception {
        String phone = "13700020081";
        MainActivity_ main = meTab(phone);
        Activity help = open(main, R.id.my_help_ll);

        // Clicks again on every try until a click starts an activity, because early clicks may
        // start nothing while the screen is still loading.
        AppDriver.waitUntil(() -> {
            AppDriver.click(help, R.id.sevice_ll);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        // Unlike peekNextStartedActivity, this takes the intent off the queue, so it is not
        // mistaken for a later start.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("客服小美", chat.getStringExtra("conv_title"));
        assertEquals("kefu", chat.getStringExtra("targetId"));

        Activity fankui = open(help, R.id.fankui_ll);
        AppDriver.click(fankui, R.id.commend_tv);
        // Validation order: the praise target is checked before the text, so each missing field
        // gives its own toast in turn.
        assertEquals("请选择表扬对象", ShadowToast.getTextOfLatestToast());
        AppDriver.click(fankui, R.id.fankui_commend_radiobtn2);
        AppDriver.click(fankui, R.id.commend_tv);
        assertEquals("请描述你要反馈的内容", ShadowToast.getTextOfLatestToast());
        AppDriver.type(fankui, R.id.fankui_commend_edit, "老师讲得很好");
        AppDriver.click(fankui, R.id.fankui_commend_image1);
        dialog().findViewById(R.id.picture_dialog_pick).performClick();
        pickFromAlbum(fankui, picture());
        // Submitting waits until the picture shows the uploaded URL, so i1 carries it.
        AppDriver.waitUntil(() -> shownUri(fankui, R.id.fankui_commend_image1).contains("media.example"));
        AppDriver.click(fankui, R.id.commend_tv);
        toast("反馈成功");
        assertTrue(fankui.isFinishing());

        Map<String, String> saved = row("feedback", "content", "老师讲得很好");
        // Radio button 2 of the praise section is stored as "老师", and praise is type "1".
        assertEquals("老师", saved.get("object"));
        assertEquals("1", saved.get("type"));
        assertTrue(saved.get("i1").startsWith("http://media.example/"));
    }

    @Test
    public void aPictureGoesOnlyWithTheSectionItWasPickedFor() throws Exception {
        App.setUserid("3");
        App.setRole("1");
        Activity fankui = AppDriver.start(FankuiActivity_.class);
        // Submitting criticism with no target is refused, while the picture below is picked for
        // the criticism section.
        AppDriver.click(fankui, R.id.comment_tv);
        assertEquals("请选择批评对象", ShadowToast.getTextOfLatestToast());
        AppDriver.click(fankui, R.id.fankui_bad_image1);
        dialog().findViewById(R.id.picture_dialog_pick).performClick();
        pickFromAlbum(fankui, picture());
        AppDriver.waitUntil(() -> shownUri(fankui, R.id.fankui_bad_image1).contains("media.example"));
        AppDriver.click(fankui, R.id.fankui_commend_radiobtn1);
        AppDriver.type(fankui, R.id.fankui_commend_edit, "校长很负责");
        AppDriver.click(fankui, R.id.commend_tv);
        toast("反馈成功");
        Map<String, String> praise = row("feedback", "content", "校长很负责");
        // A trace of the joined string: "校长" + " " + "1" + " " + i1 ends in a single space, so i1
        // is the empty string. The picture picked for criticism did not go with the praise, and a
        // null would have appeared as "null".
        assertEquals("校长 1 ", praise.get("object") + " " + praise.get("type") + " " + praise.get("i1"));

        Activity second = AppDriver.start(FankuiActivity_.class);
        AppDriver.click(second, R.id.fankui_bad_radiobtn4);
        AppDriver.type(second, R.id.fankui_bad_content_edit, "客服回复太慢");
        AppDriver.click(second, R.id.comment_tv);
        toast("反馈成功");
        Map<String, String> criticism = row("feedback", "content", "客服回复太慢");
        // The second screen sends criticism: radio button 4 of that section is stored as "客服",
        // with type "2".
        assertEquals("客服 2", criticism.get("object") + " " + criticism.get("type"));
    }
}
