/*
 * Fills the home screen from two requests that initData starts: getMainStudent answers in
 * successStudentMain or failStudentMain, and getProductList answers in successServiceList or
 * failServiceList. successStudentMain spreads one reply map over the banner, three teacher slots,
 * the story, two article slots and the live-lesson cards, and hides any slot that has no data.
 * Pull-to-refresh simply reruns initData. A "message" event from EventBus shows the unread mark on
 * the chat icon. The registration made in before is undone in onDestroy.
 */
package com.ralrolix.goodboy.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.StudyAdapter;
import com.ralrolix.goodboy.card.CardItem;
import com.ralrolix.goodboy.card.CardPagerAdapter;
import com.ralrolix.goodboy.network.HelpGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.ArticleActivity_;
import com.ralrolix.goodboy.ui.HelpActivity_;
import com.ralrolix.goodboy.ui.LiveListActivity_;
import com.ralrolix.goodboy.ui.LoginMainActivity_;
import com.ralrolix.goodboy.ui.ParentActivity_;
import com.ralrolix.goodboy.ui.PlayCourseActivity_;
import com.ralrolix.goodboy.ui.PlayStoryActivity;
import com.ralrolix.goodboy.ui.StoryListActivity_;
import com.ralrolix.goodboy.ui.StudentTestActivity_;
import com.ralrolix.goodboy.ui.TeacherDetailActivity_;
import com.ralrolix.goodboy.ui.TeacherListActivity_;
import com.ralrolix.goodboy.view.ServiceView;
import com.ralrolix.goodboy.view.StudentMainView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home tab of a guest or a student: banner, three recommended teachers, the latest story, two
 * parents' articles, the live lessons as cards, the good works and the entry to the test. Its views are
 * bound by MainFragment_.
 */
public class MainFragment extends MyBaseFragment implements StudentMainView, ServiceView {
    ConvenientBanner mainBanner;
    ViewPager liveViewpager;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout yueRl1;
    RelativeLayout yueRl2;
    RelativeLayout yueRl3;
    LinearLayout storyLl;
    LinearLayout parentLl;
    LinearLayout liveLl;
    TextView oldStoryTv;
    SimpleDraweeView storyImage;
    TextView storyContentTv;
    TextView storyTitleTv;
    ImageView yueStarImage1;
    TextView yueNameTv1;
    TextView yueDescTv1;
    SimpleDraweeView yueHeadImage1;
    SimpleDraweeView yueHeadImage2;
    TextView yueNameTv2;
    ImageView yueStarImage2;
    TextView yueDescTv2;
    SimpleDraweeView yueHeadImage3;
    TextView yueNameTv3;
    ImageView yueStarImage3;
    TextView yueDescTv3;
    SimpleDraweeView parentImage2;
    TextView parentTitleTv2;
    TextView parentContentTv2;
    SimpleDraweeView parentImage1;
    TextView parentTitleTv1;
    TextView parentContentTv1;
    LinearLayout parentLl1;
    LinearLayout parentLl2;
    LinearLayout classLl;
    TextView unreadAddressLable;
    LinearLayout yueLl;
    ImageView testImage;
    ImageView mainChatImage;
    RecyclerView goodRecyclerView;

    /**
     * Replaced by the reply's banner list in successStudentMain. The banner click listener reads
     * it by page position, so it must stay in step with the pictures handed to showBanner.
     */
    private List<Map<String, Object>> banners = new ArrayList<>();
    /**
     * The same list instance the adapter holds. successServiceList clears and refills it in place
     * and never reassigns it, so the adapter keeps seeing the current items.
     */
    private List<Map<String, Object>> goodWorks = new ArrayList<>();
    private StudyAdapter goodAdapter;

