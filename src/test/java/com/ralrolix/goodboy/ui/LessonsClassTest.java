/*
 * Exercises a logged-in student's lessons, leaves and homework, and the video player, using
 * LessonsTest's helpers to log in, open screens from the My tab, read rows of the test server's
 * tables and call its backend directly. Tests first pick lessons from the seeded lessons table by
 * their status fields, sometimes moving one into the needed state through backend calls made as
 * user "1" (start_class, end_class, arrange_work, do_work), then drive the screens and read the
 * same table back to check what was stored. Gallery picks are answered with a content URI whose
 * cursor is registered on the activity's content resolver. Video durations come from
 * ShadowMediaPlayer media info registered per path or URL. tearDown resets AppDriver after every
 * test.
 */
package com.ralrolix.goodboy.ui;

import static com.ralrolix.goodboy.ui.LessonsTest.backend;
import static com.ralrolix.goodboy.ui.LessonsTest.drainStarted;
import static com.ralrolix.goodboy.ui.LessonsTest.loginStudent;
import static com.ralrolix.goodboy.ui.LessonsTest.nextStarted;
import static com.ralrolix.goodboy.ui.LessonsTest.openFromMe;
import static com.ralrolix.goodboy.ui.LessonsTest.row;
import static com.ralrolix.goodboy.ui.LessonsTest.rows;
import static com.ralrolix.goodboy.ui.LessonsTest.texts;
import static com.ralrolix.goodboy.ui.LessonsTest.waitForText;
import static com.ralrolix.goodboy.ui.LessonsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * A student's lessons, leaves and homework, and the video player.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonsClassTest {

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so whatever AppDriver keeps between
        // calls is reset before the next test starts.
        AppDriver.reset();
    }

    private static List<Map<String, String>> myLessons() {
        // Only rows of the seeded student "3" count; the tables are shared, so earlier tests may
        // have changed these rows.
        return rows("lessons", "s_user_id", "3");
    }

    /** The seeded student's upcoming lessons that the teacher has not started and no leave was asked for. */
    private static List<Map<String, String>> untouchedUpcoming() {
        List<Map<String, String>> l = myLessons();
        // Keeps rows with status "0", classstate "3" and no leave_time; a row with status "1" or
        // any leave_time is dropped. If none is left, a caller's free.get(free.size() - 1) throws,
        // as the index is -1.
        l.removeIf(x -> !"0".equals(x.get("status")) || !"3".equals(x.get("classstate")) || x.get("leave_time") != null);
        return l;
    }

    /** A lesson with homework not yet done; the teacher sets some when there is none. */
    private static Map<String, String> homeworkLesson() throws Exception {
        // The first lesson with non-empty work whose is_complete is not "1" is reused as it
        // stands.
        for (Map<String, String> l : myLessons()) {
            if (l.get("work") != null && !l.get("work").isEmpty() && !"1".equals(l.get("is_complete"))) {
                return l;
            }
        }
        List<Map<String, String>> free = untouchedUpcoming();
        // Otherwise the last untouched upcoming lesson is given homework through arrange_work as
        // user "1", then read back so the returned row carries the new work field.
        String id = free.get(free.size() - 1).get("id");
        backend("Apclass/arrange_work", "uid", "1", "log_id", id, "work", "背一首古诗");
        return rows("lessons", "id", id).get(0);
    }

    private static File video(long millis) throws Exception {
        // nanoTime makes each file name unique, so media info registered for one call's path is
        // not shared with another call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work" + System.nanoTime() + ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The media player will report millis as the file's duration, so the caller sets the
        // length the homework screen sees; the int cast is exact for the 20 to 181 second values
        // used.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) millis, 0));
        return file;
    }

    /** Picks the video in the homework screen's gallery, as the video picker answers. */
    private static void pickVideo(DoWorkActivity_ doWork, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.click(doWork, R.id.do_work_image);
        // The pick option of the picture dialog starts an ACTION_PICK for a result, which is then
        // read and answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_dialog_pick).performClick();
        AppDriver.idle();
        Intent picker = shadowOf(doWork).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri uri = Uri.parse("content://picker.test/video/77");
        // Registering the cursor on this URI makes the activity's query for the picked video get
        // this cursor.
        shadowOf(doWork.getContentResolver()).setCursor(uri, new BaseCursor() {
            // the gallery's own column order, unless the query names the columns
            private List<String> columns = List.of("_id", "title", "duration", "_data");

            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // A null projection keeps the default column order, so getString maps an index to
                // a column name through columns; with the projection {"_data"}, getString(0)
                // returns the file path.
                if (projection != null) {
                    columns = List.of(projection);
                }
            }

            @Override
            public boolean moveToFirst() {
                // The cursor always has one row to move to.
                return true;
            }

            @Override
            public String getString(int column) {
                // Answers from a fixed map keyed by column name; a column outside these four
                // returns null.
                return Map.of("_id", "77", "_data", file.getPath(), "title", file.getName(), "duration", "0").get(columns.get(column));
            }

            @Override
            public void close() {
            }
        });
        // Answers the pick with RESULT_OK and the URI, and idle lets the activity handle the
        // result before the caller continues.
        shadowOf(doWork).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.idle();
    }

    private static boolean playing(Activity player) {
        return ((PLVideoTextureView) player.findViewById(R.id.video_view)).isPlaying();
    }

    // ---------------------------------------------------------------- my lessons

    @Test
    public void anUpcomingLessonIsJoinedOnceTheTeacherHasStartedIt() throws Exception {
        // The last untouched lesson is used, and rows are found by the label "第" + order + "节课",
        // the same text the list shows.
        List<Map<String, String>> free = untouchedUpcoming();
        Map<String, String> lesson = free.get(free.size() - 1);
        MainActivity_ main = loginStudent();
        Activity course = openFromMe(main, R.id.my_course_image);
        RecyclerView upcoming = course.findViewById(R.id.course_not_recycler);
        AppDriver.waitUntil(() -> upcoming.getAdapter().getItemCount() > 0);
        String label = "第" + lesson.get("order") + "节课";

        row(upcoming, label).findViewById(R.id.course_not_start_tv).performClick();
        // Before start_class, tapping the row's join button gives this toast and starts nothing.
        waitForToast("老师还未开始上课");
        assertNull(nextStarted());

        // The backend call as user "1" starts the class, so the same tap now opens the classroom.
        backend("Apclass/start_class", "uid", "1", "log_id", lesson.get("id"));
        row(upcoming, label).findViewById(R.id.course_not_start_tv).performClick();
        AppDriver.waitUntil(() -> nextStarted() != null);
        Activity room = AppDriver.startNext();
        // The room gets role 2 for the student; the default 0 makes a missing extra fail.
        assertEquals(2, room.getIntent().getIntExtra("role", 0));
        // Joining sets App's class token to the room_token the server stored for this lesson when
        // the class started.
        assertEquals(rows("lessons", "id", lesson.get("id")).get(0).get("room_token"), App.getClassToken());
        assertTrue(texts(room).toString(), texts(room).containsAll(List.of("房间：room" + lesson.get("id"), "老师正在上课")));
        AppDriver.click(room, R.id.start_course_end_tv);
        assertTrue(room.isFinishing());
    }

    @Test
    public void aFinishedLessonIsRatedAndItsEvaluationRead() throws Exception {
        Map<String, String> lesson = null;
        for (Map<String, String> l : myLessons()) {
            // The lesson == null condition keeps the first finished lesson with no rank3, that is,
            // one not yet rated.
            if ("1".equals(l.get("status")) && l.get("rank3") == null && lesson == null) {
                lesson = l;
            }
        }
        if (lesson == null) {
            List<Map<String, String>> free = untouchedUpcoming();
            lesson = free.get(free.size() - 1);
            // When none is left, an untouched lesson is started and ended as user "1" so it shows
            // among the taken lessons.
            backend("Apclass/start_class", "uid", "1", "log_id", lesson.get("id"));
            backend("Apclass/end_class", "uid", "1", "log_id", lesson.get("id"));
        }
        String id = lesson.get("id");
        String label = "第" + lesson.get("order") + "节课";
        MainActivity_ main = loginStudent();
        Activity course = openFromMe(main, R.id.my_course_image);
        RecyclerView taken = course.findViewById(R.id.course_complete_recycler);
        AppDriver.waitUntil(() -> taken.getAdapter().getItemCount() > 0);
        assertTrue(AppDriver.visibleTexts(row(taken, label)).contains("去评价"));

        // Earlier started intents are cleared before the tap, so startNext takes the one this tap
        // launched.
        drainStarted();
        row(taken, label).performClick();
        Activity commend = AppDriver.startNext();
        waitForText(commend, "少儿口才    王老师");
        AppDriver.click(commend, R.id.commend_image1);
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_dialog_pick).performClick();
        Intent album = shadowOf(commend).getNextStartedActivityForResult().intent;
        Uri gone = Uri.parse("content://picker.test/images/78");
        // This cursor has no row and throws on getString, as when the picked picture is gone from
        // the gallery.
        shadowOf(commend.getContentResolver()).setCursor(gone, new BaseCursor() {
            // the picture is no longer in the gallery: no row
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public int getColumnIndex(String name) {
                return 0;
            }

            @Override
            public String getString(int column) {
                throw new CursorIndexOutOfBoundsException(-1, 0);
            }

            @Override
            public void close() {
            }
        });
        shadowOf(commend).receiveResult(album, Activity.RESULT_OK, new Intent().setData(gone));
        AppDriver.idle();
        // The screen stays open after a pick whose gallery row cannot be read.
        assertTrue(!commend.isFinishing());
        AppDriver.click(commend, R.id.commend_save_tv);
        // Saving with no text is refused with this toast before anything is sent.
        assertEquals("对老师说点什么吧", ShadowToast.getTextOfLatestToast());
        AppDriver.type(commend, R.id.commend_edit, "孩子学得很开心");
        AppDriver.click(commend, R.id.commend_xiaoguo_star4);
        AppDriver.click(commend, R.id.commend_save_tv);
        waitForToast("评论成功");
        assertTrue(commend.isFinishing());
        Map<String, String> stored = rows("lessons", "id", id).get(0);
        // Only the second-row fourth star was tapped, giving rank1 "4" while rank2 and rank3 were
        // stored as "5"; the order is rank1, rank2, rank3, then content.
        assertEquals(List.of("4", "5", "5", "孩子学得很开心"), List.of(stored.get("rank1"), stored.get("rank2"), stored.get("rank3"), stored.get("content")));

        RecyclerView again = openFromMe(main, R.id.my_course_image).findViewById(R.id.course_complete_recycler);
        AppDriver.waitUntil(() -> again.getAdapter().getItemCount() > 0);
        // Once rated, the row's button reads "查看评价", and tapping the row opens the evaluation
        // instead of the rating form.
        assertTrue(AppDriver.visibleTexts(row(again, label)).contains("查看评价"));
        drainStarted();
        row(again, label).performClick();
        Activity look = AppDriver.startNext();
        waitForText(look, "孩子学得很开心");
        assertTrue(texts(look).contains("少儿口才    王老师"));
    }

    @Test
    public void anEvaluationWithoutStarsShowsItsText() {
        // a backend leaves out the stars a rating has not got; the screen's own load is made to fail,
        // so that only this reply reaches it
        AppDriver.server().failNext("Apclass/get_comment");
        LookCommendActivity_ look = AppDriver.start(LookCommendActivity_.class, LookCommendActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("orderId", "2").extra("order", "2").extra("imageUrl", "").extra("teacherName", "王老师").get());
        // Waiting for the toast makes sure the screen's own request is finished before
        // successStart is called directly, so the reply below cannot be overwritten.
        waitForToast("网络问题请稍后重试");
        // The map has the text and three empty image entries but no star keys, and the text must
        // still show.
        look.successStart(Map.of("content", "孩子学得很开心", "i1", "", "i2", "", "i3", ""));
        waitForText(look, "孩子学得很开心");
    }

    @Test
    public void courseDetailShowsTheRatingTheHomeworkAndTheTeachersComment() {
        // The detail screen is opened as user "1" with role "2", the user the backend calls
        // elsewhere in this file are made as, for seeded lesson "1".
        App.setUserid("1");
        App.setRole("2");
        Activity detail = AppDriver.start(CourseDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity_.class)
                .putExtra("orderId", "1").putExtra("imageUrl", "").putExtra("teacherName", "王老师").putExtra("order", "1"));
        waitForText(detail, "老师很耐心，孩子很喜欢");
        assertTrue(texts(detail).toString(), texts(detail).containsAll(List.of("课程详情", "第1节课", "趣味英语", "学生评价",
                "用英语说出五种水果", "apple banana orange pear grape", "点评： 说得很棒")));
    }

    // ---------------------------------------------------------------- leave

    @Test
    public void leaveIsAskedForAnUpcomingLessonAndListed() throws Exception {
        List<Map<String, String>> free = untouchedUpcoming();
        Map<String, String> lesson = free.get(0);
        // Two untouched lessons are needed, so fewer than two makes free.get(1) throw; the second
        // is started by the teacher to check the refusal.
        Map<String, String> started = free.get(1);
        backend("Apclass/start_class", "uid", "1", "log_id", started.get("id"));
        MainActivity_ main = loginStudent();
        Activity leave = openFromMe(main, R.id.my_leave_image);
        assertTrue(texts(leave).contains("请假记录"));
        drainStarted();
        AppDriver.click(leave, R.id.save_tv);
        Activity take = AppDriver.startNext();

        // The form is checked in this order: reason first, then the person asking, then the
        // lesson.
        AppDriver.click(take, R.id.leave_sure_btn);
        assertEquals("请填写请假理由", ShadowToast.getTextOfLatestToast());
        AppDriver.type(take, R.id.leave_reason_edit, "孩子发烧了");
        AppDriver.click(take, R.id.leave_sure_btn);
        assertEquals("请填写请假人", ShadowToast.getTextOfLatestToast());
        AppDriver.type(take, R.id.leave_name_tv, "小明妈妈");
        AppDriver.click(take, R.id.leave_sure_btn);
        assertEquals("请选择请假的课次", ShadowToast.getTextOfLatestToast());

        // pickLesson is retried until the popup's list holds the lesson, which is only after the
        // lessons have loaded.
        AppDriver.waitUntil(() -> pickLesson(take, started.get("id")));
        assertEquals("即将上课和正在上课的课程不能请假", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil(() -> pickLesson(take, lesson.get("id")));
        assertEquals("王老师", AppDriver.text(take, R.id.leave_teacher_tv));
        AppDriver.type(take, R.id.leave_name_tv, "小明妈妈");
        AppDriver.click(take, R.id.leave_sure_btn);
        waitForToast("已提交请假申请");
        assertTrue(take.isFinishing());
        Map<String, String> stored = rows("lessons", "id", lesson.get("id")).get(0);
        // A new leave is stored with leave_status "0", listed below as pending.
        assertEquals(List.of("孩子发烧了", "小明妈妈", "0"), List.of(stored.get("leave_content"), stored.get("leave_name"), stored.get("leave_status")));

        Activity again = openFromMe(main, R.id.my_leave_image);
        waitForText(again, "请假理由：孩子发烧了");
        assertTrue(texts(again).containsAll(List.of("请假人：小明妈妈", "待处理")));
    }

    /** Opens the lesson popup and taps the lesson, once the lessons have loaded. */
    private static boolean pickLesson(Activity take, String id) {
        AppDriver.click(take, R.id.leave_time_ll);
        // The popup shown by the tap is the application's latest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.leave_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each list item is a map whose "id" is compared with the lesson id.
            if (id.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("id"))) {
                // performItemClick gets i as both position and id; no view is needed for the
                // click.
                list.performItemClick(null, i, i);
                pop.dismiss();
                AppDriver.idle();
                return true;
            }
        }
        // When the lesson is not listed yet, the popup is closed so the next poll opens a fresh
        // one.
        pop.dismiss();
        return false;
    }

    // ---------------------------------------------------------------- homework

    @Test
    public void homeworkVideoIsPickedUploadedAndPublished() throws Exception {
        Map<String, String> lesson = homeworkLesson();
        MainActivity_ main = loginStudent();
        Activity work = openFromMe(main, R.id.my_work_image);
        assertTrue(texts(work).containsAll(List.of("我的作业", "未完成作业", "已完成作业")));
        RecyclerView todo = work.findViewById(R.id.work_not_recycler);
        AppDriver.waitUntil(() -> todo.getAdapter().getItemCount() > 0);
        drainStarted();
        // The homework row is found by the text "作业：" plus the lesson's work, and its top area
        // opens the homework screen.
        row(todo, "作业：" + lesson.get("work")).findViewById(R.id.work_not_top_ll).performClick();
        DoWorkActivity_ doWork = (DoWorkActivity_) AppDriver.startNext();
        // The homework screen gets the lesson id as orderId.
        assertEquals(lesson.get("id"), doWork.getIntent().getStringExtra("orderId"));

        // Publishing is checked in order: the text first, then the video.
        AppDriver.click(doWork, R.id.do_work_btn);
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        AppDriver.type(doWork, R.id.do_work_edit, "我唱完了");
        AppDriver.click(doWork, R.id.do_work_btn);
        assertEquals("请上传作业视频", ShadowToast.getTextOfLatestToast());

        // A 60-second video is within the three-minute limit, so it is uploaded.
        pickVideo(doWork, video(60_000));
        AppDriver.click(doWork, R.id.do_work_btn);
        waitForToast("发布作业完成");
        assertTrue(doWork.isFinishing());
        Map<String, String> stored = rows("lessons", "id", lesson.get("id")).get(0);
        assertEquals(List.of("1", "我唱完了"), List.of(stored.get("is_complete"), stored.get("work_content")));
        // video_url starting with "http" shows the file was uploaded, and video_img is that URL
        // with the frame-grab query appended.
        assertTrue(stored.get("video_url"), stored.get("video_url").startsWith("http"));
        assertEquals(stored.get("video_url") + "?vframe/jpg/offset/1/w/320/h/480", stored.get("video_img"));
        // Publishing also creates exactly one fengcai post with the same video URL.
        assertEquals(1, rows("fengcai", "video_url", stored.get("video_url")).size());

        Activity again = openFromMe(main, R.id.my_work_image);
        ((TabLayout) again.findViewById(R.id.work_tablayout)).getTabAt(1).select();
        // Tab index 1, selected above, holds the completed homework list.
        RecyclerView done = again.findViewById(R.id.work_complete_recycler);
        AppDriver.waitUntil(() -> done.getAdapter().getItemCount() > 0);
        assertTrue(AppDriver.visibleTexts(row(done, "我唱完了")).contains("作业：" + lesson.get("work")));
    }

    @Test
    public void aCancelledPickAndAFailedPublishKeepTheHomeworkToRetry() throws Exception {
        Map<String, String> lesson = homeworkLesson();
        App.setUserid("3");
        App.setRole("1");
        DoWorkActivity_ doWork = AppDriver.start(DoWorkActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), DoWorkActivity_.class).putExtra("orderId", lesson.get("id")));
        AppDriver.type(doWork, R.id.do_work_edit, "再试一次");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.click(doWork, R.id.do_work_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_dialog_pick).performClick();
        Intent picker = shadowOf(doWork).getNextStartedActivityForResult().intent;
        // A cancelled pick returns no data, and the screen must stay open with its text kept.
        shadowOf(doWork).receiveResult(picker, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertTrue(!doWork.isFinishing());
        assertEquals("再试一次", AppDriver.text(doWork, R.id.do_work_edit));

        pickVideo(doWork, video(60_000));
        // Only the next do_work call fails, so the first publish fails and the retry succeeds.
        AppDriver.server().failNext("Apclass/do_work");
        AppDriver.click(doWork, R.id.do_work_btn);
        // The progress view hiding marks the failed publish as finished; settle then lets what
        // follows it run before the checks.
        AppDriver.waitUntil(() -> doWork.findViewById(R.id.progress_rl).getVisibility() != android.view.View.VISIBLE);
        AppDriver.settle();
        assertTrue(!doWork.isFinishing());
        AppDriver.click(doWork, R.id.do_work_btn);
        waitForToast("发布作业完成");
        // The retry sends the text typed before the failure.
        assertEquals("再试一次", rows("lessons", "id", lesson.get("id")).get(0).get("work_content"));
    }

    @Test
    public void homeworkWithAVideoOverThreeMinutesIsNotUploaded() throws Exception {
        Map<String, String> lesson = homeworkLesson();
        App.setUserid("3");
        App.setRole("1");
        // The number of uploads is taken first so the check after the tap can show no upload was
        // made.
        int uploads = AppDriver.server().table("uploads").size();
        DoWorkActivity_ doWork = AppDriver.start(DoWorkActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), DoWorkActivity_.class).putExtra("orderId", lesson.get("id")));
        AppDriver.type(doWork, R.id.do_work_edit, "太长了");
        pickVideo(doWork, video(181_000));
        AppDriver.click(doWork, R.id.do_work_btn);
        // 181_000 ms is over the 180_000 ms of three minutes, so the video is refused before
        // uploading.
        assertEquals("视频时长不能超过3分钟", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, AppDriver.server().table("uploads").size());
        // A row without is_complete counts as "0", not completed.
        assertEquals("0", rows("lessons", "id", lesson.get("id")).get(0).getOrDefault("is_complete", "0"));
    }

    // ---------------------------------------------------------------- video player

    @Test
    public void videosPlayFromTheHomeworkTheCourseDetailAndThePosts() throws Exception {
        Map<String, String> lesson = homeworkLesson();
        String url = "http://media.example/work" + System.nanoTime() + ".mp4";
        // The server's video URL gets a 30-second duration so the player can open it; nanoTime
        // keeps the URL unique.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // The homework is marked done through the backend as user "3", so the detail screen and
        // the posts show it.
        backend("Apclass/do_work", "user_id", "3", "log_id", lesson.get("id"), "content", "视频作业", "video_url", url, "video_img", url);
        App.setUserid("3");
        App.setRole("1");

        DoWorkActivity_ doWork = AppDriver.start(DoWorkActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), DoWorkActivity_.class).putExtra("orderId", lesson.get("id")));
        File file = video(20_000);
        // A newly picked local video makes tapping the homework image open the player with that
        // file's path.
        pickVideo(doWork, file);
        drainStarted();
        AppDriver.click(doWork, R.id.do_work_image);
        Activity player = AppDriver.startNext();
        assertEquals(file.getPath(), player.getIntent().getStringExtra("videoPath"));
        assertTrue(playing(player));

        Activity detail = AppDriver.start(CourseDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity_.class)
                .putExtra("orderId", lesson.get("id")).putExtra("imageUrl", "").putExtra("teacherName", "王老师").putExtra("order", lesson.get("order")));
        waitForText(detail, "视频作业");
        drainStarted();
        // The detail screen's homework image opens the player with the server's video URL.
        AppDriver.click(detail, R.id.course_detail_work_image);
        player = AppDriver.startNext();
        assertEquals(url, player.getIntent().getStringExtra("videoPath"));
        assertTrue(playing(player));

        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(main, R.id.main_fengcai_rb);
        waitForText(main, "视频作业");
        drainStarted();
        // The post row with the homework's text, in the fengcai tab's list, opens the post detail.
        row(main.findViewById(R.id.tuijian_listview), "视频作业").findViewById(R.id.study_circle_Rl).performClick();
        Activity post = AppDriver.startNext();
        waitForText(post, "视频作业");
        drainStarted();
        AppDriver.click(post, R.id.fengcai_detail_play_image);
        player = AppDriver.startNext();
        assertEquals(url, player.getIntent().getStringExtra("videoPath"));
        assertTrue(playing(player));
    }

    @Test
    public void aVideoThePlayerCannotOpenClosesTheScreenWithAMessage() {
        Activity player = AppDriver.start(PLVideoTextureActivity.class, new Intent(RuntimeEnvironment.getApplication(), PLVideoTextureActivity.class)
                .putExtra("videoPath", "http://media.example/missing.mp4"));
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
