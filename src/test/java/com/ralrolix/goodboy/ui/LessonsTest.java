/*
 * Drives the app under Robolectric as a logged-in student or a guest and checks both what the
 * screens show and the rows the app writes to the server tables reachable through
 * AppDriver.server(). Static helpers log in, drain and peek the queue of started activities, wait
 * for texts or toasts, find RecyclerView rows and query server tables; a backend helper posts
 * requests as another user would. Each test clears the started-activity queue before a click, so
 * the next intent it reads comes from that click. Toggle checks read the server first and then
 * expect the opposite state, so they pass whichever way the seed data stands.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A student's lessons, from choosing a teacher to paying.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * Runs after every test, so each test starts from whatever state AppDriver.reset restores.
     */
    @After
    public void tearDown() {
        AppDriver.reset();
    }

    // ---------------------------------------------------------------- helpers

    static MainActivity_ loginStudent() {
        // The stored credentials let the started MainActivity_ log in by itself; the wait below
        // returns once the app reports user id "3", which later queries use as the student's id.
        AppDriver.storeLogin("13800000001", "123456");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.waitUntil(() -> "3".equals(App.getUserid()));
        return main;
    }

    /** Taps a row of the "me" tab and starts the screen it opens. */
    static Activity openFromMe(MainActivity_ main, int id) {
        // Switching to the "me" tab may start activities of its own, so the queue is drained
        // before the row click and startNext sees that click's screen.
        AppDriver.click(main, R.id.main_my_rb);
        drainStarted();
        AppDriver.click(main, id);
        return AppDriver.startNext();
    }

    static void drainStarted() {
        // Pops queued intents until the queue is empty; the loop body is empty because popping is
        // the whole job.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static Intent nextStarted() {
        // peek leaves the intent queued, so two calls in a row read the same intent, as the chat
        // checks do.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    static void waitForText(Activity activity, String text) {
        try {
            // On timeout, the failure is rethrown with the texts on screen at that moment, which
            // shows what was there instead.
            AppDriver.waitUntil(() -> texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity));
        }
    }

    static void waitForToast(String text) {
        try {
            // Only the latest toast counts, so an older toast with the same text does not satisfy
            // the wait once a newer one has replaced it.
            AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + text + "\" not shown; latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The row of the list whose texts contain the text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only rows near the visible area, so each position is scrolled
            // to and laid out before its holder is looked up; an unbound position gives a null
            // holder and is skipped.
            list.scrollToPosition(i);
            AppDriver.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && AppDriver.visibleTexts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    static List<Map<String, String>> rows(String table, String key, String value) {
        // value.equals rather than r.get(key).equals, so rows lacking the column are just left out
        // instead of throwing.
        return AppDriver.server().table(table).stream().filter(r -> value.equals(r.get(key))).collect(Collectors.toList());
    }

    /** A call to the backend stand-in as another user of the app would make it (the teacher's side). */
    static void backend(String action, String... kv) throws Exception {
        AppDriver.server();
        // Pairs are read two at a time: backend("a", "user_id", "2") yields
        // ...service/a&user_id=2. Only values are URL-encoded, and an odd number of kv entries
        // throws on the missing value.
        StringBuilder url = new StringBuilder("http://www.kidsapp.example/index.php?s=/service/" + action);
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setRequestMethod("POST");
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply body is the assertion message, so a failed call shows what the server
        // answered.
        assertTrue(body, body.contains("\"error\":\"ok\""));
    }

    // ---------------------------------------------------------------- teacher list and detail

    @Test
    public void teacherListOpensTheTeacherPageWithFollowAndAllComments() {
        MainActivity_ main = loginStudent();
        drainStarted();
        AppDriver.click(main, R.id.main_yue_ll);
        Activity list = AppDriver.startNext();
        waitForText(list, "李老师");
        assertTrue(texts(list).containsAll(List.of("推荐老师", "王老师")));

        row(list.findViewById(R.id.teacher_list_recycler), "王老师").performClick();
        Activity detail = AppDriver.startNext();
        Map<String, String> teacher = rows("users", "user_id", "1").get(0);
        waitForText(detail, "少儿口才    " + teacher.get("name"));
        assertTrue(texts(detail).toString(), texts(detail).containsAll(List.of(teacher.get("starttime") + " - " + teacher.get("endtime"),
                teacher.get("exper"), teacher.get("graduated_school"))));

        // Whether the student already follows teacher 1 is read from the server first, so the test
        // expects the opposite after one tap and the original state after the second.
        boolean followed = rows("collects", "uid", "3").stream().anyMatch(r -> "1".equals(r.get("target")) && "teacher".equals(r.get("kind")));
        AppDriver.click(detail, R.id.teacher_follow_ll);
        waitForText(detail, followed ? "收藏" : "已收藏");
        assertEquals(followed ? "已取消收藏" : "收藏成功", ShadowToast.getTextOfLatestToast());
        // This check matches on target only, while the one above also requires kind "teacher".
        assertEquals(!followed, rows("collects", "uid", "3").stream().anyMatch(r -> "1".equals(r.get("target"))));
        AppDriver.click(detail, R.id.teacher_follow_ll);
        waitForText(detail, followed ? "已收藏" : "收藏");

        drainStarted();
        AppDriver.click(detail, R.id.teacher_chat_ll);
        // The chat intent must carry the teacher's user id and name, matching row 1 of users.
        assertEquals("1", nextStarted().getStringExtra("targetId"));
        assertEquals("王老师", nextStarted().getStringExtra("conv_title"));

        drainStarted();
        AppDriver.click(detail, R.id.teacher_commend_all_tv);
        Activity comments = AppDriver.startNext();
        waitForText(comments, "老师很耐心，孩子很喜欢");
        assertTrue(texts(comments).contains("小明"));
    }

    @Test
    public void aGuestWhoTapsBuyIsAskedToLogIn() {
        // No login is stored, so the app starts as a guest.
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        waitForText(main, "王老师");
        drainStarted();
        AppDriver.click(main, R.id.main_yue_rl1);
        Activity detail = AppDriver.startNext();
        waitForText(detail, "少儿口才    王老师");

        AppDriver.click(detail, R.id.teacher_detail_buy_ll);
        // The login prompt is an AlertDialog, so the latest dialog is cast and its message view
        // read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先登录?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        drainStarted();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(LoginMainActivity_.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- another user's page

    @Test
    public void anotherUsersPageShowsTheirPostsAndFollowsThem() throws Exception {
        // nanoTime makes the post text unique, so the row search finds this post and not one left
        // by an earlier run.
        String post = "李老师的画 " + System.nanoTime();
        backend("Fengcai/add_fengcai", "user_id", "2", "type", "1", "content", post);
        MainActivity_ main = loginStudent();
        AppDriver.click(main, R.id.main_fengcai_rb);
        waitForText(main, post);
        drainStarted();
        row(main.findViewById(R.id.tuijian_listview), post).findViewById(R.id.study_head_image).performClick();
        Activity person = AppDriver.startNext();
        waitForText(person, "李老师");
        assertTrue(texts(person).toString(), texts(person).contains(post));

        // Same toggle pattern as the teacher follow, but on the follows table with bid as the
        // followed user.
        boolean followed = rows("follows", "uid", "3").stream().anyMatch(r -> "2".equals(r.get("bid")));
        AppDriver.click(person, R.id.look_person_follow_image);
        waitForToast(followed ? "取消关注" : "关注成功");
        assertEquals(!followed, rows("follows", "uid", "3").stream().anyMatch(r -> "2".equals(r.get("bid"))));
        // The counts shown are derived from the server: fans are rows with bid 2, follows are rows
        // with uid 2.
        waitForText(person, "粉丝    " + rows("follows", "bid", "2").size() + "        关注    " + rows("follows", "uid", "2").size());
        AppDriver.click(person, R.id.look_person_follow_image);
        // The second tap shows no awaited toast, so the test waits for the server to return to the
        // original follow state.
        AppDriver.waitUntil(() -> followed == rows("follows", "uid", "3").stream().anyMatch(r -> "2".equals(r.get("bid"))));

        drainStarted();
        AppDriver.click(person, R.id.look_person_chat_image);
        assertEquals("2", nextStarted().getStringExtra("targetId"));
    }

    // ---------------------------------------------------------------- buying lessons

    @Test
    public void buyingLessonsMakesAnUnpaidOrderThatOnlyATestMayPay() throws Exception {
        MainActivity_ main = loginStudent();
        waitForText(main, "王老师");
        drainStarted();
        AppDriver.click(main, R.id.main_yue_rl1);
        Activity detail = AppDriver.startNext();
        waitForText(detail, "少儿口才    王老师");

        AppDriver.click(detail, R.id.teacher_detail_buy_ll);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView courses = pop.getContentView().findViewById(R.id.teacher_course_list);
        // Position 1 selects the second course in the popup; the price and the courseId "2" passed
        // on below both come from that choice.
        courses.performItemClick(null, 1, 1);
        assertTrue(AppDriver.visibleTexts(pop.getContentView()).contains("¥ 600.00"));
        drainStarted();
        pop.getContentView().findViewById(R.id.course_pop_ll).performClick();
        Activity date = AppDriver.startNext();
        assertEquals("2", date.getIntent().getStringExtra("courseId"));

        GridView hours = date.findViewById(R.id.choose_time_grid);
        AppDriver.waitUntil(() -> hours.getAdapter().getCount() > 0);
        // Confirming before any hour is chosen only shows a toast.
        AppDriver.click(date, R.id.choose_sure_tv);
        assertEquals("请选择上课时间", ShadowToast.getTextOfLatestToast());
        int free = -1;
        // Takes the first hour whose text does not end in "已约": if item 0 ends with it and item 1
        // does not, free becomes 1 and the loop stops.
        for (int i = 0; i < hours.getAdapter().getCount() && free < 0; i++) {
            free = hours.getAdapter().getItem(i).toString().endsWith("已约") ? -1 : i;
        }
        hours.performItemClick(null, free, free);
        String hour = hours.getAdapter().getItem(free).toString();
        assertEquals(hour, AppDriver.text(date, R.id.choose_time_tv));
        // New orders are appended, so the size taken here is the index of the order this confirm
        // creates.
        int before = AppDriver.server().table("orders").size();
        drainStarted();
        AppDriver.click(date, R.id.choose_sure_tv);
        AppDriver.waitUntil(() -> nextStarted() != null);
        Activity sure = AppDriver.startNext();
        waitForText(sure, "英语绘本");
        assertTrue(texts(sure).toString(), texts(sure).containsAll(List.of("¥  600.00", "5课时", "少儿口才     王老师")));
        Map<String, String> order = AppDriver.server().table("orders").get(before);
        // The order's stime is the chosen hour without ":00", so "10:00" is stored as "10";
        // pay_status "0" means created and not yet paid.
        assertEquals(List.of("3", "1", "2", "0", hour.replace(":00", "")),
                List.of(order.get("s_user_id"), order.get("t_user_id"), order.get("course_id"), order.get("pay_status"), order.get("stime")));

        drainStarted();
        AppDriver.click(sure, R.id.order_pay_ll);
        Activity pay = AppDriver.startNext();
        waitForText(pay, "¥ 600.00  确认支付");
        // Clearing toasts makes sure the one awaited next comes from this tap.
        ShadowToast.reset();
        // With no payment channel chosen, paying shows a cancel toast and starts nothing.
        AppDriver.click(pay, R.id.order_pay_tv);
        waitForToast("取消支付");
        assertNull(nextStarted());

        AppDriver.click(pay, R.id.weixinpay_ll);
        AppDriver.click(pay, R.id.order_pay_tv);
        // Choosing WeChat writes channel "2" to the order, yet the screen stays open and no
        // activity starts.
        AppDriver.waitUntil(() -> "2".equals(rows("orders", "id", order.get("id")).get(0).get("channel")));
        AppDriver.idle();
        assertNull(nextStarted());
        assertFalse(pay.isFinishing());

        // PayTask.resultStatus is a static field set by reflection, so the Alipay path reports
        // success; the finally block puts the old value back for other tests.
        Field status = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("resultStatus");
        status.setAccessible(true);
        Object unpaid = status.get(null);
        try {
            status.set(null, "9000");
            AppDriver.click(pay, R.id.alipay_ll);
            AppDriver.click(pay, R.id.order_pay_tv);
            waitForToast("订单支付成功");
        } finally {
            status.set(null, unpaid);
        }
        // After success the completion screen starts and the payment screen finishes, yet the
        // server still holds pay_status "0".
        assertEquals(PayCompleteActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        assertEquals("0", rows("orders", "id", order.get("id")).get(0).get("pay_status"));
    }

    // ---------------------------------------------------------------- my orders

    @Test
    public void myOrdersShowTheLessonTotalsAndTheOrders() {
        MainActivity_ main = loginStudent();
        Activity orders = openFromMe(main, R.id.my_order_image);
        waitForText(orders, "全部课程：10课时");
        // Lessons with status "1" count as learned; the remaining figure is 10 minus that, so 3
        // learned shows 7 remaining.
        long done = rows("lessons", "s_user_id", "3").stream().filter(l -> "1".equals(l.get("status"))).count();
        assertTrue(texts(orders).toString(), texts(orders).containsAll(List.of("我的课次", "已学课程：" + done + "课时",
                "剩余课程：" + (10 - done) + "课时")));
        // The seeded order's row shows the same learned count, so the row is found by that text
        // before its course name and price are checked.
        View seeded = row(orders.findViewById(R.id.order_list_recycler), "共10课时    已上" + done + "课时");
        assertTrue(AppDriver.visibleTexts(seeded).containsAll(List.of("趣味英语", "¥ 1200.00")));
    }
}
