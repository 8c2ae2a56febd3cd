/*
 * Shows one teacher's profile page and lets a logged-in user book a course, chat with the teacher
 * or collect them. The teacher id is read from the launching intent and drives two requests: the
 * profile and the course list. Their replies come back through the TeacherDetailView and
 * TeacherCourseView callbacks, which fill the views, the picture banner and the shared course list
 * datas. Buying opens a bottom popup over datas; picking a row sets courseId, and the popup's buy
 * bar then starts ChooseDateActivity with the teacher and course ids. Collecting goes through the
 * FollowStoryView callbacks, and a successful follow request reloads the profile so the label and
 * banner are rebuilt.
 */
package com.ralrolix.goodboy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.CourseAdapter;
import com.ralrolix.goodboy.jiguang.chat.activity.ChatActivity;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.TeacherCourseView;
import com.ralrolix.goodboy.view.TeacherDetailView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teacher_detail)
public class TeacherDetailActivity extends BaseActivity implements TeacherDetailView, FollowStoryView, TeacherCourseView {

    /**
     * Taken from the "teacherId" intent extra and passed to every profile, course, follow,
     * comment, chat and booking request.
     */
    private String teacherId;
    @ViewById(R.id.teacher_detail_banner)
    ConvenientBanner convenientBanner;
    @ViewById(R.id.teacher_back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.teacher_detail_buy_image)
    ImageView buyImage;

    @ViewById(R.id.teacher_detail_buy_ll)
    LinearLayout buyLl;

    @ViewById(R.id.teacher_chat_ll)
    LinearLayout chatLl;
    @ViewById(R.id.teacher_detail_star_image)
    ImageView starImage;
    @ViewById(R.id.teacher_detail_name_tv)
    TextView nameTv;
    @ViewById(R.id.teacher_detail_year_tv)
    TextView yearTv;
    @ViewById(R.id.teacher_detail_exper_time_tv)
    TextView experTimeTv;
    @ViewById(R.id.teacher_detail_school_time_tv)
    TextView schoolTimeTv;
    @ViewById(R.id.teacher_detial_school_tv)
    TextView schoolTv;
    @ViewById(R.id.teacher_detail_special_tv)
    TextView specialTv;
    @ViewById(R.id.teacher_detail_exper_tv)
    TextView experTv;
    @ViewById(R.id.teacher_xiaoguo_tv)
    TextView xiaoguoTv;
    @ViewById(R.id.teacher_fuwu_tv)
    TextView fuwuTv;
    @ViewById(R.id.teacher_commend_head_image)
    SimpleDraweeView commendHeadImage;
    @ViewById(R.id.teacher_commend_name_tv)
    TextView commendNameTv;
    @ViewById(R.id.teacher_commend_content_tv)
    TextView commendContentTv;
    @ViewById(R.id.teacher_commend_time_tv)
    TextView timeTv;
    @ViewById(R.id.teacher_commend_all_tv)
    TextView lookCommendTv;

    /**
     * Course rows from successTeacherCourse, each with "id", "price" and a "flag" key; the popup
     * adapter, its click listener and courseId all read this one list.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    @ViewById(R.id.teacher_commend_ll)
    LinearLayout commendLl;
    /**
     * Rebuilt on every showCoursePop call, which is why the buy listeners show it right after
     * calling that method.
     */
    private PopupWindow coursePop;
    @ViewById(R.id.teacher_detail_face_image)
    ImageView faceImage;
    @ViewById(R.id.teacher_follow_image)
    ImageView followImage;
    @ViewById(R.id.teacher_follow_tv)
    TextView followTv;
    @ViewById(R.id.teacher_follow_ll)
    LinearLayout followLl;
    @ViewById(R.id.teacher_detail_swipelayout)
    MySwipeRefreshLayout mySwipeRefreshLayout;

    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    /**
     * Banner picture addresses, refilled on each profile reply and also handed whole to
     * LookPicActivity when a page is tapped.
     */
    private ArrayList<String> localImages = new ArrayList<>();

    private String mobile = "";

