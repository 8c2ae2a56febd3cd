/*
 * Shows one lesson of an order: teacher and lesson number from intent extras, then lesson time,
 * student ratings and photos, assigned homework, submitted work with video, and the teacher's
 * homework comment, all filled from one map returned by OrderGet.getCourseDetail. initData issues
 * that request, and it is repeated whenever an "update" event arrives, which CommendWorkActivity
 * posts after a successful comment. successCourseDetail stores the photo and video URLs in fields
 * that the click listeners read later, so those listeners do nothing until data has loaded.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.CourseDetailView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 课程详情界面
 */
@EActivity(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseActivity implements CourseDetailView {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.course_head_image)
    SimpleDraweeView teacherHeadImage;
    @ViewById(R.id.course_name_tv)
    TextView teacherNameTv;
    @ViewById(R.id.course_time_tv)
    TextView timeTv;
    @ViewById(R.id.course_detail_title_tv)
    TextView courseTitleTv;
    @ViewById(R.id.course_detail_work_state)
    TextView workStateTv;
    @ViewById(R.id.course_detail_word_problem_ll)
    LinearLayout problemLl;
    @ViewById(R.id.course_detail_word_month_tv)
    TextView workMonthTv;
    @ViewById(R.id.course_detail_word_day_tv)
    TextView workDayTv;
    @ViewById(R.id.course_detail_work_content_tv)
    TextView workContentTv;
    @ViewById(R.id.course_detail_commend_image1)
    SimpleDraweeView commendImage1;
    @ViewById(R.id.course_detail_commend_image2)
    SimpleDraweeView commendImage2;
    @ViewById(R.id.course_detail_commend_image3)
    SimpleDraweeView commendImage3;
    @ViewById(R.id.course_detail_work_commend_btn)
    TextView workCommendBtn;
    @ViewById(R.id.course_detail_commend_state)
    TextView commendStateTv;
    @ViewById(R.id.course_detail_commend_ll)
    LinearLayout commendLl;
    @ViewById(R.id.course_detail_work_image)
    SimpleDraweeView workImage;
    @ViewById(R.id.course_detail_work_video_rl)
    RelativeLayout workVideoRl;
    @ViewById(R.id.course_detail_work_ll)
    LinearLayout workLl;
    @ViewById(R.id.course_detail_xiaoguo_star)
    ImageView xiaoguoStar;
    @ViewById(R.id.course_detail_fuwu_star)
    ImageView fuwuStar;
    @ViewById(R.id.course_detail_course_star)
    ImageView courseStar;
    @ViewById(R.id.course_detail_commend_content_tv)
    TextView commendTv;
    @ViewById(R.id.save_tv)
    TextView saveTv;
    @ViewById(R.id.course_detail_commend_image_ll)
    LinearLayout imageLl;

    @ViewById(R.id.course_detail_work_commend_ll)
    LinearLayout workCommendLl;
    @ViewById(R.id.course_detail_work_commend_image)
    SimpleDraweeView workCommendImage;
    @ViewById(R.id.course_detail_work_commend_star)
    ImageView workStar;
    @ViewById(R.id.course_detail_work_commend_time_tv)
    TextView workCommendTimeTv;
    @ViewById(R.id.course_detail_work_commend_content_tv)
    TextView workCommendTv;

    @ViewById(R.id.course_year_tv)
    TextView yearTv;

    @ViewById(R.id.course_detail_work_problem_content_tv)
    TextView problemContentTV;
    /**
     * Identifies the lesson for every detail request and for the publish and comment screens
     * opened from here.
     */
    private String orderId;
    /**
     * Teacher avatar URL from the intent; also reused as the avatar beside the teacher's homework
     * comment.
     */
    private String imageUrl;
    private String teacherName;

    /**
     * Empty until the detail reports a video, so tapping the work image before that opens nothing.
     */
    private String videoUrl = "";

    /**
     * Student photo URLs from keys i1 to i3; they keep their values across reloads, and pictures
     * is rebuilt from them each time.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    /**
     * Non-empty photo URLs in slot order, handed to LookPicActivity; empty slots are skipped, so
     * with i1 empty the i2 photo sits at index 0.
     */
    private ArrayList<String> pictures = new ArrayList<>();

    private String order = "";

    @Override
    public void before() {
        super.before();

        // Registered before any data request so the "update" subscriber is active; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        orderId = getIntent().getStringExtra("orderId");
        imageUrl = getIntent().getStringExtra("imageUrl");
        teacherName = getIntent().getStringExtra("teacherName");
        order = getIntent().getStringExtra("order");
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xfffffffe, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("课程详情");
        teacherNameTv.setText(teacherName);
        // The avatar loads from the intent URL with a fixed query suffix, before any detail data
        // arrives.
        teacherHeadImage.setImageURI(Uri.parse(imageUrl + "?imageView2/2/w/200"));
        // A missing "order" extra is concatenated as the text null.
        yearTv.setText("第" + order + "节课");

    }

    @Override
    public void initData() {
        // This activity is passed as the CourseDetailView, so the result arrives through
        // successCourseDetail or failCourseDetail below.
        new OrderGet().getCourseDetail(App.getUserid(), orderId, CourseDetailActivity.this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each photo opens the viewer at the position its URL holds in pictures, starting one
        // viewer for every matching position.
        commendImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imageUrl1)) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(imageUrl1))
                            startActivity(LookPicActivity_.intent(CourseDetailActivity.this).extra("flag", i).stringArrayListExtra("picture", pictures).get());
                    }
                }
            }
        });
        commendImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imageUrl2)) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(imageUrl2))
                            startActivity(LookPicActivity_.intent(CourseDetailActivity.this).extra("flag", i).stringArrayListExtra("picture", pictures).get());

                    }
                }
            }
        });
        commendImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imageUrl3)) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(imageUrl3))
                            startActivity(LookPicActivity_.intent(CourseDetailActivity.this).extra("flag", i).stringArrayListExtra("picture", pictures).get());
                    }
                }
            }
        });
        workImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until successCourseDetail has stored a video URL.
                if (!TextUtils.isEmpty(videoUrl)) {
                    Intent intent = new Intent(CourseDetailActivity.this, PLVideoTextureActivity.class);
                    intent.putExtra("videoPath", videoUrl);
                    startActivity(intent);
                }
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on whatever timeTv shows at that moment, which is the formatted lesson
                // time once the detail has loaded.
                startActivity(PublishWorkActivity_.intent(CourseDetailActivity.this).extra("orderId", orderId).extra("time", timeTv.getText().toString()).get());
            }
        });
        workCommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty submission text is passed as an empty work extra, and CommendWorkActivity
                // then leaves its content view unset.
                if (!TextUtils.isEmpty(workContentTv.getText())) {
                    startActivity(CommendWorkActivity_.intent(CourseDetailActivity.this).extra("orderId", orderId).extra("work", workContentTv.getText().toString()).extra("videoUrl", videoUrl).get());
                } else {
                    startActivity(CommendWorkActivity_.intent(CourseDetailActivity.this).extra("orderId", orderId).extra("work", "").extra("videoUrl", videoUrl).get());
                }
            }
        });
    }

    /**
     * Fired by the tag that CommendWorkActivity.successCommend posts; re-requesting lets the rank
     * block in successCourseDetail hide the comment button and show the new comment.
     */
    @Subscriber(tag = "update")
    public void updateCourse(String string) {
        new OrderGet().getCourseDetail(App.getUserid(), orderId, CourseDetailActivity.this);
    }

    @Override
    public void successCourseDetail(Map<String, Object> map) {
        // map.get(key) + "" turns a missing or null value into the text null, which passes these
        // emptiness checks, so a missing key is shown as null instead of being skipped.
        if (!TextUtils.isEmpty(map.get("year") + "")) {
            // With year y, month 3, day 7 and stime 14, the text is y-3-7, then four spaces, then
            // 14:00.
            timeTv.setText(map.get("year") + "-" + map.get("month") + "-" + map.get("day") + "    " + map.get("stime") + ":00");
        }

        if (!TextUtils.isEmpty(map.get("course_name") + "")) {
            courseTitleTv.setText(map.get("course_name") + "");
        }

        // A nonzero rank3 reveals the student evaluation block; Double.parseDouble throws
        // NumberFormatException for anything but numeric text, so the rank values must arrive as
        // numbers.
        if (!TextUtils.isEmpty(map.get("rank3") + "") && Double.parseDouble(map.get("rank3") + "") != 0) {
            commendStateTv.setText("学生评价");
            commendLl.setVisibility(View.VISIBLE);
            // Ratings are compared as doubles against 1 to 5, so 4 or 4.0 shows the four-star
            // image, while any other value leaves the image unchanged.
            if (Double.parseDouble(map.get("rank1") + "") == 1) {
                xiaoguoStar.setImageResource(R.mipmap.teacher_commend_star1);
            } else if (Double.parseDouble(map.get("rank1") + "") == 2) {
                xiaoguoStar.setImageResource(R.mipmap.teacher_commend_star2);
            } else if (Double.parseDouble(map.get("rank1") + "") == 3) {
                xiaoguoStar.setImageResource(R.mipmap.teacher_commend_star3);
            } else if (Double.parseDouble(map.get("rank1") + "") == 4) {
                xiaoguoStar.setImageResource(R.mipmap.teacher_commend_star4);
            } else if (Double.parseDouble(map.get("rank1") + "") == 5) {
                xiaoguoStar.setImageResource(R.mipmap.teacher_commend_star5);
            }
            if (Double.parseDouble(map.get("rank2") + "") == 1) {
                fuwuStar.setImageResource(R.mipmap.teacher_commend_star1);
            } else if (Double.parseDouble(map.get("rank2") + "") == 2) {
                fuwuStar.setImageResource(R.mipmap.teacher_commend_star2);
            } else if (Double.parseDouble(map.get("rank2") + "") == 3) {
                fuwuStar.setImageResource(R.mipmap.teacher_commend_star3);
            } else if (Double.parseDouble(map.get("rank2") + "") == 4) {
                fuwuStar.setImageResource(R.mipmap.teacher_commend_star4);
            } else if (Double.parseDouble(map.get("rank2") + "") == 5) {
                fuwuStar.setImageResource(R.mipmap.teacher_commend_star5);
            }
            if (Double.parseDouble(map.get("rank3") + "") == 1) {
                courseStar.setImageResource(R.mipmap.teacher_commend_star1);
            } else if (Double.parseDouble(map.get("rank3") + "") == 2) {
                courseStar.setImageResource(R.mipmap.teacher_commend_star2);
            } else if (Double.parseDouble(map.get("rank3") + "") == 3) {
                courseStar.setImageResource(R.mipmap.teacher_commend_star3);
            } else if (Double.parseDouble(map.get("rank3") + "") == 4) {
                courseStar.setImageResource(R.mipmap.teacher_commend_star4);
            } else if (Double.parseDouble(map.get("rank3") + "") == 5) {
                courseStar.setImageResource(R.mipmap.teacher_commend_star5);
            }
            if (!TextUtils.isEmpty(map.get("content") + "")) {
                commendTv.setText(map.get("content") + "");
            }

            // The photo row is shown as soon as any of the three slots has a URL.
            if (!TextUtils.isEmpty(map.get("i1") + "")) {
                imageLl.setVisibility(View.VISIBLE);
                imageUrl1 = map.get("i1") + "";
                commendImage1.setImageURI(Uri.parse(imageUrl1 + "?imageView2/2/w/200"));
            }

            if (!TextUtils.isEmpty(map.get("i2") + "")) {
                imageLl.setVisibility(View.VISIBLE);
                imageUrl2 = map.get("i2") + "";
                commendImage2.setImageURI(Uri.parse(imageUrl2 + "?imageView2/2/w/200"));
            }

            if (!TextUtils.isEmpty(map.get("i3") + "")) {
                imageLl.setVisibility(View.VISIBLE);
                imageUrl3 = map.get("i3") + "";
                commendImage3.setImageURI(Uri.parse(imageUrl3 + "?imageView2/2/w/200"));
            }
            // the detail is reloaded on "update", so rebuild the list instead of appending twice
            pictures.clear();
            if (!TextUtils.isEmpty(imageUrl1)) {
                pictures.add(imageUrl1);
            }
            if (!TextUtils.isEmpty(imageUrl2)) {
                pictures.add(imageUrl2);
            }
            if (!TextUtils.isEmpty(imageUrl3)) {
                pictures.add(imageUrl3);
            }
        }
        // Assigned homework block: arrange_month is shown followed by 月, and arrange_day is shown
        // as given.
        if (!TextUtils.isEmpty(map.get("work") + "")) {
            workStateTv.setText("学生作业");
            problemLl.setVisibility(View.VISIBLE);
            problemContentTV.setText(map.get("work") + "");
            workMonthTv.setText(map.get("arrange_month") + "月");
            workDayTv.setText(map.get("arrange_day") + "");
        }
        // Submitted homework text; the comment button later forwards it to CommendWorkActivity as
        // the work extra.
        if (!TextUtils.isEmpty(map.get("work_content") + "")) {
            //上传作业
            workLl.setVisibility(View.VISIBLE);
            workContentTv.setText(map.get("work_content") + "");
        }

        // is_complete is parsed without an emptiness check, so the map must carry it as numeric
        // text; a nonzero value reveals the work section and the comment button.
        if (Double.parseDouble(map.get("is_complete") + "") != 0) {
            //老师评价
            workLl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(map.get("video_url") + "")) {
                // Stored for the play listener and for the comment screen's preview.
                videoUrl = map.get("video_url") + "";
                workVideoRl.setVisibility(View.VISIBLE);
                workImage.setImageURI(Uri.parse(videoUrl + "?vframe/jpg/offset/1/w/320/h/480"));
            } else {
                workVideoRl.setVisibility(View.GONE);
            }
            workCommendBtn.setVisibility(View.VISIBLE);

        }

        // Runs after the is_complete block, so homework that already has a comment hides the
        // button that block just showed and shows the teacher's comment instead.
        if (!TextUtils.isEmpty(map.get("rank") + "") && Double.parseDouble(map.get("rank") + "") != 0) {
            //作业点评完毕
            workCommendBtn.setVisibility(View.GONE);
            workCommendLl.setVisibility(View.VISIBLE);
            // The comment avatar reuses the teacher image URL from the intent, not a value from
            // the map.
            workCommendImage.setImageURI(Uri.parse(imageUrl + "?imageView2/2/w/200"));
            // Uses the same 1 to 5 matching as the lesson ratings, but with the flower images that
            // CommendWorkActivity shows while a score is chosen.
            if (Double.parseDouble(map.get("rank") + "") == 1) {
                workStar.setImageResource(R.mipmap.work_commend_flower1);
            } else if (Double.parseDouble(map.get("rank") + "") == 2) {
                workStar.setImageResource(R.mipmap.work_commend_flower2);
            } else if (Double.parseDouble(map.get("rank") + "") == 3) {
                workStar.setImageResource(R.mipmap.work_commend_flower3);
            } else if (Double.parseDouble(map.get("rank") + "") == 4) {
                workStar.setImageResource(R.mipmap.work_commend_flower4);
            } else if (Double.parseDouble(map.get("rank") + "") == 5) {
                workStar.setImageResource(R.mipmap.work_commend_flower5);
            }
            // comment_content is concatenated directly, so a missing value appears as null after
            // the prefix.
            workCommendTv.setText("点评： " + map.get("comment_content"));
            workCommendTimeTv.setText(map.get("eva_time") + "");
        }
    }

    @Override
    public void failCourseDetail(String failInfo) {
        // Only a toast; the views keep whatever the last successful load set.
        Toast.makeText(this, failInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
