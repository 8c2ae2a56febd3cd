/*
 * Robolectric tests for chat (JMessage), JPush broadcasts and the learn list. Chat tests log a
 * student in, walk from a teacher page, the help screen or a post author to the chat screen, send
 * text, and check both the chat list and the last message stored in the single conversation. Push
 * tests send broadcasts shaped like JPush's and check the unread badges on the main screen, which
 * clear as their target screen opens. Logging out of JMessageClient before and after each test,
 * together with AppDriver.reset, keeps chat logins from leaking between tests.
 */
package com.ralrolix.goodboy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.init.TestGet;
import com.ralrolix.goodboy.init.TestView;
import com.ralrolix.goodboy.jiguang.chat.activity.ChatActivity;
import com.ralrolix.goodboy.jiguang.chat.activity.GroupNotFriendActivity;
import com.ralrolix.goodboy.ui.FengcaiPublishActivity_;
import com.ralrolix.goodboy.ui.HelpActivity_;
import com.ralrolix.goodboy.ui.MainActivity_;
import com.ralrolix.goodboy.ui.MyOrderActivity_;
import com.ralrolix.goodboy.ui.TeacherDetailActivity_;
import com.ralrolix.goodboy.ui.TeacherLeaveActivity_;
import com.ralrolix.goodboy.ui.TeacherOrderActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