    @Override
    public void before() {
        super.before();
        // Lets getMessage receive "message" events until onDestroy unregisters this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        // successServiceList calls notifyDataSetChanged on this adapter, so the adapter must exist
        // before the service reply comes back.
        goodAdapter = new StudyAdapter(goodWorks, getActivity());
        goodRecyclerView.setAdapter(goodAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats both requests. The spinner is stopped only in successStudentMain or
                // failStudentMain; the service reply does not stop it.
                initData();
            }
        });
        mainBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The page position indexes banners directly, which works because showBanner
                // builds its pictures from that same list, in the same order.
                Map<String, Object> ad = banners.get(position);
                // String concatenation turns a missing ad_link into the text "null", which is not
                // empty. So only an ad_link that is an empty string keeps the article from
                // opening.
                if (!TextUtils.isEmpty("" + ad.get("ad_link"))) {
                    startActivity(ArticleActivity_.intent(getActivity()).extra("articleId", "" + ad.get("article_id"))
                            .extra("content", "" + ad.get("ad_name")).extra("web_url", "" + ad.get("ad_link")).get());
                }
            }
        });
    }

    @Override
    public void initData() {
        // Each request reports to its own callbacks, so either part of the screen can update
        // without waiting for the other.
        new StudentGet().getMainStudent(App.getUserid(), this);
        new HelpGet().getProductList(this);
    }

    @Override
    public void initClick() {
        // Each intent is built once, here, when the clicks are wired, and is handed to open
        // together with its view. classLl and liveLl both lead to the live list.
        open(yueLl, TeacherListActivity_.intent(getActivity()).get(), false);
        open(storyLl, StoryListActivity_.intent(getActivity()).get(), false);
        open(oldStoryTv, StoryListActivity_.intent(getActivity()).get(), false);
        open(parentLl, ParentActivity_.intent(getActivity()).get(), false);
        open(liveLl, LiveListActivity_.intent(getActivity()).get(), false);
        open(classLl, LiveListActivity_.intent(getActivity()).get(), false);
        open(testImage, StudentTestActivity_.intent(getActivity()).get(), false);
        open(mainChatImage, HelpActivity_.intent(getActivity()).get(), false, unreadAddressLable);
    }

    @Subscriber(tag = "message")
    public void getMessage(String msg) {
        // msg is ignored; a "message" event of any content only makes the unread mark visible.
        unreadAddressLable.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void successStudentMain(Map<String, Object> map) {
        // Returns before touching any view when the layout is not bound. Past this check, map must
        // not be null.
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // When the banner key is missing, the previous banners and banner pages are kept.
        if (map.get("banner") != null) {
            banners = (List<Map<String, Object>>) map.get("banner");
            showBanner(mainBanner, banners);
        }
        List<Map<String, Object>> teachers = (List<Map<String, Object>>) map.get("teachers");
        RelativeLayout[] rls = {yueRl1, yueRl2, yueRl3};
        SimpleDraweeView[] heads = {yueHeadImage1, yueHeadImage2, yueHeadImage3};
        TextView[] names = {yueNameTv1, yueNameTv2, yueNameTv3};
        TextView[] descs = {yueDescTv1, yueDescTv2, yueDescTv3};
        ImageView[] stars = {yueStarImage1, yueStarImage2, yueStarImage3};
        // Slots are filled in list order. For example, with 2 teachers, slots 1 and 2 are shown
        // and slot 3 is hidden; a null list hides all three slots.
        for (int i = 0; i < rls.length; i++) {
            if (teachers == null || i >= teachers.size()) {
                rls[i].setVisibility(View.GONE);
                continue;
            }
            final Map<String, Object> teacher = teachers.get(i);
            rls[i].setVisibility(View.VISIBLE);
            heads[i].setImageURI(Uri.parse("" + teacher.get("head_pic")));
            names[i].setText("" + teacher.get("name"));
            descs[i].setText("" + teacher.get("speciality"));
            // For example, star "3.6" gives the four-star picture; see starImage.
            stars[i].setImageResource(starImage("" + teacher.get("star")));
            // Each listener captures its own final teacher map, so the slot at index i opens the
            // user_id of teacher i.
            rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(TeacherDetailActivity_.intent(getActivity()).extra("teacherId", "" + teacher.get("user_id")).get());
                }
            });
        }
        final Map<String, Object> story = (Map<String, Object>) map.get("story");
        // A story without story_id leaves the previous story text, picture and click listener as
        // they were.
        if (story != null && story.get("story_id") != null) {
            storyImage.setImageURI(Uri.parse("" + story.get("index_img")));
            storyTitleTv.setText("" + story.get("title"));
            storyContentTv.setText("" + story.get("content"));
            storyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_ok is read as a number. A value equal to 1, such as "1" or "1.0", opens
                    // the player; any other number shows the not-bought toast.
                    if (Double.parseDouble("" + story.get("is_ok")) == 1) {
                        startActivity(new Intent(getActivity(), PlayStoryActivity.class).putExtra("storyId", "" + story.get("story_id"))
                                .putExtra("imageurl", "" + story.get("index_img")).putExtra("audiourl", "" + story.get("audio_url")));
                    } else {
                        Toast.makeText(getActivity(), "未购买不支持试听", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        List<Map<String, Object>> articles = (List<Map<String, Object>>) map.get("articles");
        LinearLayout[] lls = {parentLl1, parentLl2};
        SimpleDraweeView[] images = {parentImage1, parentImage2};
        TextView[] titles = {parentTitleTv1, parentTitleTv2};
        TextView[] contents = {parentContentTv1, parentContentTv2};
        // Same pattern as the teacher slots, with two slots: one article shows the first slot and
        // hides the second.
        for (int i = 0; i < lls.length; i++) {
            if (articles == null || i >= articles.size()) {
                lls[i].setVisibility(View.GONE);
                continue;
            }
            final Map<String, Object> article = articles.get(i);
            lls[i].setVisibility(View.VISIBLE);
            images[i].setImageURI(Uri.parse("" + article.get("thumb")));
            titles[i].setText("" + article.get("title"));
            contents[i].setText("" + article.get("description"));
            lls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article's title goes in as "content" and its share_url as "web_url",
                    // matching the keys the banner click uses.
                    startActivity(ArticleActivity_.intent(getActivity()).extra("articleId", "" + article.get("article_id"))
                            .extra("desc", "" + article.get("description")).extra("content", "" + article.get("title"))
                            .extra("web_url", "" + article.get("share_url")).get());
                }
            });
        }
        // Without opclass, the cards from an earlier reply stay in the pager.
        if (map.get("opclass") != null) {
            showLive((List<Map<String, Object>>) map.get("opclass"));
        }
    }

    /**
     * One card per live lesson; a card opens its lesson, or asks a guest to log in first.
     */
    private void showLive(final List<Map<String, Object>> lessons) {
        // Cards are built in the same order as lessons. A missing playback_url becomes the text
        // "null" followed by the query suffix.
        List<CardItem> cards = new ArrayList<>();
        for (Map<String, Object> lesson : lessons) {
            cards.add(new CardItem(R.string.open_class, "" + lesson.get("title"), "" + lesson.get("live_time"),
                    "" + lesson.get("teacher_name"), lesson.get("playback_url") + "?vframe/jpg/offset/1/w/320/h/480"));
        }
        CardPagerAdapter cardAdapter = new CardPagerAdapter(cards);
        cardAdapter.setClickCallBack(new CardPagerAdapter.ItemClickCallBack() {
            // p is the card index, and it matches the index in lessons because of the build order
            // above.
            @Override
            public void onItemClick(int p) {
                // A null or empty user id counts as a guest, who gets the login prompt instead of
                // the lesson.
                if (!TextUtils.isEmpty(App.getUserid())) {
                    startActivity(PlayCourseActivity_.intent(getActivity()).extra("opid", lessons.get(p).get("id") + "").get());
                    return;
                }
                new AlertDialog.Builder(getActivity()).setTitle("宝贝道提示!").setMessage("请先登录?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(LoginMainActivity_.intent(getActivity()).get());
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        liveViewpager.setAdapter(cardAdapter);
    }

    @Override
    public void successServiceList(List<Map<String, Object>> maps) {
        // maps must not be null. The whole list is replaced on each reply and never merged.
        goodWorks.clear();
        goodWorks.addAll(maps);
        goodAdapter.notifyDataSetChanged();
    }

    @Override
    public void failServiceList(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pages the ads' pictures in the banner, turning every 3 seconds.
     */
    static void showBanner(ConvenientBanner banner, List<Map<String, Object>> data) {
        // Static, and given the banner as a parameter, so it keeps no state of its own. A missing
        // img becomes the text "null".
        List<String> images = new ArrayList<>();
        for (Map<String, Object> ad : data) {
            images.add("" + ad.get("img"));
        }
        banner.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                return new ImageHolderView();
            }
        }, images).setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        // Pages auto-advance every 3000 ms.
        banner.startTurning(3000);
    }

    /**
     * The star picture of a rating from 0 to 5, rounded to the nearest whole star.
     */
    static int starImage(String star) {
        int[] images = {R.mipmap.teacher_star0, R.mipmap.teacher_star1, R.mipmap.teacher_star2,
                R.mipmap.teacher_star3, R.mipmap.teacher_star4, R.mipmap.teacher_star5};
        try {
            // Adds 0.5 and floors to round, then clamps the result to 0..5. For example, "3.6"
            // gives floor(4.1) = 4, so index 4; "2.5" gives 3; "7" clamps to 5 and "-2" clamps to
            // 0.
            return images[(int) Math.max(0, Math.min(5, Math.floor(Double.parseDouble(star) + 0.5)))];
        } catch (NumberFormatException e) {
            // Non-numeric text, including the "null" produced by a missing star, gives the
            // zero-star picture.
            return images[0];
        }
    }

    @Override
    public void failStudentMain(String msg) {
        // Unlike the success path, an unbound layout here still lets the toast show.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Banner page: one picture.
     */
    public static class ImageHolderView implements Holder<String> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            // No FIT_XY hierarchy is set here, unlike the feed screen's holder, so the view keeps
            // Fresco's default scaling.
            imageView = new SimpleDraweeView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // data is that page's entry from the list showBanner built, parsed as a URI.
            imageView.setImageURI(Uri.parse(data));
        }
    }
}
