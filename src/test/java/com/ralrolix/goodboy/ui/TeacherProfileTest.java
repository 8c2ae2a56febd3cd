/*
 * Robolectric tests drive the teacher's screens for homework, teaching times, profile, showcase,
 * verification and wallet against the server that AppDriver exposes. Each test logs in or sets
 * App's user id and role, clicks through screens with AppDriver, waits for a toast or shown text,
 * and then reads the server tables through TeacherTest's row and rows helpers. The expected values
 * come from those table rows, not from fixed numbers. Small helpers wrap the recurring steps:
 * opening a screen from the "my" tab, pressing a dialog button, answering a gallery pick, finding
 * a dialog's edit field, and starting a screen whose own load is made to fail. AppDriver.reset
 * runs after every test.
 */
package com.ralrolix.goodboy.ui;

import static com.ralrolix.goodboy.ui.TeacherTest.clickInRow;
import static com.ralrolix.goodboy.ui.TeacherTest.loginTeacher;
import static com.ralrolix.goodboy.ui.TeacherTest.row;
import static com.ralrolix.goodboy.ui.TeacherTest.rows;
import static com.ralrolix.goodboy.ui.TeacherTest.shows;
import static com.ralrolix.goodboy.ui.TeacherTest.waitShows;
import static com.ralrolix.goodboy.ui.TeacherTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.TeacherDetailView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The teacher's side: homework, teaching times, profile, verification, wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {

    @After
    public void tearDown() {
        // JUnit runs @After methods whether the test passed or failed, so the reset also follows a
        // test that stopped partway.
        AppDriver.reset();
    }

    /**
     * Switches main to the "my" tab first, then clicks the row, so the row is on screen when
     * clicked. Returns the activity that the click started.
     */
    static Activity openFromMe(Activity main, int rowId) {
        // The tab's radio button must be clicked before the row id is used, because the row
        // belongs to that tab's content.
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, rowId);
        return AppDriver.startNext();
    }

    /**
     * Presses button which (a DialogInterface.BUTTON_* constant) on the newest dialog, whichever
     * AlertDialog class built it.
     */
    static void button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The support and framework AlertDialog classes share no type that declares getButton, so
        // the call goes through the matching cast, and a wrong cast would throw
        // ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Runs the work the click posted, so callers can check its effect straight away.
        AppDriver.idle();
    }

    /** Picks a picture from the album through the screen's pick dialog, as the gallery would answer. */
    static void pickPicture(Activity activity, int imageId) throws Exception {
        // The upload count is taken before the click, so the wait below notices this pick's upload
        // and not an earlier one.
        int uploads = AppDriver.server().table("uploads").size();
        AppDriver.click(activity, imageId);
        // Chooses the album entry of the screen's picture dialog, which should start a pick intent
        // for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_dialog_pick).performClick();
        // Taking the next started-for-result intent also asserts that the screen really asked the
        // gallery.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 8×8 JPEG on disk lets the screen open and decode the returned Uri as it would a
        // gallery file.
        File file = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Hands back RESULT_OK with the file Uri as data, the shape a gallery reply has.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Blocks until the server has stored at least one more upload than before the click.
        AppDriver.waitUntil(() -> AppDriver.server().table("uploads").size() > uploads);
        // A short extra pause, so the upload's reply reaches the screen before the caller goes on.
        TeacherTest.pause(300);
    }

    // ---- homework

    @Test
    public void homeworkAssignedFromTheCourseDetailShowsInTheStudentsHomeworkList() {
        // Lesson 2 decides which tab of the homework list should hold it.
        Map<String, String> lesson = row("lessons", "id", "2");
        boolean done = "1".equals(lesson.get("is_complete"));
        // Not complete gives tab 0. Complete with a null or empty rank gives tab 1. Complete and
        // ranked gives tab 2. For example, is_complete "1" with rank "" picks tab 1.
        int tab = !done ? 0 : lesson.get("rank") == null || lesson.get("rank").isEmpty() ? 1 : 2;
        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.teacher_work_more_tv);
        Activity work = AppDriver.startNext();
        ((TabLayout) work.findViewById(R.id.work_tablayout)).getTabAt(tab).select();
        AppDriver.idle();
        // Waiting for student 3's name shows that the chosen tab's list has loaded.
        waitShows(work, row("users", "user_id", "3").get("name"));
        // Rows on the first tab use a different clickable header id than rows on the other two.
        clickInRow(work, "第2节课", tab == 0 ? R.id.work_not_top_ll : R.id.work_complete_top_ll);
        // peekNext checks the pending intent before it is started: the detail must be opened for
        // order 2.
        assertEquals("2", TeacherTest.peekNext().getStringExtra("orderId"));
        Activity detail = AppDriver.startNext();
        // The detail must first show the homework already stored for lesson 2.
        waitShows(detail, lesson.get("work"));

        AppDriver.click(detail, R.id.save_tv);
        Activity publish = AppDriver.startNext();
        // The publish screen carries over the course time shown on the detail.
        assertEquals(AppDriver.text(detail, R.id.course_time_tv), AppDriver.text(publish, R.id.work_time_tv));
        // Publishing with empty content must keep the screen open.
        AppDriver.click(publish, R.id.publish_work_btn);
        assertFalse(publish.isFinishing());
        AppDriver.type(publish, R.id.work_content_edit, "用英语数到二十");
        AppDriver.click(publish, R.id.publish_work_btn);
        waitToast("布置成功");
        assertTrue(publish.isFinishing());
        // The new text must land in the lesson's work column on the server.
        assertEquals("用英语数到二十", row("lessons", "id", "2").get("work"));
        // The detail screen, still open underneath, must refresh to the new homework.
        waitShows(detail, "用英语数到二十");

        // Switching to user 3 with role "1" looks at the same homework from the student's side.
        App.setUserid("3");
        App.setRole("1");
        Activity studentWork = AppDriver.start(MyWorkActivity_.class);
        waitShows(studentWork, "作业：用英语数到二十");
        TeacherTest.pause(1000); // lets the other tab's answer arrive before the screen closes
    }

    @Test
    public void homeworkListsClosedEarlierIgnoreTheNextAssignment() {
        AppDriver.server();
        App.setUserid("1");
        App.setRole("2");
        // setup drives the list screen through create, start and resume, so it starts its load
        // like a real screen.
        org.robolectric.android.controller.ActivityController<TeacherWorkActivity_> closed =
                org.robolectric.Robolectric.buildActivity(TeacherWorkActivity_.class).setup();
        TeacherTest.pause(1000);
        // The back button is clicked before the controller tears the screen down, as a user
        // leaving it would.
        AppDriver.click(closed.get(), R.id.back_rl);
        // The list is destroyed before anything is published, so any later reaction to the publish
        // would reach a closed screen.
        closed.pause().stop().destroy();

        // The publish screen is started directly for order 2 with an empty time extra, without
        // going through a list.
        Activity publish = AppDriver.start(PublishWorkActivity_.class, new Intent(RuntimeEnvironment.getApplication(), PublishWorkActivity_.class)
                .putExtra("orderId", "2").putExtra("time", ""));
        AppDriver.type(publish, R.id.work_content_edit, "用英语数到二十");
        AppDriver.click(publish, R.id.publish_work_btn);
        waitToast("布置成功");
        // Gives anything still listening for the publish time to react before the screen's state
        // is checked.
        TeacherTest.pause(1000);
        assertTrue(publish.isFinishing());
    }

    @Test
    public void scoreGivenToHandedInHomeworkShowsInTheStudentsCourseDetail() {
        // the last lesson not yet scored, other than lesson 2 (assigned above); the student's
        // hand-in screen is tested with the homework, so here the student hands in through the app's own call
        Map<String, String> lesson = rows("lessons", "t_user_id", "1").stream()
                .filter(l -> !"2".equals(l.get("id")) && (l.get("rank") == null || l.get("rank").isEmpty()))
                .reduce((a, b) -> b).get();
        // reduce((a, b) -> b) keeps the last match in list order. get throws
        // NoSuchElementException if teacher 1 has no other unscored lesson.
        String id = lesson.get("id");
        TeacherTest.Done assigned = new TeacherTest.Done();
        // Assigns homework through the app's own network call and waits only for a reply of any
        // kind (a non-null msg).
        new OrderGet().publishWork("1", id, "背一首古诗", assigned);
        AppDriver.waitUntil(() -> assigned.msg != null);
        TeacherTest.Done handedIn = new TeacherTest.Done();
        // The hand-in text ends with the lesson id, so the row clicked below is unique in the
        // list.
        new StudentGet().doWork("3", id, "床前明月光" + id, "http://media.example/work" + id + ".mp4", "", "3", handedIn);
        // Unlike the assignment, the hand-in must report "ok" before the teacher side starts.
        AppDriver.waitUntil(() -> "ok".equals(handedIn.msg));

        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.teacher_work_more_tv);
        Activity work = AppDriver.startNext();
        ((TabLayout) work.findViewById(R.id.work_tablayout)).getTabAt(1).select();
        // Tab 1 is selected just before this, and idle lets that tab's list load before a row is
        // looked up.
        AppDriver.idle();
        clickInRow(work, "床前明月光" + id, R.id.work_complete_top_ll);
        Activity detail = AppDriver.startNext();
        // The commend button only becomes visible once the detail knows the homework was handed
        // in.
        AppDriver.waitUntil(() -> detail.findViewById(R.id.course_detail_work_commend_btn).getVisibility() == View.VISIBLE);
        AppDriver.click(detail, R.id.course_detail_work_commend_btn);
        Activity commend = AppDriver.startNext();
        // The commend screen shows the student's handed-in text.
        assertEquals("床前明月光" + id, AppDriver.text(commend, R.id.work_content_tv));

        // Submitting with no flowers chosen and no text gets a prompt toast instead of a save.
        AppDriver.click(commend, R.id.commend_work_btn);
        waitToast("点评一下吧");
        // The third flower sets the rank that is checked as "3" on the lesson row below.
        AppDriver.click(commend, R.id.commend_flower3);
        AppDriver.type(commend, R.id.work_commend_edit, "背得很流利");
        AppDriver.click(commend, R.id.commend_work_btn);
        waitToast("评论成功");
        assertTrue(commend.isFinishing());
        assertEquals("3", row("lessons", "id", id).get("rank"));
        assertEquals("背得很流利", row("lessons", "id", id).get("comment_content"));
        waitShows(detail, "点评： 背得很流利");
        // Once a comment exists, the detail hides the commend button, so a lesson cannot be scored
        // twice from it.
        assertEquals(View.GONE, detail.findViewById(R.id.course_detail_work_commend_btn).getVisibility());

        App.setUserid("3");
        App.setRole("1");
        // Opens the student's course detail with the extras it reads, and the lesson's order is
        // taken from the chosen row.
        Activity studentDetail = AppDriver.start(CourseDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity_.class)
                .putExtra("orderId", id).putExtra("imageUrl", "").putExtra("teacherName", "王老师").putExtra("order", lesson.get("order")));
        waitShows(studentDetail, "点评： 背得很流利");
    }

    // ---- teaching times

    @Test
    public void teachingTimesGridIsSavedForTheWeek() {
        // Monday's morning value is read before the change, so the test expects its toggle
        // whatever the seed holds.
        Map<String, String> mondayBefore = rows("schedule", "user_id", "2").stream().filter(r -> "1".equals(r.get("weekday"))).findFirst().orElse(null);
        // No Monday row counts as "0", so the cell click is then expected to set it to "1".
        String morning = mondayBefore == null ? "0" : mondayBefore.get("s");
        Activity main = loginTeacher("13900000002");
        Activity msg = openFromMe(main, R.id.my_exper_ll);
        AppDriver.click(msg, R.id.teacher_time_ll);
        Activity time = AppDriver.startNext();
        GridView grid = time.findViewById(R.id.teacher_time_gridview);
        // 21 cells, with seven schedule rows checked after saving, means three time slots per
        // weekday.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 21);

        // Cells 0 and 20 are toggled, so the first and last slots change. Cell 0 flips Monday's s
        // value, as the final assert checks.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(20), 20, 20);
        AppDriver.click(time, R.id.time_save_image);
        waitToast("设置成功");
        assertTrue(time.isFinishing());
        // Saving writes one row per weekday, seven in all, whichever cells changed.
        assertEquals(7, rows("schedule", "user_id", "2").size());
        Map<String, String> monday = rows("schedule", "user_id", "2").stream().filter(r -> "1".equals(r.get("weekday"))).findFirst().get();
        // For example, a morning of "1" before the click must now read "0", and "0" must read "1".
        assertEquals("1".equals(morning) ? "0" : "1", monday.get("s"));
    }

    // ---- teacher profile, showcase, features, experience

    @Test
    public void teacherProfileSignatureAndAvatarAreSavedAndShown() throws Exception {
        Activity main = loginTeacher("13900000002");
        Activity person = openFromMe(main, R.id.my_person_ll);
        // The name shown on the profile marks that the teacher's data has loaded.
        AppDriver.waitUntil(() -> "李老师".equals(AppDriver.text(person, R.id.teacher_name_tv)));

        AppDriver.click(person, R.id.teacher_name_ll);
        // Confirming the name dialog untouched leads to the name-length toast, and the stored name
        // stays as it was (checked at 234).
        button(DialogInterface.BUTTON_POSITIVE);
        waitToast("名字不能超过10个字哦");
        AppDriver.click(person, R.id.teacher_sign_ll);
        // The signature dialog's EditText is found by walking its window's view tree, because no
        // id is used for it here.
        android.widget.EditText edit = (android.widget.EditText) findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        edit.setText("每天进步一点点");
        button(DialogInterface.BUTTON_POSITIVE);
        // The signature is checked on the server row, and the wait covers the save's round trip.
        AppDriver.waitUntil(() -> "每天进步一点点".equals(row("users", "user_id", "2").get("signature")));
        assertEquals("李老师", row("users", "user_id", "2").get("name"));

        // Granting the camera permission up front keeps a permission request from getting between
        // the menu and the album pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AppDriver.click(person, R.id.teacher_head_ll);
        Activity head = AppDriver.startNext();
        AppDriver.click(head, R.id.moreRl);
        // The menu item and the album answer are driven by ProfileTest's helpers, shared with the
        // student profile tests.
        ProfileTest.chooseItem(1);
        ProfileTest.pickFromAlbum(head, ProfileTest.picture());
        waitToast("更新头像成功");
        // The new avatar URL is read once the success toast is shown, so the row already holds it.
        String url = row("users", "user_id", "2").get("head_pic");
        AppDriver.click(head, R.id.head_back);
        // Going back must make the profile show an image whose Uri contains the saved URL.
        AppDriver.waitUntil(() -> ProfileTest.shownUri(person, R.id.teacher_head_image).contains(url));

        AppDriver.click(person, R.id.back_rl);
        assertTrue(person.isFinishing());
        // After the profile closes, the main screen shows the new signature.
        AppDriver.waitUntil(() -> "每天进步一点点".equals(AppDriver.text(main, R.id.teacher_sign_tv)));
    }

    /**
     * Depth-first, pre-order search that returns the first EditText under view, or null if there
     * is none. Callers cast the result without a null check.
     */
    static View findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showcaseFeaturesAndExperienceAreSaved() throws Exception {
        Activity main = loginTeacher("13900000002");
        Activity msg = openFromMe(main, R.id.my_exper_ll);
        // The years text gains its unit suffix only once the teacher's data has loaded.
        AppDriver.waitUntil(() -> AppDriver.text(msg, R.id.teacher_year_tv).endsWith("年"));
        assertEquals(row("users", "user_id", "2").get("years") + "年", AppDriver.text(msg, R.id.teacher_year_tv));

        // Fills the first showcase slot through the pick dialog and waits for its upload.
        pickPicture(msg, R.id.teacher_show_image1);
        AppDriver.click(msg, R.id.teacher_msg_save);
        waitToast("提交成功");
        assertTrue(msg.isFinishing());
        // The saved slot holds the uploaded URL, not the local file Uri.
        assertTrue(row("users", "user_id", "2").get("show1").startsWith("http"));

        Activity msg2 = openFromMe(main, R.id.my_exper_ll);
        AppDriver.click(msg2, R.id.teacher_special_ll);
        Activity tese = AppDriver.startNext();
        GridView grid = tese.findViewById(R.id.charater_gridview);
        // The features grid holds four items once its data has arrived.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // Clicks toggle selection, so clicking each selected item clears them all. The "" + makes
        // is_select compare as text, whether it arrived as a number or a string.
        for (int i = 0; i < 4; i++) {
            if ("1".equals("" + ((Map<?, ?>) grid.getAdapter().getItem(i)).get("is_select"))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        AppDriver.click(tese, R.id.character_save_tv);
        // Saving with nothing selected is refused with a prompt toast.
        waitToast("请说说你的教学特色");
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        AppDriver.click(tese, R.id.character_save_tv);
        waitToast("提交成功");
        assertTrue(tese.isFinishing());
        // Only the fourth item (index 3) is selected, and it is stored as its number followed by a
        // comma.
        assertEquals("4,", row("users", "user_id", "2").get("speciality"));

        AppDriver.click(msg2, R.id.teacher_exper_ll);
        Activity exper = AppDriver.startNext();
        // Waiting for non-empty text shows that the stored experience has loaded into the field.
        AppDriver.waitUntil(() -> AppDriver.text(exper, R.id.exper_edit).length() > 0);
        AppDriver.type(exper, R.id.exper_edit, "");
        AppDriver.click(exper, R.id.exper_save_image);
        // An emptied experience field is refused on save.
        waitToast("请详细填写教学经历");
        AppDriver.click(exper, R.id.start_time_ll);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the month argument 2 appears as 3 in the text
        // checked below.
        picker.updateDate(2020, 2, 1);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2020.3.1", AppDriver.text(exper, R.id.start_time_tv));
        AppDriver.type(exper, R.id.exper_edit, "少儿美术教学四年");
        AppDriver.click(exper, R.id.exper_save_image);
        waitToast("提交成功");
        assertEquals("2020.3.1", row("users", "user_id", "2").get("starttime"));
        assertEquals("少儿美术教学四年", row("users", "user_id", "2").get("exper"));

        AppDriver.click(msg2, R.id.teacher_year_ll);
        Dialog years = ShadowDialog.getLatestDialog();
        // The years choice is a support AlertDialog list, whose items are clicked through its
        // ListView.
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) years).getListView();
        // Index 4 shows as 5 years, so the list starts at one year.
        list.performItemClick(list.getChildAt(4), 4, 4);
        AppDriver.idle();
        assertEquals("5年", AppDriver.text(msg2, R.id.teacher_year_tv));
        // Choosing from the list saves at once, with no press of the save button.
        AppDriver.waitUntil(() -> "5".equals(row("users", "user_id", "2").get("years")));
    }

    @Test
    public void showcaseSavedAgainKeepsThePicturesAlreadyShown() throws Exception {
        Activity main = loginTeacher("13900000002");
        Activity msg = openFromMe(main, R.id.my_exper_ll);
        AppDriver.waitUntil(() -> AppDriver.text(msg, R.id.teacher_year_tv).endsWith("年"));
        pickPicture(msg, R.id.teacher_show_image1);
        pickPicture(msg, R.id.teacher_show_image2);
        pickPicture(msg, R.id.teacher_show_image3);
        AppDriver.click(msg, R.id.teacher_msg_save);
        waitToast("提交成功");
        Map<String, String> saved = row("users", "user_id", "2");

        Activity again = openFromMe(main, R.id.my_exper_ll);
        // The third slot becomes visible only once the reopened screen has loaded all three saved
        // pictures.
        AppDriver.waitUntil(() -> again.findViewById(R.id.teacher_show_rl3).getVisibility() == View.VISIBLE);
        pickPicture(again, R.id.teacher_show_image1);
        AppDriver.click(again, R.id.teacher_msg_save);
        waitToast("提交成功");
        Map<String, String> now = row("users", "user_id", "2");
        // Only the re-picked first slot changes, and the second and third keep their earlier URLs.
        assertFalse(saved.get("show1").equals(now.get("show1")));
        assertEquals(saved.get("show2"), now.get("show2"));
        assertEquals(saved.get("show3"), now.get("show3"));
    }

    // ---- verification

    @Test
    public void unverifiedTeacherSendsIdCardAndQualification() throws Exception {
        Activity main = loginTeacher("13900000002");
        Activity renzhen = openFromMe(main, R.id.my_renzhen_ll);
        // A fixed pause before checking that nothing is shown as verified for this teacher.
        TeacherTest.pause(500);
        assertFalse(shows(renzhen, "已认证"));

        AppDriver.click(renzhen, R.id.renzhen_name_ll);
        Activity idcard = AppDriver.startNext();
        // The front image turns clickable once the load has finished and the teacher may still
        // edit.
        AppDriver.waitUntil(() -> idcard.findViewById(R.id.teacher_idabove_image).isClickable());
        AppDriver.type(idcard, R.id.teacher_name_edit, "");
        AppDriver.click(idcard, R.id.teacher_renzhen_image);
        // A blank real name is refused before any image is checked.
        waitToast("请填写真实姓名");
        AppDriver.type(idcard, R.id.teacher_name_edit, "李明");
        pickPicture(idcard, R.id.teacher_idabove_image);
        pickPicture(idcard, R.id.teacher_idbelow_image);
        AppDriver.click(idcard, R.id.teacher_renzhen_image);
        waitToast("提交成功");
        assertTrue(idcard.isFinishing());
        Map<String, String> teacher = row("users", "user_id", "2");
        assertEquals("李明", teacher.get("real_name"));
        assertTrue(teacher.get("cert_idcard_front").startsWith("http"));
        assertTrue(teacher.get("cert_idcard_back").startsWith("http"));
        // Two separate picks make two uploads, so the front and back must hold different URLs.
        assertFalse(teacher.get("cert_idcard_front").equals(teacher.get("cert_idcard_back")));

        AppDriver.click(renzhen, R.id.renzhen_teacher_ll);
        Activity qualified = AppDriver.startNext();
        TeacherTest.pause(500);
        // A blank school is refused first. With the school filled and no certificate picked, the
        // next refusal asks for the certificate.
        AppDriver.type(qualified, R.id.teacher_grade_edit, "");
        AppDriver.click(qualified, R.id.teacher_renzhen_image);
        waitToast("请填写毕业院校");
        AppDriver.type(qualified, R.id.teacher_grade_edit, "华东师范大学");
        AppDriver.click(qualified, R.id.teacher_renzhen_image);
        waitToast("请上传您的毕业证");
    }

    @Test
    public void verifiedTeacherIsLockedOutOfChangingIdCardAndQualification() {
        Activity main = loginTeacher("13900000001");
        Activity renzhen = openFromMe(main, R.id.my_renzhen_ll);
        // Both rows of a verified teacher show the verified label once the load has come back.
        AppDriver.waitUntil(() -> "已认证".equals(AppDriver.text(renzhen, R.id.renzhen_name_tv)));
        assertEquals("已认证", AppDriver.text(renzhen, R.id.renzhen_teacher_tv));

        AppDriver.click(renzhen, R.id.renzhen_name_ll);
        Activity idcard = AppDriver.startNext();
        AppDriver.waitUntil(() -> "王丽".equals(AppDriver.text(idcard, R.id.teacher_name_edit)));
        // A verified teacher's ID image cannot be clicked, so no new picture can be picked.
        assertFalse(idcard.findViewById(R.id.teacher_idabove_image).isClickable());
        AppDriver.click(idcard, R.id.teacher_renzhen_image);
        // Submitting is refused with a toast, and the screen stays open.
        waitToast("认证后不可修改");
        assertFalse(idcard.isFinishing());

        AppDriver.click(renzhen, R.id.renzhen_teacher_ll);
        Activity qualified = AppDriver.startNext();
        AppDriver.waitUntil(() -> AppDriver.text(qualified, R.id.teacher_grade_edit).length() > 0);
        // The qualification screen refuses submission in the same way once its data has loaded.
        AppDriver.click(qualified, R.id.teacher_renzhen_image);
        waitToast("认证后不可修改");
    }

    @Test
    public void teacherWithoutIdImagesCertificatesOrExperienceIsAskedForThem() {
        String id = "2";
        // Logs in through stored credentials instead of loginTeacher, and the wait makes sure App
        // holds the user id before any screen is opened.
        AppDriver.storeLogin("13900000002", "123456");
        Activity main = AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> id.equals(App.getUserid()));
        // a backend that leaves out what the teacher has not set yet: verification, images, years, experience;
        // each screen's own load is made to fail, so that only this reply reaches it
        Map<String, Object> bare = Map.of("user_id", id, "name", "13900000002");
        AppDriver.click(main, R.id.main_my_rb);
        // Lets the tab switch finish before the verification row is clicked.
        AppDriver.settle();
        AppDriver.click(main, R.id.my_renzhen_ll);
        // Each screen is started with its own detail load failing, and the bare map is then handed
        // straight to its successTeacherDetail.
        Activity renzhen = startWithoutItsLoad();
        ((TeacherDetailView) renzhen).successTeacherDetail(bare);
        assertFalse(shows(renzhen, "已认证"));

        AppDriver.click(renzhen, R.id.renzhen_name_ll);
        Activity idcard = startWithoutItsLoad();
        ((TeacherDetailView) idcard).successTeacherDetail(bare);
        AppDriver.type(idcard, R.id.teacher_name_edit, "李明");
        AppDriver.click(idcard, R.id.teacher_renzhen_image);
        // With no front image in the reply, the refusal names the missing front image.
        waitToast("请上传身份证正面");

        AppDriver.click(renzhen, R.id.renzhen_teacher_ll);
        Activity qualified = startWithoutItsLoad();
        ((TeacherDetailView) qualified).successTeacherDetail(bare);
        AppDriver.type(qualified, R.id.teacher_grade_edit, "华东师范大学");
        AppDriver.click(qualified, R.id.teacher_renzhen_image);
        waitToast("请上传您的毕业证");

        AppDriver.click(main, R.id.my_exper_ll);
        Activity msg = startWithoutItsLoad();
        // The years text is captured before the bare reply, which has no years, and must be left
        // unchanged.
        String years = AppDriver.text(msg, R.id.teacher_year_tv);
        ((TeacherDetailView) msg).successTeacherDetail(bare);
        assertEquals(years, AppDriver.text(msg, R.id.teacher_year_tv));
        // Without showcase images, the second slot stays hidden.
        assertEquals(View.GONE, msg.findViewById(R.id.teacher_show_rl2).getVisibility());

        AppDriver.click(msg, R.id.teacher_exper_ll);
        Activity exper = startWithoutItsLoad();
        ((TeacherDetailView) exper).successTeacherDetail(bare);
        // Without a start time or experience, both fields stay empty.
        assertEquals("", AppDriver.text(exper, R.id.start_time_tv));
        assertEquals("", AppDriver.text(exper, R.id.exper_edit));
    }

    /**
     * Makes only the next teacher-detail call fail, then starts the pending screen.
     */
    private static Activity startWithoutItsLoad() {
        AppDriver.server().failNext("Teacher/get_teacher");
        Activity screen = AppDriver.startNext();
        // Waiting for the network toast ensures that the failed load has already come back, so it
        // cannot overwrite a reply the test injects.
        waitToast("网络问题请稍后重试");
        return screen;
    }

    // ---- wallet

    @Test
    public void walletShowsBalanceBillsAndWithdraws() {
        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.teacher_wallet_ll);
        Activity wallet = AppDriver.startNext();
        Map<String, String> teacher = row("users", "user_id", "1");
        // The balance shows user_money after a currency sign and a space, and the wait covers the
        // wallet's load.
        AppDriver.waitUntil(() -> ("¥ " + teacher.get("user_money")).equals(AppDriver.text(wallet, R.id.wallet_fee_tv)));
        waitShows(wallet, "课时收入");
        // The bill list shows a month label, whichever month it is.
        assertTrue(AppDriver.text(wallet, R.id.bill_month_tv).endsWith("月"));

        RadioGroup tabs = wallet.findViewById(R.id.wallet_radiogp);
        // The second radio button opens the withdraw tab.
        tabs.getChildAt(1).performClick();
        AppDriver.idle();
        BigDecimal before = new BigDecimal(teacher.get("can_money"));
        // The withdraw view may not exist until its tab is built, so the view is null-checked. The
        // amount is compared as a double's text, so "12.50" is expected as "12.5".
        AppDriver.waitUntil(() -> wallet.findViewById(R.id.can_draw_tv) != null
                && ("" + before.doubleValue()).equals(AppDriver.text(wallet, R.id.can_draw_tv)));
        boolean fifteenth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 15;
        // The submit image is visible only when today is the 15th of the month.
        assertEquals(fifteenth ? View.VISIBLE : View.GONE, wallet.findViewById(R.id.with_draw_image).getVisibility());

        // the submit image shows on the 15th only; its handler is driven directly on other days
        AppDriver.click(wallet, R.id.with_draw_image);
        // An empty amount is refused first.
        waitToast("请填写提现金额");
        AppDriver.type(wallet, R.id.withdraw_fee_edit, "100000");
        AppDriver.type(wallet, R.id.withdraw_name_edit, "王丽");
        AppDriver.type(wallet, R.id.withdraw_id_edit, "wangli@alipay.example");
        AppDriver.click(wallet, R.id.with_draw_image);
        // An amount the seeded withdrawable balance is expected not to cover is refused.
        waitToast("可提现金额不足");
        AppDriver.type(wallet, R.id.withdraw_fee_edit, ".");
        AppDriver.click(wallet, R.id.with_draw_image);
        // A lone decimal point is treated like an empty amount.
        waitToast("请填写提现金额");
        AppDriver.type(wallet, R.id.withdraw_fee_edit, "1");
        AppDriver.click(wallet, R.id.with_draw_image);
        waitToast("已提交提现申请");
        // BigDecimal.compareTo ignores scale, so "11.50" matches 11.5 here, where equals would
        // not.
        assertEquals(0, before.subtract(BigDecimal.ONE).compareTo(new BigDecimal(row("users", "user_id", "1").get("can_money"))));
        assertTrue(rows("bills", "user_id", "1").stream().anyMatch(b -> "提现".equals(b.get("title"))));

        // more bills than one page: a next page that failed to load loads on the next scroll
        AppDriver.type(wallet, R.id.withdraw_fee_edit, "0.01");
        // Small withdrawals are repeated until the teacher has more than 20 bills, one more than
        // the first page holds.
        while (rows("bills", "user_id", "1").size() <= 20) {
            AppDriver.click(wallet, R.id.with_draw_image);
            waitToast("已提交提现申请");
        }
        // A freshly opened wallet must load exactly one page of 20 bills.
        AppDriver.click(main, R.id.teacher_wallet_ll);
        RecyclerView bills = AppDriver.startNext().findViewById(R.id.bill_recycler);
        AppDriver.waitUntil(() -> bills.getAdapter().getItemCount() == 20);
        // The shared helper then checks that a failed next-page load is retried on the next
        // scroll.
        AppDriver.failedNextPageLoadsOnTheNextScroll(bills, "Users/gets_billing");
    }
}