/**
 * Chat, push messages and the learn list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {

    @Before
    public void setUp() {
        // no chat login left by an earlier test
        JMessageClient.logout();
    }

    @After
    public void tearDown() {
        // Resets the driver first and then logs out of chat, mirroring setUp, so the next test
        // starts with no user.
        AppDriver.reset();
        JMessageClient.logout();
    }

    // ---- chat

    @Test
    public void studentChatsWithATeacherFromTheTeacherPage() {
        // Logs in as student "3" and waits for the chat login as well, since the chat buttons
        // depend on it.
        Activity main = startLoggedIn("13800000001", "3");
        AppDriver.waitUntil(() -> AppDriver.visibleTexts(root(main)).contains("王老师"));
        clickText(main, "王老师");
        Activity detail = AppDriver.startNext();
        assertTrue(detail instanceof TeacherDetailActivity_);
        AppDriver.waitUntil(() -> AppDriver.text(detail, R.id.teacher_detail_name_tv).contains("王老师"));

        AppDriver.click(detail, R.id.teacher_chat_ll);
        Activity chat = AppDriver.startNext();
        assertTrue(chat instanceof ChatActivity);
        assertEquals("王老师", AppDriver.text(chat, R.id.head_title_tv));

        // An empty send must only show a toast; the real message is typed afterwards.
        AppDriver.click(chat, R.id.chat_send_tv);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send(chat, "王老师好，明天上课吗");

        // The chat list prefixes the sender's own lines with "我：". The input must be cleared after
        // sending.
        assertTrue(lines(chat).contains("我：王老师好，明天上课吗"));
        assertEquals("", AppDriver.text(chat, R.id.chat_input_edit));
        // Reads the last stored message of the single conversation with user "1" under app key
        // "goodboy".
        assertEquals("王老师好，明天上课吗", lastText(Conversation.createSingleConversation("1", "goodboy")));
    }

    @Test
    public void studentChatsWithCustomerServiceFromHelp() {
        Activity main = startLoggedIn("13800000001", "3");
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, R.id.my_help_ll);
        Activity help = AppDriver.startNext();
        assertTrue(help instanceof HelpActivity_);
        // Clicks again on every poll until some screen start is queued, because a click made too
        // early may start nothing.
        AppDriver.waitUntil(() -> {
            AppDriver.click(help, R.id.sevice_ll);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });

        Activity chat = AppDriver.startNext();
        assertEquals("客服小美", AppDriver.text(chat, R.id.head_title_tv));
        send(chat, "请问怎么退课");
        assertTrue(lines(chat).contains("我：请问怎么退课"));
        // Customer service is the single conversation with user "kefu".
        assertEquals("请问怎么退课", lastText(Conversation.createSingleConversation("kefu", "goodboy")));
    }

    @Test
    public void chatProfileOfAPostsAuthorOpensTheSameChatAsTheTeacherPage() {
        // nanoTime makes the post text unique, so the exact-text lookups below cannot match an
        // older post.
        String post = "我的课堂" + System.nanoTime();
        // Publishes as teacher "1", then resets the driver before the student logs in.
        publishAsTeacher(post);
        Activity main = startLoggedIn("13800000001", "3");
        AppDriver.click(main, R.id.main_fengcai_rb);
        AppDriver.waitUntil(() -> AppDriver.visibleTexts(root(main)).contains(post));

        // the author's page, then the chat profile
        inRow(root(main), post, R.id.study_head_image).performClick();
        Activity person = AppDriver.startNext();
        AppDriver.click(person, R.id.look_person_chat_image);
        Activity profile = AppDriver.startNext();
        assertTrue(profile instanceof GroupNotFriendActivity);
        AppDriver.waitUntil(() -> "王老师".equals(AppDriver.text(profile, R.id.friend_name_tv)));

        AppDriver.click(profile, R.id.friend_chat_tv);
        Activity chat = AppDriver.startNext();
        assertEquals("王老师", AppDriver.text(chat, R.id.head_title_tv));
        send(chat, "看到你的风采了");
        assertEquals("看到你的风采了", lastText(Conversation.createSingleConversation("1", "goodboy")));

        // the post's detail leads to the same profile
        inRow(root(main), post, R.id.study_circle_Rl).performClick();
        Activity detail = AppDriver.startNext();
        AppDriver.waitUntil(() -> AppDriver.visibleTexts(root(detail)).contains("王老师"));
        detail.findViewById(R.id.fengcai_detail_head_image).performClick();
        AppDriver.idle();
        Activity profile2 = AppDriver.startNext();
        AppDriver.waitUntil(() -> "王老师".equals(AppDriver.text(profile2, R.id.friend_name_tv)));
        AppDriver.click(profile2, R.id.friend_chat_tv);
        // The chat reached this second way must already show the earlier line, which proves it is
        // the same conversation.
        assertTrue(lines(AppDriver.startNext()).contains("我：看到你的风采了"));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeChattingAndCustomerServiceStaysClosed() {
        // Opens a teacher page without any login.
        Activity detail = AppDriver.start(TeacherDetailActivity_.class,
                TeacherDetailActivity_.intent(RuntimeEnvironment.getApplication()).extra("teacherId", "1").get());
        AppDriver.click(detail, R.id.teacher_chat_ll);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping chat as a guest must show a dialog and start no screen.
        assertEquals("请先登录?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity help = AppDriver.start(HelpActivity_.class);
        AppDriver.settle();
        // The help screen's service row must also start nothing for a guest. settle runs first so
        // that late loading cannot start a screen afterwards.
        AppDriver.click(help, R.id.sevice_ll);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- push messages

    @Test
    public void pushedMessagesRaiseTheStudentBadgesUntilTheirScreenIsOpened() {
        Activity main = startLoggedIn("13800000001", "3");
        // A registration broadcast without title or extras must be handled without raising a
        // badge.
        broadcast(JPushInterface.ACTION_REGISTRATION_ID, null, null);
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "msg1", "{\"id\":\"1\"}");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "msg2", "{\"id\":\"2\"}");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "msg3", "{\"id\":\"3\"}");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "type0", "{}");

        // pushed before the me tab was ever opened
        AppDriver.click(main, R.id.main_my_rb);
        assertTrue(shown(main, R.id.unread_leave_number));
        assertTrue(shown(main, R.id.unread_order_number));
        assertTrue(shown(main, R.id.unread_work_number));
        AppDriver.click(main, R.id.my_order_image);
        assertTrue(AppDriver.startNext() instanceof MyOrderActivity_);
        // Opening orders clears only the order badge; the leave badge stays.
        assertTrue(!shown(main, R.id.unread_order_number));
        assertTrue(shown(main, R.id.unread_leave_number));

        AppDriver.click(main, R.id.main_home_rb);
        assertTrue(shown(main, R.id.unread_address_number));
        AppDriver.click(main, R.id.main_chat_image);
        assertTrue(AppDriver.startNext() instanceof HelpActivity_);
        assertTrue(!shown(main, R.id.unread_address_number));

        // the look of the notifications the push service shows
        BasicPushNotificationBuilder builder = notificationBuilder(1);
        assertEquals(R.mipmap.ic_launcher, builder.statusBarDrawable);
        assertTrue((builder.notificationFlags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void pushedMessagesRaiseTheTeacherBadges() {
        Activity main = startLoggedIn("13900000001", "1");
        // For the teacher, "msg4" raises the order badge and "msg6" the home address badge.
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "msg4", "{}");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "msg6", "{}");
        assertTrue(shown(main, R.id.unread_order_number));
        assertTrue(shown(main, R.id.unread_address_number));
        AppDriver.click(main, R.id.teacher_order_ll);
        assertTrue(AppDriver.startNext() instanceof TeacherOrderActivity_);
        assertTrue(!shown(main, R.id.unread_order_number));
        AppDriver.click(main, R.id.main_chat_image);
        assertTrue(AppDriver.startNext() instanceof HelpActivity_);
        assertTrue(!shown(main, R.id.unread_address_number));

        // "msg5" raises the leave badge, which clears when the leave list opens.
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "msg5", "{}");
        AppDriver.click(main, R.id.main_my_rb);
        assertTrue(shown(main, R.id.unread_leave_number));
        AppDriver.click(main, R.id.my_leave_ll);
        assertTrue(AppDriver.startNext() instanceof TeacherLeaveActivity_);
        assertTrue(!shown(main, R.id.unread_leave_number));
    }

    @Test
    public void onlyTheKnownTitlesRaiseABadgeAndNotificationsOpenNothing() {
        Activity main = startLoggedIn("13800000001", "3");
        // None of these broadcasts may show the address badge or start a screen. They include
        // unknown titles, a message with no title or extras, and a notification whose extras are
        // not JSON.
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "message", "{}");
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "type1", "{}");
        // a custom message with no title and no extras
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(RuntimeEnvironment.getApplication().getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "内容"));
        AppDriver.idle();
        broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "课程提醒", "{\"myKey\":\"1\"}");
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "课程提醒", "not json");
        assertTrue(!shown(main, R.id.unread_address_number));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- learn list

    @Test
    public void theLearnListComesFromTheBackendAndAFailureIsReported() {
        AppDriver.server();
        Learn first = new Learn();
        // Page 1 must return the two titles in this order, and page 2 an empty list.
        new TestGet().getTest(first, 1);
        AppDriver.waitUntil(() -> first.list != null);
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> item : first.list) {
            titles.add("" + item.get("title"));
        }
        assertEquals(List.of("字母歌", "数字1到10"), titles);

        Learn past = new Learn();
        new TestGet().getTest(past, 2);
        AppDriver.waitUntil(() -> past.list != null);
        assertTrue(past.list.isEmpty());

        // Pointing the HTTPS proxy at port 1 makes the request fail. The failure text must arrive
        // while list stays null, and the finally block puts the old port back.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            Learn offline = new Learn();
            new TestGet().getTest(offline, 1);
            AppDriver.waitUntil(() -> offline.failure != null);
            assertEquals("网络连接不可用，请稍后重试", offline.failure);
            assertNull(offline.list);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    // ---- helpers

    private static class Learn implements TestView {
        /**
         * Set by the success callback; stays null on failure, which the offline check depends on.
         */
        List<Map<String, Object>> list;
        String failure;

        @Override
        public void successCircleList(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public void failPublishCircle(String str) {
            failure = str;
        }
    }

    private static Activity startLoggedIn(String phone, String userId) {
        AppDriver.storeLogin(phone, "123456");
        Activity main = AppDriver.start(MainActivity_.class);
        // Returns only once both App's user id and the JMessage login are present.
        AppDriver.waitUntil(() -> userId.equals(App.getUserid()) && JMessageClient.getMyInfo() != null);
        return main;
    }

    private static void publishAsTeacher(String text) {
        App.setUserid("1");
        App.setRole("2");
        Activity publish = AppDriver.start(FengcaiPublishActivity_.class);
        AppDriver.type(publish, R.id.fengcai_desc, text);
        AppDriver.click(publish, R.id.circle_publish_image);
        // Waits until publishing closes the screen, then resets so the test's own login starts
        // clean.
        AppDriver.waitUntil(() -> publish.isFinishing());
        AppDriver.reset();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void send(Activity chat, String text) {
        AppDriver.type(chat, R.id.chat_input_edit, text);
        AppDriver.click(chat, R.id.chat_send_tv);
    }

    private static List<String> lines(Activity chat) {
        ListView list = chat.findViewById(R.id.chat_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each line is the adapter item's string form, which is where the "我：" prefix shows
            // up.
            lines.add("" + list.getAdapter().getItem(i));
        }
        return lines;
    }

    private static String lastText(Conversation conversation) {
        List<Message> messages = conversation.getAllMessage();
        // Takes the last message and casts its content to TextContent; fails if the conversation
        // is empty or the last message is not text.
        return ((TextContent) messages.get(messages.size() - 1).getContent()).getText();
    }

    private static boolean shown(Activity main, int id) {
        // Counts a badge as shown if any view with that id is shown, not only the first one.
        for (View view : views(root(main), id)) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static List<View> views(View view, int id) {
        List<View> found = new ArrayList<>();
        // Collects every view with the id, unlike findViewById, which returns only the first, so a
        // shown copy still counts when a hidden one comes first.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Taps the shown text's nearest clickable container. */
    private static void clickText(Activity activity, String text) {
        View view = textView(root(activity), text);
        assertNotNull(text, view);
        // Climbs parents until one is clickable, so tapping a name reaches its row or card.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
    }

    /** The view with the id in the list row that shows the text. */
    private static View inRow(View root, String text, int id) {
        View view = textView(root, text);
        assertNotNull(text, view);
        // Climbs from the text until an ancestor contains the id, which gives the nearest
        // container holding both.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static View textView(View view, String text) {
        // Needs an exact, shown text match and searches depth first, so the first match in view
        // order wins.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends a broadcast as the push service does: its action, the app's category and JPush's extras. */
    private static void broadcast(String action, String title, String extra) {
        Intent intent = new Intent(action);
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        // With a null title the intent carries only the action and category. Otherwise both title
        // extras are set, so the same helper serves custom messages and notifications.
        if (title != null) {
            intent.putExtra(JPushInterface.EXTRA_TITLE, title);
            intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
            intent.putExtra(JPushInterface.EXTRA_MESSAGE, "内容");
            intent.putExtra(JPushInterface.EXTRA_ALERT, "内容");
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles so that the receiver runs before the caller checks the badges.
        AppDriver.idle();
    }

    @SuppressWarnings("unchecked")
    private static BasicPushNotificationBuilder notificationBuilder(int id) {
        try {
            // Reads the private static builders map of JPushInterface and returns the builder
            // stored under the id, or null if none is stored. A reflection failure fails the test.
            Field field = JPushInterface.class.getDeclaredField("builders");
            field.setAccessible(true);
            return ((Map<Integer, BasicPushNotificationBuilder>) field.get(null)).get(id);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