    /**
     * Page holder for the banner: createView makes one Fresco view for a page and UpdateUI loads
     * that page's address into it.
     */
    public class LocalImageHolderView implements Holder<String> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new SimpleDraweeView(context);
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources());
            // FOCUS_CROP fills the page while keeping the picture's aspect ratio, cropping what
            // does not fit.
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .build();
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setHierarchy(hierarchy);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            imageView.setImageURI(Uri.parse(data));
        }
    }

    @Override
    public void before() {
        super.before();
        // initData sends its requests with teacherId, so this read has to happen first.
        teacherId = getIntent().getStringExtra("teacherId");
    }

    @Override
    public void initData() {
        // Current chat user; its app key goes to ChatActivity so the conversation targets the same
        // app.
        mMyInfo = JMessageClient.getMyInfo();
        // The profile and course requests are independent; their replies arrive at
        // successTeacherDetail and successTeacherCourse in either order.
        new TeacherGet().getTeacherProfile(teacherId, App.getUserid(), this);
        new TeacherGet().getTeacherCourse(teacherId, this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xfffa9595, 1);
        //设置自定义的header
        View header= LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar)header.findViewById(R.id.pb_view);
        textView = (TextView)header.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView)header.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        mySwipeRefreshLayout.setHeaderView(header);
        // The custom header has three states: idle pull text, release text when far enough, and
        // the refreshing text with a spinner.
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // After 2000 ms the posted runnable ends the refresh state and hides the spinner
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mySwipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once releasing would refresh; the arrow image is then turned 180
                // degrees, and back to 0 otherwise.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
    }

    @Override
    public void initListener() {
        buyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means nobody is logged in; the dialog's confirm button opens
                // the login screen and cancel just closes it.
                if (!TextUtils.isEmpty(App.getUserid())) {
                    showCoursePop();
                    // Anchored to the decor view at the bottom; the popup's width and height are
                    // set inside showCoursePop.
                    coursePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    new AlertDialog.Builder(TeacherDetailActivity.this).setTitle("宝贝道提示!").setMessage("请先登录?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginMainActivity_.intent(TeacherDetailActivity.this).get());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
        chatLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(App.getUserid())) {
                    Intent intent = new Intent(TeacherDetailActivity.this, ChatActivity.class);
                    // nickname is set in successTeacherDetail, so before the profile reply arrives
                    // the title extra is null.
                    intent.putExtra("conv_title", nickname);
                    intent.putExtra("targetId", teacherId);
                    intent.putExtra("targetAppKey", mMyInfo.getAppKey());
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(TeacherDetailActivity.this).setTitle("宝贝道提示!").setMessage("请先登录?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginMainActivity_.intent(TeacherDetailActivity.this).get());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });

        followLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(App.getUserid())) {
                    // The label text carries the follow state: the not-collected label sends 0,
                    // anything else sends 1; the label itself changes when successFollow reloads
                    // the profile.
                    if (followTv.getText().equals("收藏")) {
                        new StudentGet().followTeacher(App.getUserid(), teacherId, 0, TeacherDetailActivity.this);
                    } else {
                        new StudentGet().followTeacher(App.getUserid(), teacherId, 1, TeacherDetailActivity.this);
                    }
                } else {
                    new AlertDialog.Builder(TeacherDetailActivity.this).setTitle("宝贝道提示!").setMessage("请先登录?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginMainActivity_.intent(TeacherDetailActivity.this).get());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
        buyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(App.getUserid())) {
                    showCoursePop();
                    coursePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    new AlertDialog.Builder(TeacherDetailActivity.this).setTitle("宝贝道提示!").setMessage("请先登录?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginMainActivity_.intent(TeacherDetailActivity.this).get());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Viewing the full comment list needs no login check, unlike buy, chat and follow.
        lookCommendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CommendListActivity_.intent(TeacherDetailActivity.this)
                        .extra("teacherId", teacherId).get());
            }
        });

        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each entry is compared with the clicked address, and every match starts the
                // picture viewer with the clicked position and the whole list.
                if (!TextUtils.isEmpty(localImages.get(position))) {
                    for (int i = 0; i < localImages.size(); i++) {
                        if (localImages.get(i).equals(localImages.get(position))) {
                            startActivity(LookPicActivity_.intent(TeacherDetailActivity.this)
                                    .extra("flag", position)
                                    .stringArrayListExtra("picture", localImages)
                                    .get());
                        }
                    }
                }
            }
        });
    }

    private String nickname;
    private UserInfo mMyInfo;

    private ListView courseList;
    private CourseAdapter courseAdapter;
    private String courseId = "";

    /**
     * Inflates teacher_course_pop afresh and wires its list to datas, its price label to the
     * selected row and its buy bar to ChooseDateActivity.
     */
    private void showCoursePop() {
        //设置contentView
        View contentView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.teacher_course_pop, null);
        courseList = contentView.findViewById(R.id.teacher_course_list);
        final TextView coursePriceTv = contentView.findViewById(R.id.course_pop_tv);
        LinearLayout courseBuyLl = contentView.findViewById(R.id.course_pop_ll);
        coursePop = new PopupWindow(contentView);

        // Focusable plus a background drawable and outside-touchable lets a tap outside or the
        // back key dismiss the popup.
        coursePop.setFocusable(true);

        courseAdapter = new CourseAdapter(datas, this);
        courseList.setAdapter(courseAdapter);

        //获取屏幕高宽
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        //设置弹窗的宽度和高度
        coursePop.setWidth(width);
        // Half the screen height, e.g. a 1920 px tall display gives a 960 px popup spanning the
        // full width.
        coursePop.setHeight(height / 2);
        coursePop.setBackgroundDrawable(new BitmapDrawable());
        //设置背景半透明
        backgroundAlpha(TeacherDetailActivity.this, 0.4f);
        coursePop.setOutsideTouchable(true);
        coursePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(TeacherDetailActivity.this, 1f);
            }
        });

        // The price shown first belongs to the first course, matching the courseId default set in
        // successTeacherCourse; with no courses the label keeps its layout text.
        if (!datas.isEmpty()) {
            coursePriceTv.setText("¥ " + datas.get(0).get("price"));
        }

        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row gets the same flag value, the clicked position, so the adapter sees
                // one selected index; clicking row 2 sets flag 2 on all rows.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).put("flag", position);
                }
                courseAdapter.notifyDataSetChanged();
                coursePriceTv.setText("¥ " + datas.get(position).get("price"));

                // Appending "" turns the id object into a string; this is the id the buy bar
                // sends.
                courseId = datas.get(position).get("id") + "";
            }
        });

        courseBuyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // courseId is the first course's id or the last clicked one, and stays an empty
                // string if no courses arrived.
                Intent intent = new Intent(TeacherDetailActivity.this, ChooseDateActivity.class);
                intent.putExtra("teacherId", teacherId);
                intent.putExtra("courseId", courseId);
                startActivity(intent);

                // Dismissing fires onDismiss, which puts the window alpha back to 1.
                coursePop.dismiss();
            }
        });
    }

    @Override
    public void successTeacherDetail(Map<String, Object> data) {
        // Values are turned into text with + "", so a missing key becomes the string "null" and
        // passes the emptiness test; "0%" is skipped, leaving the layout's text.
        if (!TextUtils.isEmpty(data.get("rank1") + "") && !(data.get("rank1") + "").equals("0%")) {
            xiaoguoTv.setText("效果满意率" + data.get("rank1"));
        }
        if (!TextUtils.isEmpty(data.get("rank2") + "") && !(data.get("rank2") + "").equals("0%")) {
            fuwuTv.setText("服务满意率" + data.get("rank2"));
        }
        // Nested map holding one comment shown on the page.
        if (data.get("comment") != null) {
            Map<String, Object> commend = (Map<String, Object>) data.get("comment");

            if (!TextUtils.isEmpty(commend.get("name") + "")) {
                commendNameTv.setText(commend.get("name") + "");
            }

            if (!TextUtils.isEmpty(commend.get("content") + "")) {
                commendContentTv.setText(commend.get("content") + "");
            }

            if (!TextUtils.isEmpty(commend.get("head_pic") + "")) {
                // The avatar is requested with a fixed query suffix appended to its address.
                commendHeadImage.setImageURI(Uri.parse(commend.get("head_pic") + "?imageView2/2/w/200"));
            }

            if (!TextUtils.isEmpty(commend.get("studied") + "")) {
                // The add time and the studied lesson count share one line; only the studied value
                // is checked.
                timeTv.setText(commend.get("add_time") + "    已学习此教师"+commend.get("studied") +"节课");
            }

            // The comment block shows only when the comment's rank1 is present and its text is not
            // "null"; otherwise it is hidden.
            if (!TextUtils.isEmpty(commend.get("rank1") + "") && commend.get("rank1") != null && !commend.get("rank1").equals("null")) {
                commendLl.setVisibility(View.VISIBLE);
            } else {
                commendLl.setVisibility(View.GONE);
            }
        }

        // Parsed as a number so "0" and "0.0" both mean not collected; "1" or "1.0" gives the
        // collected icon and label.
        if (data.get("is_collect") != null && !TextUtils.isEmpty(data.get("is_collect") + "")) {
            if (Double.parseDouble(data.get("is_collect") + "") == 0) {
                followImage.setImageResource(R.mipmap.story_notfollow_icon);
                followTv.setText("收藏");
            } else {
                followImage.setImageResource(R.mipmap.story_follow_icon);
                followTv.setText("已收藏");
            }
        }

        if (!TextUtils.isEmpty(data.get("mobile") + "")) {
            // Stored from the profile reply; it is kept in this field.
            mobile = data.get("mobile") + "";
        }

        if (!TextUtils.isEmpty(data.get("name") + "")) {
            nickname = data.get("name") + "";
        }

        // Shown as "start - end"; only endtime is checked, so a missing starttime prints as
        // "null".
        if (!TextUtils.isEmpty(data.get("endtime") + "")) {
            experTimeTv.setText(data.get("starttime") + " - " + data.get("endtime"));
        }

        if (!TextUtils.isEmpty(data.get("exper") + "")) {
            experTv.setText(data.get("exper") + "");
        }

        if (!TextUtils.isEmpty(data.get("school_remark") + "")) {
            schoolTimeTv.setText(data.get("school_remark") + "");
            // This view is made visible here, only when a school remark is present.
            schoolTimeTv.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(data.get("graduated_school") + "")) {
            schoolTv.setText(data.get("graduated_school") + "");
        }

        if (!TextUtils.isEmpty(data.get("speciality") + "")) {
            specialTv.setText(data.get("speciality") + "");
        }

        if (data.get("star") != null && !TextUtils.isEmpty(data.get("star") + "")) {
            // Scores are rounded to the nearest whole star, halves going up: 2.7 falls in [2.5,
            // 3.5) and sets the three-star face and star images; below 0.5 gives zero stars.
            double star = Double.parseDouble(data.get("star") + "");
            if (star < 0.5) {
                faceImage.setImageResource(R.mipmap.teacher_commend_star0);
                starImage.setImageResource(R.mipmap.teacher_star0);
            } else if (star >= 0.5 && star < 1.5) {
                faceImage.setImageResource(R.mipmap.teacher_commend_star1);
                starImage.setImageResource(R.mipmap.teacher_star1);
            } else if (star >= 1.5 && star < 2.5) {
                faceImage.setImageResource(R.mipmap.teacher_commend_star2);
                starImage.setImageResource(R.mipmap.teacher_star2);
            } else if (star >= 2.5 && star < 3.5) {
                faceImage.setImageResource(R.mipmap.teacher_commend_star3);
                starImage.setImageResource(R.mipmap.teacher_star3);
            } else if (star >= 3.5 && star < 4.5) {
                faceImage.setImageResource(R.mipmap.teacher_commend_star4);
                starImage.setImageResource(R.mipmap.teacher_star4);
            } else if (star >= 4.5) {
                faceImage.setImageResource(R.mipmap.teacher_commend_star5);
                starImage.setImageResource(R.mipmap.teacher_star5);
            }
        }

        if (!TextUtils.isEmpty(data.get("name") + "")) {
            // The name is shown after a fixed subject label and spacing.
            nameTv.setText("少儿口才    " + data.get("name"));
        }

        if (!TextUtils.isEmpty(data.get("years") + "")) {
            // Years of teaching and lessons taught share one line; only years is checked before
            // teached is read.
            yearTv.setText("教龄" + data.get("years") + "年|已授" + data.get("teached") + "节课");
        }

        // the profile is reloaded after following, so rebuild the banner list from scratch
        localImages.clear();
        // show1 to show3 are added in order, skipping empty ones, so the banner can hold zero to
        // three pictures.
        if (!TextUtils.isEmpty(data.get("show1") + "")) {
            localImages.add(data.get("show1") + "");
        }
        if (!TextUtils.isEmpty(data.get("show2") + "")) {
            localImages.add(data.get("show2") + "");
        }
        if (!TextUtils.isEmpty(data.get("show3") + "")) {
            localImages.add(data.get("show3") + "");
        }

        // A fixed fallback address keeps the banner from getting an empty page list.
        if (localImages.size() == 0) {
            localImages.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1526212491709&di=7f2c4a92b8e7dbc59ed8ff7fecdfc5fb&imgtype=0&src=http%3A%2F%2Fwww.5068.com%2Fuploads%2Fallimg%2F140224%2F69_140224140841_1.jpg");
        }

        // setPages replaces the banner's pages with localImages, using one LocalImageHolderView
        // per page and indicator icons aligned right.
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                //设置指示器图片
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        // The banner flips to the next page every 3000 ms.
        convenientBanner.startTurning(3000);
    }

    @Override
    public void failTeacherDetail(String msg) {
        // Shows the failure message from the profile request as a short toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successFollow(String data) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
        // Reloading the profile refreshes the follow icon and label from the server's is_collect
        // value.
        new TeacherGet().getTeacherProfile(teacherId, App.getUserid(), this);
    }

    @Override
    public void failFollow(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successTeacherCourse(List<Map<String, Object>> data) {
        // Every new course gets flag 0 before being appended to datas, so row 0 starts as the
        // selected index.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).put("flag", 0);
            datas.add(data.get(i));
        }
        if (!datas.isEmpty()) {
            // Defaults the booking to the first course in case the user never picks a row in the
            // popup.
            courseId = datas.get(0).get("id") + "";
        }
    }

    @Override
    public void failTeacherCourse(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
