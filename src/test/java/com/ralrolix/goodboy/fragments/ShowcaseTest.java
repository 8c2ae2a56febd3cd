/*
 * Tests the showcase feed and its screens: listing and filtering posts, paging, publishing picture
 * and video posts, a post's detail with likes and comments, deletion, a user's own posts and the
 * picture viewer. Posts are seeded through the app's own FengcaiGet requests and checked
 * afterwards in the server's fengcai table, matched by text that unique makes distinct. Lists are
 * read by scrolling a RecyclerView row by row until the wanted text is bound. Picking a video
 * works by registering a VideoStore content provider under the media authority and giving
 * ShadowMediaPlayer the file's duration, so the screen can resolve the picked URI and time the
 * video. AppDriver.reset runs after each test.
 */
package com.ralrolix.goodboy.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.AppDriver;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.ui.AddressActivity;
import com.ralrolix.goodboy.ui.ChoosePhotoActivity_;
import com.ralrolix.goodboy.ui.FengcaiPublishActivity_;
import com.ralrolix.goodboy.ui.FengcaiVideoActivity_;
import com.ralrolix.goodboy.ui.LoginMainActivity_;
import com.ralrolix.goodboy.ui.MainActivity_;
import com.ralrolix.goodboy.view.PublishVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The showcase (风采): feed, publishing pictures and videos, a post's detail, my posts and the
 * picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {

    @After
    public void tearDown() {
        // Runs after each test; myPostsListOnlyMineAndDeleteOne also calls it between its guest
        // and logged-in halves.
        AppDriver.reset();
    }

    /** Publishes a post as the given user through the app's own request, and returns its id. */
    private static String publish(String uid, String type, String content, String i1, String videoUrl) {
        AppDriver.server();
        // A one-element array lets the anonymous callback store an answer that the waitUntil
        // lambda can read; failures get a "fail " prefix so that the assertEquals below prints the
        // server's message.
        final String[] answer = {null};
        PublishVideoView view = new PublishVideoView() {
            @Override
            public void successPublishVideo(String msg) {
                answer[0] = msg;
            }

            @Override
            public void failPublishVideo(String msg) {
                answer[0] = "fail " + msg;
            }
        };
        // Type "3" goes through the video request, with a thumbnail URL built by appending the
        // frame suffix to the video URL; any other type goes through the picture request with i1
        // as the first picture and every further picture slot empty.
        if (type.equals("3")) {
            new FengcaiGet().publishFengcaiVideo(uid, content, videoUrl, videoUrl + "?vframe/jpg/offset/1", "3", "", view);
        } else {
            new FengcaiGet().publishFengcaiImage(uid, content, type, i1, "", "", "", "", "", "", "", "", "", view);
        }
        AppDriver.waitUntil(() -> answer[0] != null);
        assertEquals("发布成功", answer[0]);
        // The id is found by looking up the stored row by its text, which is why callers pass text
        // made by unique.
        return post(content).get("id");
    }

    /** The stored post with this text, or null. */
    private static Map<String, String> post(String content) {
        // Returns the first row whose content matches, or null, which lets tests wait for a
        // deleted post to disappear.
        for (Map<String, String> row : AppDriver.server().table("fengcai")) {
            if (content.equals(row.get("content"))) {
                return row;
            }
        }
        return null;
    }

    private static String unique(String text) {
        // Appending System.nanoTime keeps each post's text distinct from any other post in the
        // same server data.
        return text + System.nanoTime();
    }

    /** Starts the app logged in (or as a guest for null) and opens the 风采 tab. */
    private static MainActivity_ openFeed(String uid, String role) {
        // A null uid leaves App's user and role untouched, so the feed is seen as a guest.
        if (uid != null) {
            App.setUserid(uid);
            App.setRole(role);
        }
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(main, R.id.main_fengcai_rb);
        return main;
    }

    /** The list row showing this text, scrolled into view, once the stand-in's answer has been shown. */
    private static View row(Activity activity, int listId, String content) {
        // Each attempt scrolls position by position and idles so the RecyclerView binds that row,
        // then checks the texts of every attached child; waitUntil repeats the whole scan until a
        // row matches, because the data arrives asynchronously.
        RecyclerView list = activity.findViewById(listId);
        View[] found = {null};
        try {
            AppDriver.waitUntil(() -> {
                // The scan stops at the first position that brings a matching row into view.
                for (int p = 0; p < list.getAdapter().getItemCount() && found[0] == null; p++) {
                    list.scrollToPosition(p);
                    AppDriver.idle();
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (AppDriver.visibleTexts(list.getChildAt(i)).contains(content)) {
                            found[0] = list.getChildAt(i);
                        }
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // If waitUntil gives up with an AssertionError, it is rethrown with the texts on
            // screen and the adapter's row count to show what was there instead.
            throw new AssertionError("no row " + content + " in " + shownTexts(activity, listId)
                    + " of " + list.getAdapter().getItemCount());
        }
        return found[0];
    }

    /**
     * Only attached children are read, so a text missing from the result may simply be scrolled
     * off screen.
     */
    private static List<String> shownTexts(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(AppDriver.visibleTexts(list.getChildAt(i)));
        }
        return texts;
    }

    private static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static String nextScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null instead of failing when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The bytes include the name and a timestamp, so each picture's content differs and
        // assertArrayEquals can tell which upload holds which picture.
        Files.write(file.toPath(), ("picture " + name + System.nanoTime()).getBytes("UTF-8"));
        return file;
    }

    private static byte[] served(String url) throws Exception {
        // Downloads the URL synchronously with a new OkHttp client, asserts HTTP 200 and returns
        // the body; try-with-resources closes the response.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    /** Opens an entry of the publish menu from the feed and starts the screen it asks for. */
    private static Activity openFromMenu(MainActivity_ main, int item) {
        AppDriver.click(main, R.id.fengcai_publish_image);
        // The publish button opens a popup menu; its item is clicked in the latest popup, and the
        // screen it requests is then started.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return AppDriver.startNext();
    }

    /** A video file that the device's player knows to last this long. */
    private static File video(File file, int millis) throws Exception {
        // Creates the parent directory first, since the recording test writes into external
        // storage, then writes unique bytes and registers the duration with ShadowMediaPlayer
        // under this file's path so a MediaPlayer opened on it reports that length.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("video " + System.nanoTime()).getBytes("UTF-8"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /** The device's video gallery: any query answers the one video in it, in the columns asked for or else its own. */
    public static class VideoStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; pickVideo sets the path before
         * registering it, and every query returns that path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection gets the provider's own four columns.
            String[] columns = projection != null ? projection : new String[]{"_id", "_size", "mime_type", "_data"};
            // The single row has _id 77, which matches the id at the end of the URI that pickVideo
            // hands back.
            Map<String, Object> video = Map.of("_id", 77, "_data", path, "mime_type", "video/mp4", "_size", 100);
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A requested column that is not in the map gets null, since Map.get returns null
                // for unknown keys.
                row[i] = video.get(columns[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- feed

    @Test
    public void guestSeesTheFeedButMustLogInToPublish() {
        String content = unique("王老师的风采");
        // User 1 publishes a type "1" post before the guest opens the feed.
        publish("1", "1", content, "", "");

        MainActivity_ main = openFeed(null, null);
        View row = row(main, R.id.tuijian_listview, content);
        assertTrue(AppDriver.visibleTexts(row).contains("王老师"));
        // A guest sees another user's post without a delete button.
        assertEquals(View.GONE, row.findViewById(R.id.fengcai_del_image).getVisibility());

        AppDriver.click(main, R.id.fengcai_publish_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先登录?", dialogMessage(dialog));
        confirm(dialog);
        assertEquals(LoginMainActivity_.class.getName(), nextScreen());
    }

    @Test
    public void feedFiltersByTypeTabAndOffersDeleteAndShareOnRows() {
        String mine = unique("小明的文字");
        // User 3 publishes a type "1" post and user 1 a type "3" video post, one for each filter
        // tab used below.
        publish("3", "1", mine, "", "");
        String video = unique("王老师的视频");
        publish("1", "3", video, "", "http://media.example/v.mp4");

        MainActivity_ main = openFeed("3", "1");
        View row = row(main, R.id.tuijian_listview, mine);
        row(main, R.id.tuijian_listview, video);
        AppDriver.settle();

        // The video tab must drop the type "1" post while keeping the video, and the word tab must
        // do the reverse; each wait checks the absence only among rows on screen.
        AppDriver.click(main, R.id.fengcai_choose_video_tv);
        AppDriver.waitUntil(() -> !shownTexts(main, R.id.tuijian_listview).contains(mine));
        row(main, R.id.tuijian_listview, video);
        AppDriver.settle();
        AppDriver.click(main, R.id.fengcai_choose_word_tv);
        AppDriver.waitUntil(() -> !shownTexts(main, R.id.tuijian_listview).contains(video));
        row = row(main, R.id.tuijian_listview, mine);

        // A row's more button opens a dialog titled 分享.
        row.findViewById(R.id.study_more_image).performClick();
        AppDriver.idle();
        assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The delete button shows on user 3's own post; confirming deletes it, toasts and removes
        // the stored row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fengcai_del_image).getVisibility());
        row.findViewById(R.id.fengcai_del_image).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否删除风采?", dialogMessage(dialog));
        confirm(dialog);
        assertEquals("已删除请刷新", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil(() -> post(mine) == null);
    }

    @Test
    public void scrollingToTheEndOfTheFeedAppendsTheNextPageAlsoAfterItFailedOnce() {
        // The oldest post is published before 20 newer ones, so it is expected to lie beyond the
        // first page of 20 rows.
        String oldest = unique("第一页之外");
        publish("2", "1", oldest, "", "");
        for (int i = 0; i < 20; i++) {
            publish("2", "1", unique("李老师第" + i + "条"), "", "");
        }
        MainActivity_ main = openFeed("3", "1");
        RecyclerView list = main.findViewById(R.id.tuijian_listview);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertFalse(shownTexts(main, R.id.tuijian_listview).contains(oldest));

        // The next-page request fails once, and the helper expects the next scroll to load it,
        // after which row finds the oldest post.
        AppDriver.failedNextPageLoadsOnTheNextScroll(list, "Fengcai/get_fengcai_list");
        row(main, R.id.tuijian_listview, oldest);
    }

    // ---- picture post

    @Test
    public void picturePostIsUploadedPlacedAndPublishedToTheFeed() throws Exception {
        MainActivity_ main = openFeed("3", "1");
        AppDriver.click(main, R.id.fengcai_publish_image);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.more_window_photo).performClick();
        Activity publish = AppDriver.startNext();

        // Publishing with nothing entered only shows a toast.
        AppDriver.click(publish, R.id.circle_publish_image);
        assertEquals("你要展示什么呢？", ShadowToast.getTextOfLatestToast());

        AppDriver.click(publish, R.id.teacher_zone_image1);
        // The picture dialog's pick option starts the image selector for a result, allowing up to
        // 9 pictures.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_dialog_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", pick.intent.getComponent().getClassName());
        assertEquals(9, pick.intent.getIntExtra("max_select_count", 0));
        File a = picture("a.jpg");
        File b = picture("b.jpg");
        ArrayList<String> chosen = new ArrayList<>(List.of(a.getPath(), b.getPath()));
        // The selector's answer comes as the select_result list with two paths; the wait ends once
        // uploading is over and the third slot shows, with the first two slots filled.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        AppDriver.waitUntil(() -> publish.findViewById(R.id.progress_rl).getVisibility() == View.GONE
                && publish.findViewById(R.id.teacher_zone_image3).getVisibility() == View.VISIBLE);

        // Location permission is granted before tapping the address row, which then starts the
        // place picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver.click(publish, R.id.fengcai_address_ll);
        ShadowActivity.IntentForResult place = shadowOf(publish).getNextStartedActivityForResult();
        // The place picker is run as a real activity from the recorded intent, and its result is
        // handed back to the publish screen by hand.
        Activity address = AppDriver.start(AddressActivity.class, place.intent);
        AppDriver.click(address, R.id.address_sure_tv);
        assertTrue(address.isFinishing());
        shadowOf(publish).receiveResult(place.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("北京市东城区东长安街", AppDriver.text(publish, R.id.fengcai_address_tv));

        String content = unique("两张图");
        AppDriver.type(publish, R.id.fengcai_desc, content);
        AppDriver.click(publish, R.id.circle_publish_image);
        AppDriver.waitUntil(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The stored row is checked for owner 3, type "2", the chosen address, both uploaded
        // pictures served with the same bytes as the local files, and an empty third slot.
        Map<String, String> stored = post(content);
        assertEquals("3", stored.get("user_id"));
        assertEquals("2", stored.get("type"));
        assertEquals("北京市东城区东长安街", stored.get("address"));
        assertArrayEquals(Files.readAllBytes(a.toPath()), served(stored.get("i1")));
        assertArrayEquals(Files.readAllBytes(b.toPath()), served(stored.get("i2")));
        assertEquals("", stored.get("i3"));
        row(main, R.id.tuijian_listview, content);
    }

    @Test
    public void aPictureThatFailsToUploadIsNotPublished() throws Exception {
        App.setUserid("3");
        App.setRole("1");
        // Runs the same failing-upload check on the publish screen and on the photo chooser
        // screen.
        for (Class<? extends Activity> screen : List.of(FengcaiPublishActivity_.class, ChoosePhotoActivity_.class)) {
            Activity publish = AppDriver.start(screen);
            AppDriver.settle(); // the upload token has come
            AppDriver.click(publish, R.id.teacher_zone_image1);
            ShadowDialog.getLatestDialog().findViewById(R.id.picture_dialog_pick).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
            File gone = picture("gone.jpg");
            assertTrue(gone.delete()); // removed from the device after it was picked
            ArrayList<String> chosen = new ArrayList<>(List.of(picture("kept.jpg").getPath(), gone.getPath()));
            shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
            // The second slot showing means only one picture was placed, and the missing file is
            // reported with a toast.
            AppDriver.waitUntil(() -> publish.findViewById(R.id.progress_rl).getVisibility() == View.GONE
                    && publish.findViewById(R.id.teacher_zone_image2).getVisibility() == View.VISIBLE);
            assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());

            String content = unique("一张没传上");
            AppDriver.type(publish, R.id.fengcai_desc, content);
            AppDriver.click(publish, R.id.circle_publish_image);
            AppDriver.waitUntil(publish::isFinishing);
            // The post still publishes with the kept picture in i1 and an empty i2.
            assertTrue(served(post(content).get("i1")).length > 0);
            assertEquals("", post(content).get("i2"));
        }
    }

    // ---- video post

    /** Opens the video entry of the publish menu and answers its gallery with a video of this length. */
    private static Activity pickVideo(MainActivity_ main, File movie, int millis) throws Exception {
        Activity video = openFromMenu(main, R.id.more_window_video);
        ShadowActivity.IntentForResult pick = shadowOf(video).getNextStartedActivityForResult();
        // The video screen asks the gallery with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        VideoStore.path = video(movie, millis).getPath();
        Robolectric.setupContentProvider(VideoStore.class, "media");
        shadowOf(video).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/77")));
        return video;
    }

    @Test
    public void pickedVideoIsUploadedAndPublishedToTheFeed() throws Exception {
        MainActivity_ main = openFeed("3", "1");
        File movie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.mp4");
        // 95000 ms is 95 seconds, under the three-minute limit the recording test checks.
        Activity video = pickVideo(main, movie, 95000);

        String content = unique("我的视频");
        AppDriver.type(video, R.id.fengcai_desc_edit, content);
        AppDriver.click(video, R.id.circle_publish_image);
        AppDriver.waitUntil(video::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        Map<String, String> stored = post(content);
        assertEquals("3", stored.get("type"));
        assertArrayEquals(Files.readAllBytes(movie.toPath()), served(stored.get("video_url")));
        // The thumbnail is the uploaded video's URL with the frame suffix appended, the same rule
        // publish uses.
        assertEquals(stored.get("video_url") + "?vframe/jpg/offset/1", stored.get("video_img"));
        View row = row(main, R.id.tuijian_listview, content);
        // Video posts show the play icon in their feed row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fengcai_play).getVisibility());
    }

    @Test
    public void leavingThePlacePickerKeepsTheChosenVideo() throws Exception {
        MainActivity_ main = openFeed("3", "1");
        Activity video = pickVideo(main, new File(RuntimeEnvironment.getApplication().getCacheDir(), "keep.mp4"), 5000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver.click(video, R.id.fengcai_address_ll);
        ShadowActivity.IntentForResult place = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), place.intent.getComponent().getClassName());
        // A cancelled place picker returns no data, and the video screen must stay open with the
        // video still chosen.
        shadowOf(video).receiveResult(place.intent, Activity.RESULT_CANCELED, null);
        assertFalse(video.isFinishing());

        String content = unique("没选位置的视频");
        AppDriver.type(video, R.id.fengcai_desc_edit, content);
        AppDriver.click(video, R.id.circle_publish_image);
        AppDriver.waitUntil(video::isFinishing);
        // Without a place chosen the post is stored with an empty address.
        assertEquals("", post(content).get("address"));
    }

    @Test
    public void publishingBeforeAVideoIsChosenSaysTheFileIsMissing() {
        App.setUserid("3");
        App.setRole("1");
        Activity video = AppDriver.start(FengcaiVideoActivity_.class);
        AppDriver.type(video, R.id.fengcai_desc_edit, "还没选视频");
        AppDriver.click(video, R.id.circle_publish_image);
        // Publishing before any video is chosen toasts that the file is missing, hides the
        // progress view and keeps the screen open.
        AppDriver.waitUntil(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, video.findViewById(R.id.progress_rl).getVisibility());
        assertFalse(video.isFinishing());
    }

    @Test
    public void recordedVideoLongerThanThreeMinutesIsNotUploaded() throws Exception {
        MainActivity_ main = openFeed("3", "1");
        Activity video = openFromMenu(main, R.id.more_window_record);
        ShadowActivity.IntentForResult record = shadowOf(video).getNextStartedActivityForResult();
        // The record entry starts a video capture for a result with an EXTRA_OUTPUT URI, and the
        // file is created in external storage under that URI's last path segment.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        Uri output = record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 181000 ms is 181 seconds, one over the three-minute limit of 180 seconds; the toast
        // below starts with that second count.
        video(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 181000);
        // The uploads table size is taken before the result so that an unchanged size later proves
        // nothing was uploaded.
        int uploads = AppDriver.server().table("uploads").size();

        shadowOf(video).receiveResult(record.intent, Activity.RESULT_OK, new Intent());
        assertEquals("181视频时长", ShadowToast.getTextOfLatestToast());
        AppDriver.click(video, R.id.circle_publish_image);
        assertEquals("视频时长不能超过3分钟", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, video.findViewById(R.id.progress_rl).getVisibility());
        assertEquals(uploads, AppDriver.server().table("uploads").size());
    }

    // ---- detail

    @Test
    public void likeAndCommentShowInTheDetailAndTheRow() {
        String content = unique("两张图的风采");
        // A type "2" post with one picture URL, which the detail shows as a single picture.
        String id = publish("3", "2", content, "http://media.example/p1.jpg", "");
        MainActivity_ main = openFeed("3", "1");
        row(main, R.id.tuijian_listview, content).findViewById(R.id.study_circle_Rl).performClick();
        Activity detail = AppDriver.startNext();
        AppDriver.waitUntil(() -> AppDriver.visibleTexts(detail.getWindow().getDecorView()).contains(content));
        // On one's own post the top-right button is labelled 删除.
        assertEquals("删除", AppDriver.text(detail, R.id.save_tv));
        // The single picture opens the viewer with a one-element picture list.
        AppDriver.click(detail, R.id.fengcai_onepic_image);
        Intent pictures = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(List.of("http://media.example/p1.jpg"), pictures.getStringArrayListExtra("picture"));

        // Liking toggles: the first tap stores exactly one upvote row for this post, the second
        // clears it and the third restores the one-person text.
        AppDriver.click(detail, R.id.fengcai_like_image);
        AppDriver.waitUntil(() -> AppDriver.text(detail, R.id.fengcai_detail_zan_tv).trim().equals("小明、等1人觉得很赞"));
        assertEquals(1, AppDriver.server().table("upvotes").stream().filter(u -> id.equals(u.get("fengcai_id"))).count());
        AppDriver.click(detail, R.id.fengcai_like_image);
        AppDriver.waitUntil(() -> AppDriver.text(detail, R.id.fengcai_detail_zan_tv).trim().equals("还没人点赞"));
        AppDriver.click(detail, R.id.fengcai_like_image);
        AppDriver.waitUntil(() -> AppDriver.text(detail, R.id.fengcai_detail_zan_tv).trim().equals("小明、等1人觉得很赞"));

        // Sending an empty comment only toasts; after typing, the comment appears in the detail
        // list.
        AppDriver.click(detail, R.id.fengcai_detail_send);
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        AppDriver.type(detail, R.id.fengcai_detail_edit, "真棒");
        AppDriver.click(detail, R.id.fengcai_detail_send);
        AppDriver.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        row(detail, R.id.fengcai_detail_recycler, "真棒");


        // Tapping the feed's all tab reloads it, after which the post's row shows one comment and
        // one like.
        AppDriver.click(main, R.id.fengcai_choose_all_tv);
        AppDriver.waitUntil(() -> "1".equals(((TextView) row(main, R.id.tuijian_listview, content).findViewById(R.id.study_commend_number_tv)).getText().toString()));
        assertEquals("1", ((TextView) row(main, R.id.tuijian_listview, content).findViewById(R.id.study_like_tv)).getText().toString());
    }

    @Test
    public void myPostIsDeletedFromItsDetailAndAnothersVideoPlaysAndShares() {
        String mine = unique("要删除的");
        String id = publish("3", "1", mine, "", "");
        String theirs = unique("王老师的视频");
        String theirId = publish("1", "3", theirs, "", "http://media.example/t.mp4");
        App.setUserid("3");
        App.setRole("1");

        // On another user's video the top-right button is labelled 分享, the play button passes the
        // video URL as videoPath and the share button opens a dialog titled 分享.
        Activity other = AppDriver.start(com.ralrolix.goodboy.ui.FengcaiDetailActivity_.class,
                new Intent().putExtra("fengcaiId", theirId));
        AppDriver.waitUntil(() -> AppDriver.visibleTexts(other.getWindow().getDecorView()).contains(theirs));
        assertEquals("分享", AppDriver.text(other, R.id.save_tv));
        AppDriver.click(other, R.id.fengcai_detail_play_image);
        assertEquals("http://media.example/t.mp4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("videoPath"));
        AppDriver.click(other, R.id.save_tv);
        assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Activity detail = AppDriver.start(com.ralrolix.goodboy.ui.FengcaiDetailActivity_.class,
                new Intent().putExtra("fengcaiId", id));
        AppDriver.waitUntil(() -> "删除".equals(AppDriver.text(detail, R.id.save_tv)));
        // On one's own post that button deletes without a confirm dialog, finishes the screen and
        // removes the stored row.
        AppDriver.click(detail, R.id.save_tv);
        AppDriver.waitUntil(detail::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertNull(post(mine));

        AppDriver.start(com.ralrolix.goodboy.ui.FengcaiDetailActivity_.class, new Intent().putExtra("fengcaiId", id));
        // Reopening the deleted id must show a toast; showedToast checks every toast shown, not
        // only the latest.
        AppDriver.waitUntil(() -> ShadowToast.showedToast("该动态已删除"));
    }

    // ---- my posts

    @Test
    public void myPostsListOnlyMineAndDeleteOne() {
        String mine = unique("我的一条");
        publish("3", "1", mine, "", "");
        String theirs = unique("别人的一条");
        publish("1", "1", theirs, "", "");

        // As a guest, the my-posts row toasts and opens the login screen, then reset clears that
        // state before logging in as user 3.
        MainActivity_ guest = AppDriver.start(MainActivity_.class);
        AppDriver.click(guest, R.id.main_my_rb);
        AppDriver.click(guest, R.id.my_fencai_ll);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginMainActivity_.class.getName(), nextScreen());
        AppDriver.reset();

        App.setUserid("3");
        App.setRole("1");
        MainActivity_ main = AppDriver.start(MainActivity_.class);
        AppDriver.click(main, R.id.main_my_rb);
        AppDriver.click(main, R.id.my_fencai_ll);
        // Starts the my-posts screen from the intent the row click recorded, so it carries
        // whatever extras the app put there.
        Activity my = AppDriver.start(com.ralrolix.goodboy.ui.MyFengcaiActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View row = row(my, R.id.look_persion_recycler, mine);
        // The list shows the user's own post but not the other user's; as with every shownTexts
        // check, only rows on screen count.
        assertFalse(shownTexts(my, R.id.look_persion_recycler).contains(theirs));

        row.findViewById(R.id.fengcai_del_image).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否删除风采?", dialogMessage(dialog));
        confirm(dialog);
        assertEquals("已删除请刷新", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil(() -> post(mine) == null);
    }

    // ---- picture viewer

    @Test
    public void pictureViewerSwipesAndSavesThePicture() {
        ArrayList<String> pictures = new ArrayList<>(List.of("http://media.example/a.jpg", "http://media.example/b.jpg"));
        // Two pictures with flag 1; the pager is expected to open at item 1 and move to item 0 on
        // a left arrow scroll.
        Activity look = AppDriver.start(com.ralrolix.goodboy.ui.LookPicActivity_.class,
                new Intent().putExtra("flag", 1).putStringArrayListExtra("picture", pictures));
        ViewPager pager = look.findViewById(R.id.pic_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.arrowScroll(View.FOCUS_LEFT);
        AppDriver.idle();
        assertEquals(0, pager.getCurrentItem());

        View picture = pager.getChildAt(0).findViewById(R.id.iv1);
        // A touch held down for two seconds with no ACTION_UP counts as a long press and brings up
        // the save popup.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.save_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dskqxt/pic");
        // Saving writes exactly one file into dskqxt/pic under the files directory.
        assertEquals(1, saved.list().length);
    }
}
