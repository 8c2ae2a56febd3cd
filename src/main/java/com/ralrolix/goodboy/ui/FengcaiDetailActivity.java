/*
 * Shows one post with its comment list, and lets the viewer like it, comment on it, open its
 * pictures or video, open a chat screen for its poster, and delete or share it. The post id comes
 * in as an intent extra in before(). initView builds a header view above the comment list,
 * initData asks FengcaiGet for the detail and the first comment page, and initListener wires the
 * header's clicks, so initView has to run before initListener. Results come back through the five
 * view interfaces. successFengcaiDetail fills the header and the shared fields pictures, type,
 * playUrl, userId and checkFlag that the click handlers read, and successFengcaiCommendList fills
 * datas for the adapter. After a like or a comment succeeds, the detail is requested again, so the
 * server's answer decides what is finally shown.
 */
package com.ralrolix.goodboy.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.FengcaiCommendAdapter;
import com.ralrolix.goodboy.jiguang.chat.activity.GroupNotFriendActivity;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.utils.FrescoUtils;
import com.ralrolix.goodboy.utils.ShareUtil;
import com.ralrolix.goodboy.view.DelView;
import com.ralrolix.goodboy.view.FengcaiCommendListView;
import com.ralrolix.goodboy.view.FengcaiCommendView;
import com.ralrolix.goodboy.view.FengcaiDetailView;
import com.ralrolix.goodboy.view.FengcaiUpvoteView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fengcai_detail)
public class FengcaiDetailActivity extends BaseActivity implements FengcaiDetailView, FengcaiUpvoteView, FengcaiCommendView, FengcaiCommendListView, DelView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.fengcai_detail_recycler)
    XRecyclerView recyclerView;
    @ViewById(R.id.fengcai_detail_edit)
    EditText detailEdit;
    @ViewById(R.id.fengcai_detail_send)
    ImageView sendImage;
    @ViewById(R.id.save_tv)
    TextView saveTv;
    /**
     * Views inside the list header, looked up in initView; they stay null until initView has run.
     */
    private SimpleDraweeView headImage;
    private LinearLayout addressLl;
    private TextView addressTv, lookTv;
    private TextView nicknameTv;
    private TextView contentTv;
    private TextView timeTv;//时间
    /**
     * One large image for a single picture or a video cover, and nine grid slots; the visibility
     * code treats slots 1-3, 4-6 and 7-9 as the rows morePicLl1, morePicLl2 and morePicLl3.
     */
    private SimpleDraweeView onePicImage, morePicImage1, morePicImage2, morePicImage3, morePicImage4, morePicImage5, morePicImage6, morePicImage7, morePicImage8, morePicImage9;
    private ImageView likeImage, playImage;
    private RelativeLayout onePicLl;
    private LinearLayout morePicLl1, morePicLl2, morePicLl3;
    /**
     * zanTv shows the line of liker names built at the end of successFengcaiDetail.
     */
    private TextView likeTv, zanTv, commendTv;
    /**
     * Adapter for the comment rows; it is built once over datas.
     */
    private FengcaiCommendAdapter commendAdapter;
    /**
     * Comment page to request next; 1 means the result replaces the list and larger values append,
     * see successFengcaiCommendList.
     */
    private int page = 1;
    /**
     * Set to 3 only when the loaded post is a video; onePicImage's click reads it to choose
     * between video playback and the picture viewer.
     */
    private int type = 0;//0图片  3视频
    /**
     * Shared by reference with commendAdapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Mirrors the server's is_upvote and is rewritten on each detail load; the like button's own
     * click does not change it.
     */
    private int checkFlag = 1;//1没有点赞  2点赞
    /**
     * Sent with every request; its "" default is replaced in before().
     */
    private String fengcaiId = "";//风采id
    /**
     * Stays null until a video post's detail arrives; both play paths check it for emptiness
     * before starting the player.
     */
    private String playUrl;//视频播放
    /**
     * Non-empty picture URLs in key order i1 to i9, rebuilt on each detail load and handed whole
     * to the picture viewer.
     */
    private ArrayList<String> pictures = new ArrayList<>();
    /**
     * Poster's id from the detail, passed as the chat target when the avatar is tapped; "" until
     * the detail arrives.
     */
    private String userId = "";//个人详情id
    /**
     * Pixel width for the single large image, set in initView.
     */
    private int width=0;

    @Override
    public void before() {
        // getStringExtra returns null when the "fengcaiId" extra is absent, which replaces the ""
        // default and is then sent as the id in every request.
        super.before();
        //获取到风采id
        fengcaiId = getIntent().getStringExtra("fengcaiId");
    }

    @Override
    public void initView() {
        //设置状态栏颜色并使用浅色模式
        StatusBarUtil.setColor(FengcaiDetailActivity.this, -2, 1);
        StatusBarUtil.setLightMode(FengcaiDetailActivity.this);

        //按屏幕宽度计算图片显示宽度
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Takes 690/750 of the display width in integer arithmetic; for example a 1080-pixel
        // display gives 1080*690/750 = 993 after truncation.
        width = wm.getDefaultDisplay().getWidth()*690/750;

        titleTv.setText("风采详情");
        // Only the colour is set here; the label itself comes later from successFengcaiDetail.
        saveTv.setTextColor(getResources().getColor(R.color.teacher_red_color));
        //初始化RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(FengcaiDetailActivity.this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.mipmap.refresh_image);
        // The content root is given as parent with attachToRoot false, so the header's layout
        // params are resolved against a real parent while the view is left free to be added to the
        // list.
        View header = LayoutInflater.from(FengcaiDetailActivity.this).inflate(R.layout.fengcai_detail_head, (ViewGroup) findViewById(android.R.id.content), false);
        headImage = (SimpleDraweeView) header.findViewById(R.id.fengcai_detail_head_image);
        addressLl = (LinearLayout) header.findViewById(R.id.fengcai_address_ll);
        addressTv = (TextView) header.findViewById(R.id.fengcai_address_tv);
        lookTv = (TextView) header.findViewById(R.id.fengcai_look_tv);
        onePicImage = (SimpleDraweeView) header.findViewById(R.id.fengcai_onepic_image);
        morePicImage1 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image1);
        morePicImage2 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image2);
        morePicImage3 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image3);
        morePicImage4 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image4);
        morePicImage5 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image5);
        morePicImage6 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image6);
        morePicImage7 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image7);
        morePicImage8 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image8);
        morePicImage9 = (SimpleDraweeView) header.findViewById(R.id.fengcai_morepic_image9);
        nicknameTv = (TextView) header.findViewById(R.id.fengcai_detail_name_tv);
        contentTv = (TextView) header.findViewById(R.id.fengcai_circle_content);
        timeTv = (TextView) header.findViewById(R.id.fengcai_detail_time_tv);
        onePicLl = (RelativeLayout) header.findViewById(R.id.fengcai_onepic_ll);
        morePicLl1 = (LinearLayout) header.findViewById(R.id.fengcai_morepic_ll1);
        morePicLl2 = (LinearLayout) header.findViewById(R.id.fengcai_morepic_ll2);
        morePicLl3 = (LinearLayout) header.findViewById(R.id.fengcai_morepic_ll3);
        likeImage = (ImageView) header.findViewById(R.id.fengcai_like_image);
        playImage = (ImageView) header.findViewById(R.id.fengcai_detail_play_image);
        zanTv = (TextView) header.findViewById(R.id.fengcai_detail_zan_tv);
        // The header becomes the first item of the list, so the post scrolls together with its
        // comments.
        recyclerView.addHeaderView(header);

        // The adapter reads datas directly; later updates only mutate that list.
        commendAdapter = new FengcaiCommendAdapter(datas);
        recyclerView.setAdapter(commendAdapter);

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id makes the tap show a login prompt instead of sending anything.
                if (!TextUtils.isEmpty(App.getUserid())) {
                    // checkFlag 2 sends "1" and any other value sends "0"; the icon is swapped at
                    // once, and on success successUpvote reloads the detail, which resets both the
                    // icon and checkFlag from is_upvote.
                    if (checkFlag == 2) {
                        new FengcaiGet().addFengcaiUpvote(App.getUserid(), fengcaiId, "1", FengcaiDetailActivity.this);
                        likeImage.setImageResource(R.mipmap.fengcai_zan_icon);
                    } else {
                        new FengcaiGet().addFengcaiUpvote(App.getUserid(), fengcaiId, "0", FengcaiDetailActivity.this);
                        likeImage.setImageResource(R.mipmap.fengcai_not_zan);
                    }
                } else {
                    // The positive button opens the login screen; the negative button's empty
                    // handler just lets the dialog close.
                    new AlertDialog.Builder(FengcaiDetailActivity.this).setTitle("乐学园提示!").setMessage("请先登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转至登录界面
                            startActivity(LoginMainActivity_.intent(FengcaiDetailActivity.this).get());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // No action is needed here, because pressing an AlertDialog button already
                        // dismisses it.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });

        // Pull-to-refresh reloads both the comments and the detail; loading more only fetches the
        // next comment page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the arriving page replace datas instead of being appended
                // to it.
                page = 1;
                new FengcaiGet().getFengcaiCommendList(App.getUserid(),fengcaiId, page, FengcaiDetailActivity.this);
                new FengcaiGet().getFengcaiDetail(App.getUserid(), fengcaiId, FengcaiDetailActivity.this);
            }

            @Override
            public void onLoadMore() {
                // The counter moves before the request, so after two load-more calls on a fresh
                // list the request asks for page 3.
                page++;
                new FengcaiGet().getFengcaiCommendList(App.getUserid(),fengcaiId, page, FengcaiDetailActivity.this);
            }
        });

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(App.getUserid())) {
                    // Blank input only shows a toast; nothing is sent.
                    if (!TextUtils.isEmpty(detailEdit.getText())) {
                        /*调用评论接口*/
                        new FengcaiGet().publishFengcaiCommend(App.getUserid(), fengcaiId, detailEdit.getText().toString(), FengcaiDetailActivity.this);
                        // The text was already read in the call above, so clearing it here does
                        // not change what is sent; successCommend then reloads page 1 and the
                        // detail.
                        detailEdit.setText("");
                        //关闭软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is hidden through the edit box's window token, with no
                        // extra flags.
                        imm.hideSoftInputFromWindow(detailEdit.getWindowToken(), 0);
                    } else {
                        Toast.makeText(FengcaiDetailActivity.this, "请填写评论内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new AlertDialog.Builder(FengcaiDetailActivity.this).setTitle("乐学园提示!").setMessage("请先登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转至登录界面
                            startActivity(LoginMainActivity_.intent(FengcaiDetailActivity.this).get());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * The two requests are independent and their callbacks may arrive in either order; one fills
     * the header and the other fills datas.
     */
    @Override
    public void initData() {
        /*调用风采详情接口*/
        new FengcaiGet().getFengcaiDetail(App.getUserid(), fengcaiId, FengcaiDetailActivity.this);
        /*调用评论列表接口*/
        new FengcaiGet().getFengcaiCommendList(App.getUserid(),fengcaiId, page, FengcaiDetailActivity.this);
    }

    @Override
    public void initListener() {
        // Needs both a logged-in user and current user info from JMessageClient; without either
        // the tap does nothing.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(App.getUserid())) {
                    if (JMessageClient.getMyInfo() != null) {
                        Intent intent = new Intent();
                        intent.setClass(FengcaiDetailActivity.this, GroupNotFriendActivity.class);
                        // userId is "" if the tap comes before the detail has arrived.
                        intent.putExtra("targetId", userId);
                        // The target's app key is taken from the current user's own info.
                        intent.putExtra("targetAppKey", JMessageClient.getMyInfo().getAppKey());
                        intent.putExtra("groupId", 0);
                        startActivity(intent);
                    }
                }
            }
        });

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes this screen; no result is returned.
                finish();
            }
        });

        // Picture posts leave playUrl null, so for them this tap does nothing.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(playUrl)) {
                    Intent intent = new Intent(FengcaiDetailActivity.this, PLVideoTextureActivity.class);
                    intent.putExtra("videoPath", playUrl);
                    startActivity(intent);
                }
            }
        });

        // For video posts the large image acts as a second play button; otherwise it opens the
        // viewer at index 0.
        onePicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    if (!TextUtils.isEmpty(playUrl)) {
                        Intent intent = new Intent(FengcaiDetailActivity.this, PLVideoTextureActivity.class);
                        intent.putExtra("videoPath", playUrl);
                        startActivity(intent);
                    }
                } else {
                    // pictures.get(0) needs at least one entry, and get throws
                    // IndexOutOfBoundsException on an empty list.
                    if (!TextUtils.isEmpty(pictures.get(0))) {
                        for (int i = 0; i < pictures.size(); i++) {
                            if (pictures.get(i).equals(pictures.get(0))) {
                                startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 0).stringArrayListExtra("picture", pictures).get());
                            }
                        }
                    }
                }
            }
        });
        // Each grid slot n passes index n-1 as the "flag" extra together with the whole pictures
        // list, so the viewer can open at the tapped picture.
        morePicImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(0))) {
                    // The loop starts the viewer once for each entry equal to the tapped URL, and
                    // the tapped entry always matches itself.
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(0))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 0).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Slot 2 reads index 1, which exists only when at least two pictures were found.
        morePicImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(1))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(1))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 1).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // successFengcaiDetail turns clicks off for this slot when exactly two pictures exist.
        morePicImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(2))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(2))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 2).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Slot 4 reads index 3 and is first filled when four pictures exist.
        morePicImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(3))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(3))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 3).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Clicks on this slot are turned off when exactly four pictures exist.
        morePicImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(4))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(4))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 4).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Clicks on this slot are turned off when four or five pictures exist.
        morePicImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(5))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(5))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 5).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Slot 7 opens the third row and reads index 6.
        morePicImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(6))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(6))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 6).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Clicks on this slot are turned off when exactly seven pictures exist.
        morePicImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(7))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(7))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 7).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });
        // Clicks on this slot are turned off when seven or eight pictures exist.
        morePicImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pictures.get(8))) {
                    for (int i = 0; i < pictures.size(); i++) {
                        if (pictures.get(i).equals(pictures.get(8))) {
                            startActivity(LookPicActivity_.intent(FengcaiDetailActivity.this).extra("flag", 8).stringArrayListExtra("picture", pictures).get());
                        }
                    }
                }
            }
        });

        // The label set by successFengcaiDetail serves as the mode flag; any label other than the
        // delete one takes the share branch, including the layout's label before the detail
        // arrives.
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveTv.getText().equals("删除")) {
                    // On success successDel shows the message and closes this screen.
                    new FengcaiGet().delFengcai(App.getUserid(), fengcaiId, FengcaiDetailActivity.this);
                } else {
                    // Shares the post's text as the description, with a page link built by
                    // appending fengcaiId.
                    ShareUtil.getInstance().shareUrl(FengcaiDetailActivity.this, "乐学园风采展示", contentTv.getText().toString(), "http://www.kidsapp.example/index.php/mobile/baby/fengcai?tid=" + fengcaiId);
                }
            }
        });
    }

    /*风采详情*/
    @Override
    public void successFengcaiDetail(Map<String, Object> item) {
        //判断是否是自己的风采
        if (("" + item.get("user_id")).equals(App.getUserid())) {
            // user_id is compared in string form with the current user's id; the poster sees the
            // delete label and everyone else sees share, both at text size 30.
            saveTv.setText("删除");
            saveTv.setTextSize(30);
        } else {
            saveTv.setText("分享");
            saveTv.setTextSize(30);
        }

        //判断是否有地理位置
        if (!TextUtils.isEmpty("" + item.get("address"))) {
            // Joining with "" turns a missing value into the text "null", which is not empty, so
            // the checks of this form only skip values that are present and empty.
            addressLl.setVisibility(View.VISIBLE);
            addressTv.setText("" + item.get("address"));
        }
        //获取用户id
        if (!TextUtils.isEmpty("" + item.get("user_id"))) {
            // Kept for the avatar click, which opens the chat screen for this id.
            userId = "" + item.get("user_id");
        }
        //获取头像
        if (!TextUtils.isEmpty("" + item.get("head_pic"))) {
            // The avatar URL gets a fixed query suffix that is also used for the grid thumbnails.
            headImage.setImageURI(Uri.parse(item.get("head_pic") + "?imageView2/2/w/200"));
        }
        //显示昵称
        nicknameTv.setText("" + item.get("name"));
        //显示内容
        contentTv.setText("" + item.get("content"));
        //显示时间
        timeTv.setText("" + item.get("friend_date"));
        //显示浏览量
        lookTv.setText("浏览量  " + item.get("pv"));
        //判断显示几张图
        pictures.clear();
        // Only non-empty keys are added, in order, and the resulting size chooses one of the
        // layouts below.
        if (!TextUtils.isEmpty("" + item.get("i1"))) {
            pictures.add("" + item.get("i1"));
        }
        if (!TextUtils.isEmpty("" + item.get("i2"))) {
            pictures.add("" + item.get("i2"));
        }
        if (!TextUtils.isEmpty("" + item.get("i3"))) {
            pictures.add("" + item.get("i3"));
        }
        if (!TextUtils.isEmpty("" + item.get("i4"))) {
            pictures.add("" + item.get("i4"));
        }
        if (!TextUtils.isEmpty("" + item.get("i5"))) {
            pictures.add("" + item.get("i5"));
        }
        if (!TextUtils.isEmpty("" + item.get("i6"))) {
            pictures.add("" + item.get("i6"));
        }
        if (!TextUtils.isEmpty("" + item.get("i7"))) {
            pictures.add("" + item.get("i7"));
        }
        if (!TextUtils.isEmpty("" + item.get("i8"))) {
            pictures.add("" + item.get("i8"));
        }
        if (!TextUtils.isEmpty("" + item.get("i9"))) {
            pictures.add("" + item.get("i9"));
        }
        // With no pictures every image area is hidden.
        if (pictures.size() == 0) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.GONE);
            morePicLl2.setVisibility(View.GONE);
            morePicLl3.setVisibility(View.GONE);
        }
        // A single picture goes into the large view with FIT_START scaling and the computed width
        // instead of the grid.
        if (pictures.size() == 1) {
            onePicLl.setVisibility(View.VISIBLE);
            morePicLl1.setVisibility(View.GONE);
            morePicLl2.setVisibility(View.GONE);
            morePicLl3.setVisibility(View.GONE);

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START).build();
            onePicImage.setHierarchy(hierarchy);
            // The same width value is used here and for the video cover below.
            FrescoUtils.setWidthControllerListener(onePicImage, item.get("i1") + "?imageView2/2/w/500",width);
        }
        // Two or three pictures use only the first row.
        if (pictures.size() == 2) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.GONE);
            morePicLl3.setVisibility(View.GONE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            // With two pictures the third slot of the first row gets no image and its clicks are
            // turned off.
            morePicImage3.setClickable(false);
        }
        // Three pictures fill the first row exactly.
        if (pictures.size() == 3) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.GONE);
            morePicLl3.setVisibility(View.GONE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
        }
        // Four to six pictures show rows one and two; for example four fill slots 1-4, and slots 5
        // and 6 have their clicks turned off.
        if (pictures.size() == 4) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.VISIBLE);
            morePicLl3.setVisibility(View.GONE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
            morePicImage4.setImageURI(Uri.parse(item.get("i4") + "?imageView2/2/w/200"));
            // Slots 5 and 6 receive no image in this case.
            morePicImage5.setClickable(false);
            morePicImage6.setClickable(false);
        }
        // Five pictures load slots 1-5 and turn off clicks on slot 6.
        if (pictures.size() == 5) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.VISIBLE);
            morePicLl3.setVisibility(View.GONE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
            morePicImage4.setImageURI(Uri.parse(item.get("i4") + "?imageView2/2/w/200"));
            morePicImage5.setImageURI(Uri.parse(item.get("i5") + "?imageView2/2/w/200"));
            morePicImage6.setClickable(false);
        }
        // Six pictures fill both rows exactly.
        if (pictures.size() == 6) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.VISIBLE);
            morePicLl3.setVisibility(View.GONE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
            morePicImage4.setImageURI(Uri.parse(item.get("i4") + "?imageView2/2/w/200"));
            morePicImage5.setImageURI(Uri.parse(item.get("i5") + "?imageView2/2/w/200"));
            morePicImage6.setImageURI(Uri.parse(item.get("i6") + "?imageView2/2/w/200"));
        }
        // Seven to nine pictures show all three rows.
        if (pictures.size() == 7) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.VISIBLE);
            morePicLl3.setVisibility(View.VISIBLE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
            morePicImage4.setImageURI(Uri.parse(item.get("i4") + "?imageView2/2/w/200"));
            morePicImage5.setImageURI(Uri.parse(item.get("i5") + "?imageView2/2/w/200"));
            morePicImage6.setImageURI(Uri.parse(item.get("i6") + "?imageView2/2/w/200"));
            morePicImage7.setImageURI(Uri.parse(item.get("i7") + "?imageView2/2/w/200"));
            // With seven pictures slots 8 and 9 stay empty and their clicks are turned off.
            morePicImage8.setClickable(false);
            morePicImage9.setClickable(false);
        }

        // Eight pictures load slots 1-8 and turn off clicks on slot 9.
        if (pictures.size() == 8) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.VISIBLE);
            morePicLl3.setVisibility(View.VISIBLE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
            morePicImage4.setImageURI(Uri.parse(item.get("i4") + "?imageView2/2/w/200"));
            morePicImage5.setImageURI(Uri.parse(item.get("i5") + "?imageView2/2/w/200"));
            morePicImage6.setImageURI(Uri.parse(item.get("i6") + "?imageView2/2/w/200"));
            morePicImage7.setImageURI(Uri.parse(item.get("i7") + "?imageView2/2/w/200"));
            morePicImage8.setImageURI(Uri.parse(item.get("i8") + "?imageView2/2/w/200"));
            morePicImage9.setClickable(false);
        }

        // Nine pictures fill every slot.
        if (pictures.size() == 9) {
            onePicLl.setVisibility(View.GONE);
            morePicLl1.setVisibility(View.VISIBLE);
            morePicLl2.setVisibility(View.VISIBLE);
            morePicLl3.setVisibility(View.VISIBLE);
            morePicImage1.setImageURI(Uri.parse(item.get("i1") + "?imageView2/2/w/200"));
            morePicImage2.setImageURI(Uri.parse(item.get("i2") + "?imageView2/2/w/200"));
            morePicImage3.setImageURI(Uri.parse(item.get("i3") + "?imageView2/2/w/200"));
            morePicImage4.setImageURI(Uri.parse(item.get("i4") + "?imageView2/2/w/200"));
            morePicImage5.setImageURI(Uri.parse(item.get("i5") + "?imageView2/2/w/200"));
            morePicImage6.setImageURI(Uri.parse(item.get("i6") + "?imageView2/2/w/200"));
            morePicImage7.setImageURI(Uri.parse(item.get("i7") + "?imageView2/2/w/200"));
            morePicImage8.setImageURI(Uri.parse(item.get("i8") + "?imageView2/2/w/200"));
            morePicImage9.setImageURI(Uri.parse(item.get("i9") + "?imageView2/2/w/200"));
        }
        //判断是图片  拼接还是视频
        if (Double.parseDouble("" + item.get("type")) == 3) {
            // This check runs after the picture layouts and overrides their visibility; "type"
            // must parse as a number, because parseDouble throws otherwise, and both "3" and "3.0"
            // count as video.
            type = 3;
            playUrl = "" + item.get("video_url");
            playImage.setVisibility(View.VISIBLE);
            // The grid rows are hidden, so a video post shows only the large image with the play
            // button.
            onePicLl.setVisibility(View.VISIBLE);
            morePicLl1.setVisibility(View.GONE);
            morePicLl2.setVisibility(View.GONE);
            morePicLl3.setVisibility(View.GONE);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START).build();
            onePicImage.setHierarchy(hierarchy);
            // The cover is loaded from video_url plus a fixed query suffix into the single large
            // view, using the same width and scaling as a lone picture.
            FrescoUtils.setWidthControllerListener(onePicImage, item.get("video_url") + "?vframe/jpg/offset/1",width);
        }
        /*点赞状态*/
        if (Double.parseDouble("" + item.get("is_upvote")) == 0) {//没有点赞
            // is_upvote must be numeric; 0 maps to checkFlag 1 and any other number maps to 2.
            likeImage.setImageResource(R.mipmap.fengcai_not_zan);
            checkFlag = 1;
        } else {//已经点赞
            likeImage.setImageResource(R.mipmap.fengcai_zan_icon);
            checkFlag = 2;
        }
        /*点赞列表*/
        if (item.get("upvotes") != null) {
            // The unchecked cast expects "upvotes" to hold a list of maps, each with a "name"
            // entry.
            List<Map<String, Object>> upvotes = (List<Map<String, Object>>) item.get("upvotes");
            if (upvotes.size() > 0) {//有人点赞
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0;i < upvotes.size();i++) {
                    // Every name is followed by "、", so names A and B with upvote 5 become
                    // "A、B、等5人觉得很赞".
                    stringBuilder.append(upvotes.get(i).get("name")+"、");
                }
                // The total comes from the separate "upvote" field, not from the length of the
                // list.
                zanTv.setText("         " + stringBuilder.toString() + "等" + item.get("upvote") + "人觉得很赞");
            } else {//没人点赞
                // The leading spaces are kept the same in every branch of this text.
                zanTv.setText("         还没人点赞");
            }
        } else {//没人点赞
            // A missing list gets the same text as an empty one.
            zanTv.setText("         还没人点赞");
        }
    }

    @Override
    public void failFengcaiDetail(String errorMsg) {
        // Only a toast is shown; the header keeps whatever it showed before.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /*点赞*/
    @Override
    public void successUpvote(String successMsg) {
        /*调用风采详情接口*/
        new FengcaiGet().getFengcaiDetail(App.getUserid(), fengcaiId, FengcaiDetailActivity.this);
    }

    /**
     * On failure no reload follows, so the icon swapped by the click stays as it is until the next
     * detail load.
     */
    @Override
    public void failUpvote(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /*评论*/
    @Override
    public void successCommend(String successMsg) {
        // The message is shown as returned by the request.
        Toast.makeText(this, successMsg, Toast.LENGTH_SHORT).show();
        // Returning to page 1 makes the reloaded list include the new comment in place of the old
        // pages.
        page = 1;
        new FengcaiGet().getFengcaiCommendList(App.getUserid(),fengcaiId, page, FengcaiDetailActivity.this);
        new FengcaiGet().getFengcaiDetail(App.getUserid(), fengcaiId, FengcaiDetailActivity.this);
    }

    @Override
    public void failCommend(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /*评论列表*/
    @Override
    public void successFengcaiCommendList(List<Map<String, Object>> item) {
        // A null result leaves datas unchanged, but the adapter is still notified and the spinner
        // still stopped.
        if (item != null) {
            // Only page 1 clears the list, and only an empty first page shows the no-comments
            // toast; empty later pages add nothing silently.
            if (page == 1) {
                datas.clear();
                if (item.size() == 0) {
                    Toast.makeText(this, "暂无评论", Toast.LENGTH_SHORT).show();
                }
            }
            // Later pages are appended to the rows already shown.
            datas.addAll(item);
        }
        // Both refresh and load-more end here, so refreshComplete stops either spinner.
        commendAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failFengcaiCommendList(String errorMsg) {
        // The spinner is stopped on failure as well, so the list does not stay in its loading
        // state.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        commendAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    /*删除风采*/
    @Override
    public void successDel(String successMsg) {
        // The message is shown before the screen closes.
        Toast.makeText(this, successMsg, Toast.LENGTH_SHORT).show();
        //关闭当前界面
        finish();
    }

    @Override
    public void failDel(String errorMsg) {
        // On failure the screen stays open and only the message is shown.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
