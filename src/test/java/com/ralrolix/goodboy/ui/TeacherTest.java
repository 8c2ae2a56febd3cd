/*
 * Robolectric tests for the teacher's screens: the home and me tabs, the lesson schedule, orders
 * leading to one student's lessons, starting and ending a class, and agreeing to a leave request.
 * Each test logs in or sets the user directly, drives views through AppDriver, and checks two
 * things: the screens the app asks to start, read from Robolectric's started-activity queue, and
 * the rows of the AppDriver.server() tables. The lesson tables are shared across tests, so tests
 * choose lessons with openLessons() at run time instead of fixed ids. tearDown resets AppDriver
 * after each test so that no login or state carries over.
 */
package com.ralrolix.goodboy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The teacher's side: home, me, schedule, orders, leave requests.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    @After
    public void tearDown() {
        // Runs after every test so the next one starts without this test's login or driver state.
        AppDriver.reset();
    }

    // ---- helpers

    static Activity loginTeacher(String phone) {
        // Stores the phone with the fixed password, starts the main screen, and returns only once
        // App reports the expected user id.
        AppDriver.storeLogin(phone, "123456");
        Activity main = AppDriver.start(MainActivity_.class);
        // Phones ending in "1" map to user "1" and all others to "2"; for example, "13900000001"
        // gives "1".
        String id = phone.endsWith("1") ? "1" : "2";
        AppDriver.waitUntil(() -> id.equals(App.getUserid()));
        return main;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static boolean shows(View root, String text) {
        // Matches on substrings, so "X" also matches a shown "第X节课"-style text that contains it.
        return AppDriver.visibleTexts(root).stream().anyMatch(t -> t.contains(text));
    }

    static boolean shows(Activity activity, String text) {
        return shows(root(activity), text);
    }

    static void waitShows(Activity activity, String text) {
        AppDriver.waitUntil(() -> shows(activity, text));
    }

    static void waitToast(String text) {
        // Waits until the latest toast has exactly this text, then resets the toast shadow so that
        // an older toast cannot satisfy a later call.
        AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The list row (of a RecyclerView or a ListView) that shows the text. */
    static View row(View view, String text) {
        // Searches depth first. A child counts as a row only when its direct parent is a
        // RecyclerView or an AbsListView. Children of other groups are searched further down.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The first list child whose subtree shows the text is returned, even when a later
                // row also contains it.
                if ((group instanceof RecyclerView || group instanceof AbsListView) && shows(child, text)) {
                    return child;
                }
                // Recurses into every child, including list rows that did not match, so lists
                // nested inside rows are found too.
                View found = row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickInRow(Activity activity, String rowText, int id) {
        // Each poll first looks for the row and otherwise scrolls the shown RecyclerViews until it
        // appears. Only RecyclerViews are scrolled, so a ListView row must already be laid out.
        AppDriver.waitUntil(() -> row(root(activity), rowText) != null || scrollTo(root(activity), rowText));
        // Looks up the row again because the wait condition's result is not kept. Fails with a
        // NullPointerException if the row has no view with that id.
        row(root(activity), rowText).findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Scrolls the shown lists row by row until one shows the text. */
    static boolean scrollTo(View view, String text) {
        // A hidden RecyclerView falls through to the ViewGroup branch, so its children are still
        // searched but it is not scrolled.
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            // Scrolls one position at a time from 0 and idles after each step so that the new rows
            // get bound before the check.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                AppDriver.idle();
                if (row(list, text) != null) {
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen the app asked to start last, without starting it. */
    static String nextScreen() {
        // getNextStartedActivity removes the intent from the queue, so each call reports the next
        // request and returns null once all are consumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot; for example,
        // ".ui.WalletActivity_" becomes "WalletActivity_".
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static Intent peekNext() {
        // Unlike nextScreen, this leaves the intent queued, so a test can read extras first and
        // then consume the same intent with nextScreen.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static Map<String, String> row(String table, String key, String value) {
        // Returns the first server row whose column equals the value, or null when none does.
        // value.equals keeps rows that lack the key from throwing.
        return AppDriver.server().table(table).stream().filter(r -> value.equals(r.get(key))).findFirst().orElse(null);
    }

    static List<Map<String, String>> rows(String table, String key, String value) {
        return AppDriver.server().table(table).stream().filter(r -> value.equals(r.get(key))).collect(Collectors.toList());
    }

    static BigDecimal money(String userId, String key) {
        // Parses the stored amount as a BigDecimal, so comparisons keep exact scale, for example
        // "120.00". Throws if the user row is missing.
        return new BigDecimal(row("users", "user_id", userId).get(key));
    }

    /** Upcoming lessons of teacher 1 that can still be started (not ended, no leave granted). */
    static List<Map<String, String>> openLessons() {
        // Keeps only lessons with status "0" whose classstate is not "5". The tests below show
        // that ending a class sets status "1" and agreeing to leave sets classstate "5".
        return rows("lessons", "t_user_id", "1").stream()
                .filter(l -> "0".equals(l.get("status")) && !"5".equals(l.get("classstate")))
                .collect(Collectors.toList());
    }

    // ---- teacher home

    @Test
    public void teacherHomeShowsRatingLatestEvaluationAndHomeworkAndOpensItsRows() {
        Activity main = loginTeacher("13900000001");
        // Waits for the percentage text, which shows that the home data has been loaded before the
        // checks run.
        AppDriver.waitUntil(() -> AppDriver.text(main, R.id.teacher_xiaoguo_tv).endsWith("%"));

        assertTrue(AppDriver.text(main, R.id.teacher_xiaoguo_tv).matches("\\d+%"));
        assertTrue(AppDriver.text(main, R.id.teacher_fuwu_tv).matches("\\d+%"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.teacher_commend_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.teacher_commend_no_tv).getVisibility());
        // Matches the shown evaluation against any of teacher 1's lessons, because which lesson is
        // the latest is not pinned here.
        assertTrue(rows("lessons", "t_user_id", "1").stream()
                .anyMatch(l -> AppDriver.text(main, R.id.teacher_commend_content_tv).equals(l.get("content"))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.teacher_work_ll).getVisibility());
        assertTrue(rows("lessons", "t_user_id", "1").stream()
                .anyMatch(l -> AppDriver.text(main, R.id.teacher_work_problem_tv).equals(l.get("work"))));

        // Each click is followed by nextScreen, which consumes that intent, so every assertion
        // sees only the screen its own click requested.
        AppDriver.click(main, R.id.teacher_wallet_ll);
        assertEquals("WalletActivity_", nextScreen());
        AppDriver.click(main, R.id.teacher_course_ll);
        assertEquals("TeacherCourseActivity_", nextScreen());
        AppDriver.click(main, R.id.teacher_work_more_tv);
        assertEquals("TeacherWorkActivity_", nextScreen());
        AppDriver.click(main, R.id.teacher_commend_look_btn);
        // peekNext reads the extra before nextScreen removes the same intent from the queue.
        assertEquals("1", peekNext().getStringExtra("teacherId"));
        assertEquals("CommendListActivity_", nextScreen());

        // Posting tag "msg4" on the default EventBus raises the order badge; opening orders must
        // clear it again.
        EventBus.getDefault().post("1", "msg4");
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_order_number).getVisibility());
        AppDriver.click(main, R.id.teacher_order_ll);
        assertEquals(View.GONE, main.findViewById(R.id.unread_order_number).getVisibility());
        assertEquals("TeacherOrderActivity_", nextScreen());
    }

    // ---- teacher me

    @Test
    public void teacherMeShowsProfileCountsAndOpensItsRows() {
        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.main_my_rb);
        // Waits for the profile name, which shows that the me tab has loaded the user data.
        AppDriver.waitUntil(() -> "王老师".equals(AppDriver.text(main, R.id.teacher_name_tv)));

        assertEquals(row("users", "user_id", "1").get("signature"), AppDriver.text(main, R.id.teacher_sign_tv));
        // The expected fans count is the number of follows rows whose bid is "1", and the follow
        // count is the number whose uid is "1".
        assertEquals("粉丝    " + rows("follows", "bid", "1").size(), AppDriver.text(main, R.id.my_fans_tv));
        assertEquals("关注    " + rows("follows", "uid", "1").size(), AppDriver.text(main, R.id.my_follow_tv));

        // ids and screens are parallel arrays, so an entry added to one must be added at the same
        // index in the other. The first two ids both open TeacherPersonActivity_.
        int[] ids = {R.id.my_person_ll, R.id.my_persion_ll, R.id.my_renzhen_ll, R.id.my_exper_ll, R.id.my_fencai_ll,
                R.id.my_service_ll, R.id.my_share_ll, R.id.my_teacher_set_rl, R.id.my_fans_tv, R.id.my_follow_tv};
        String[] screens = {"TeacherPersonActivity_", "TeacherPersonActivity_", "RenzhenActivity_", "TeacherMsgActivity_",
                "MyFengcaiActivity_", "HelpActivity_", "ShareActivity_", "SettingActivity_", "FansActivity_", "MyFollowActivity_"};
        for (int i = 0; i < ids.length; i++) {
            AppDriver.click(main, ids[i]);
            assertEquals(screens[i], nextScreen());
        }

        EventBus.getDefault().post("1", "msg5");
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_leave_number).getVisibility());
        AppDriver.click(main, R.id.my_leave_ll);
        assertEquals(View.GONE, main.findViewById(R.id.unread_leave_number).getVisibility());
        assertEquals("TeacherLeaveActivity_", nextScreen());
    }

    // ---- schedule

    @Test
    public void scheduleShowsTodaysLessonAndStartsAndEndsItsClass() {
        // Picks a lesson that is for today, either by in_days "0" or by its date. pad turns a
        // month such as "3" into "03" to match LocalDate.toString's zero-padded form.
        Map<String, String> today = openLessons().stream().filter(l -> "0".equals(l.get("in_days"))
                || (java.time.LocalDate.now().toString().equals(l.get("year") + "-" + pad(l.get("month")) + "-" + pad(l.get("day")))))
                .findFirst().orElseThrow(() -> new AssertionError("no lesson today"));
        String id = today.get("id");
        // The balance is read before login, so the final check measures only the credit from
        // ending this class.
        BigDecimal before = money("1", "can_money");
        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.teacher_course_ll);
        Activity course = AppDriver.startNext();
        String rowText = "第" + today.get("order") + "节课";
        waitShows(course, rowText);
        AppDriver.settle();
        // Once the list has settled, exactly one shown text may name today's lesson; a duplicate
        // row would fail here.
        assertEquals(1, AppDriver.visibleTexts(root(course)).stream().filter(t -> t.contains(rowText)).count());
        assertEquals("今日", AppDriver.text(course, R.id.tv_lunar));
        java.time.LocalDate now = java.time.LocalDate.now();
        android.widget.TextView todayCell = dayCell(root(course), now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        // Waits until today's calendar cell is drawn with white text, the same color the later
        // check expects on another day that has a lesson.
        AppDriver.waitUntil(() -> todayCell.getCurrentTextColor() == android.graphics.Color.WHITE);
        // Looks for another open lesson in the current month on a different day; with none, the
        // day-switching checks are skipped.
        Map<String, String> later = openLessons().stream().filter(l -> l.get("year").equals("" + now.getYear())
                && l.get("month").equals("" + now.getMonthValue()) && !l.get("day").equals("" + now.getDayOfMonth())).findFirst().orElse(null);
        if (later != null) {
            android.widget.TextView laterCell = dayCell(root(course), now.getYear(), now.getMonthValue(), Integer.parseInt(later.get("day")));
            assertEquals(android.graphics.Color.WHITE, laterCell.getCurrentTextColor());
            // Tapping another day must replace the list with that day's lesson, and tapping today
            // must bring back today's row.
            laterCell.performClick();
            waitShows(course, "第" + later.get("order") + "节课");
            assertFalse(shows(course, rowText));
            todayCell.performClick();
            waitShows(course, rowText);
        }

        clickInRow(course, rowText, R.id.teacher_course_start_tv);
        // Starting a class is checked both through the intent extras (role 1 and the course id)
        // and through the server, where classstate becomes "1".
        AppDriver.waitUntil(() -> peekNext() != null);
        Intent start = peekNext();
        assertEquals(1, start.getIntExtra("role", 0));
        assertEquals(id, start.getStringExtra("courseId"));
        assertEquals("1", row("lessons", "id", id).get("classstate"));
        Activity room = AppDriver.startNext();
        assertEquals("房间：room" + id, AppDriver.text(room, R.id.start_course_room_tv));

        AppDriver.click(room, R.id.start_course_end_tv);
        waitToast("结束上课");
        assertTrue(room.isFinishing());
        assertEquals("1", row("lessons", "id", id).get("status"));
        // Ending the class sets status "1" and adds exactly 120.00 to can_money.
        assertEquals(before.add(new BigDecimal("120.00")), money("1", "can_money"));
    }

    /** Lets the main looper run for a while, so that late answers arrive too. */
    static void pause(long millis) {
        // Compares against wall-clock time, so the wait lasts for real milliseconds while
        // waitUntil keeps the looper running.
        long end = System.currentTimeMillis() + millis;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The calendar's cell of one day. */
    static android.widget.TextView dayCell(View view, int year, int month, int day) {
        // A cell is identified by the Calendar object stored in its tag. The month is compared
        // 1-based, as LocalDate's getMonthValue gives it. A matching view is cast to TextView.
        if (view.getTag() instanceof com.haibin.calendarview.Calendar) {
            com.haibin.calendarview.Calendar date = (com.haibin.calendarview.Calendar) view.getTag();
            if (date.getYear() == year && date.getMonth() == month && date.getDay() == day) {
                return (android.widget.TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = dayCell(((ViewGroup) view).getChildAt(i), year, month, day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String pad(String n) {
        // Pads only one-character values; for example, "7" gives "07" and "12" stays "12".
        return n.length() == 1 ? "0" + n : n;
    }

    // ---- orders → lessons with one student

    @Test
    public void ordersOpenTheStudentsLessonsAndStartAClass() {
        // Uses the last open lesson of teacher 1 and calls openLessons twice, which reads the
        // table twice.
        Map<String, String> lesson = openLessons().get(openLessons().size() - 1);
        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.teacher_order_ll);
        Activity orders = AppDriver.startNext();
        waitShows(orders, "小明");

        clickInRow(orders, "小明", R.id.order_item_top_ll);
        // Tapping the student's row must pass student id "3" to the lessons screen.
        assertEquals("3", peekNext().getStringExtra("studentId"));
        Activity lessons = AppDriver.startNext();
        assertTrue(shows(lessons, "提醒课程"));
        String rowText = "第" + lesson.get("order") + "节课";
        clickInRow(lessons, rowText, R.id.teacher_not_start_tv);

        AppDriver.waitUntil(() -> peekNext() != null);
        assertEquals(lesson.get("id"), peekNext().getStringExtra("courseId"));
        // The publish URL must end with "room" followed by the lesson id, the same room name the
        // schedule test reads on the class screen.
        assertEquals("rtmp://live.media.example/live/room" + lesson.get("id"), peekNext().getStringExtra("publishUrl"));
        assertEquals("TeacherStartCourseActivity", nextScreen());
        // The null after consuming one intent shows that the tap requested exactly one class
        // screen.
        assertNull(nextScreen());
        assertEquals("1", row("lessons", "id", lesson.get("id")).get("classstate"));
    }

    @Test
    public void reopeningTheStudentsLessonsStartsAClassOnce() {
        // Calls AppDriver.server() before openLessons reads its tables; no login runs first in
        // this test.
        AppDriver.server();
        Map<String, String> lesson = openLessons().get(openLessons().size() - 1);
        String rowText = "第" + lesson.get("order") + "节课";
        // Sets the teacher id and role directly instead of logging in, then builds the lessons
        // screen with a controller so the test can destroy it explicitly later.
        App.setUserid("1");
        App.setRole("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherAndStudentActivity_.class).putExtra("studentId", "3");
        org.robolectric.android.controller.ActivityController<TeacherAndStudentActivity_> closed =
                org.robolectric.Robolectric.buildActivity(TeacherAndStudentActivity_.class, intent).setup();
        // The first instance starts the class once; its intent is consumed, and the instance is
        // then backed out of and destroyed.
        clickInRow(closed.get(), rowText, R.id.teacher_not_start_tv);
        AppDriver.waitUntil(() -> peekNext() != null);
        assertEquals("TeacherStartCourseActivity", nextScreen());
        AppDriver.click(closed.get(), R.id.back_rl);
        AppDriver.settle();
        closed.pause().stop().destroy();

        // A new instance opened with the same intent taps the same row again.
        Activity lessons = AppDriver.start(TeacherAndStudentActivity_.class, intent);
        clickInRow(lessons, rowText, R.id.teacher_not_start_tv);
        AppDriver.waitUntil(() -> peekNext() != null);
        AppDriver.waitUntil(() -> "1".equals(row("lessons", "id", lesson.get("id")).get("classstate")));
        // Waits 1.5 seconds after the server shows classstate "1", so that any late second start
        // request would reach the queue before the check that only one was made.
        pause(1500);
        assertEquals("TeacherStartCourseActivity", nextScreen());
        assertNull(nextScreen());
    }

    // ---- leave requests

    @Test
    public void leaveAStudentAsksForShowsInTheTeachersListAndIsAgreed() {
        // Needs an open lesson with classstate "3" and no leave_time. reduce((a, b) -> b) keeps
        // the last such lesson, and the test fails if none exists.
        Map<String, String> lesson = openLessons().stream().filter(l -> "3".equals(l.get("classstate"))
                && (l.get("leave_time") == null || l.get("leave_time").isEmpty()))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError("no lesson to leave"));
        String id = lesson.get("id");
        // Appending the lesson id makes the reason unique, so the row lookup below cannot match an
        // older leave request.
        String reason = "发烧了请假一次" + id;
        Done done = new Done();
        // Files the leave request as student "3" through OrderGet. The wait ends when Done gets
        // any answer, success or failure.
        new com.ralrolix.goodboy.network.OrderGet().takeLeave("3", id, reason, "小明", done);
        AppDriver.waitUntil(() -> done.msg != null);

        Activity main = loginTeacher("13900000001");
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, R.id.my_leave_ll);
        Activity leaves = AppDriver.startNext();
        waitShows(leaves, reason);
        clickInRow(leaves, reason, R.id.leave_item_top_ll);
        Activity deal = AppDriver.startNext();
        assertEquals("尊敬的王老师老师：", AppDriver.text(deal, R.id.leave_teacher_tv));
        assertEquals("小明", AppDriver.text(deal, R.id.leave_name_tv));

        AppDriver.click(deal, R.id.deal_leave_tv);
        waitToast("已同意请假申请");
        assertTrue(deal.isFinishing());
        // Agreeing must set leave_status "1" and classstate "5", which also drops the lesson from
        // openLessons in later tests.
        assertEquals("1", row("lessons", "id", id).get("leave_status"));
        assertEquals("5", row("lessons", "id", id).get("classstate"));
    }

    /**
     * Implements three view callbacks with one field: each success stores "ok" and each failure
     * stores the message, so a wait on msg != null ends either way.
     */
    static final class Done implements com.ralrolix.goodboy.view.LeaveView, com.ralrolix.goodboy.view.CommendView,
            com.ralrolix.goodboy.view.PublishVideoView {
        /**
         * volatile, so a write made on any thread is seen by the test thread that polls it.
         */
        volatile String msg;

        public void successLeave(String m) { msg = "ok"; }
        public void failLeave(String m) { msg = m; }
        public void successCommend(String m) { msg = "ok"; }
        public void failCommend(String m) { msg = m; }
        public void successPublishVideo(String m) { msg = "ok"; }
        public void failPublishVideo(String m) { msg = m; }
    }
}
