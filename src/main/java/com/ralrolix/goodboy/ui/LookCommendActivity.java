/*
 * Shows a submitted course review for one order without allowing edits. before reads the order id,
 * lesson number, teacher image URL and name from the intent, initView fills the header, and
 * initData asks StudentGet for the review details. successStart maps the three ratings to star
 * backgrounds, shows the text, loads up to three images and collects their raw URLs in pictures.
 * Tapping an image opens LookPicActivity at that image's index in pictures.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.StartClassView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_look_commend)
public class LookCommendActivity extends BaseActivity implements View.OnClickListener,StartClassView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.commend_number_tv)
    TextView numberTv;
    @ViewById(R.id.commend_head_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.commend_name_tv)
    TextView nameTv;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.commend_image1)
    SimpleDraweeView commendImage1;
    @ViewById(R.id.commend_image2)
    SimpleDraweeView commendImage2;
    @ViewById(R.id.commend_image3)
    SimpleDraweeView commendImage3;
    @ViewById(R.id.commend_rl1)
    RelativeLayout imageRl1;
    @ViewById(R.id.commend_rl2)
    RelativeLayout imageRl2;
    @ViewById(R.id.commend_rl3)
    RelativeLayout imageRl3;
    @ViewById(R.id.xiaoguo_star_ll)
    LinearLayout xiaoguoLl;
    @ViewById(R.id.fuwu_star_ll)
    LinearLayout fuwuLl;
    @ViewById(R.id.course_star_ll)
    LinearLayout courseLl;
    @ViewById(R.id.commend_edit)
    TextView commendEdit;

    /**
     * Only imageUrl3 starts as an empty string and the other two start as null; TextUtils.isEmpty
     * treats both as empty, so the checks in onClick and successStart behave the same for all
     * three.
     */
    private String imageUrl,imageUrl1,imageUrl2,imageUrl3="";
    private String orderId,teacherName,order;
    /**
     * Records which of the three images was tapped last, as 1, 2 or 3.
     */
    private int flag=1;
    /**
     * Filled in successStart with the non-empty URLs in the order image 1, 2, 3; the viewer
     * receives this list and an index into it.
     */
    private ArrayList<String> pictures = new ArrayList<>();

    @Override
    public void before() {
        super.before();
        // Only orderId feeds the request; order, imageUrl and teacherName are used just for the
        // header in initView, and a missing extra arrives as null.
        orderId = getIntent().getStringExtra("orderId");
        order = getIntent().getStringExtra("order");
        imageUrl = getIntent().getStringExtra("imageUrl");
        teacherName = getIntent().getStringExtra("teacherName");
    }

    @Override
    public void initData() {
        // Uses the user id that App holds from login; the reply arrives in successStart or
        // failStart.
        new StudentGet().getCommendDetail(App.getUserid(),orderId,LookCommendActivity.this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(LookCommendActivity.this,-2,1);
        StatusBarUtil.setLightMode(LookCommendActivity.this);
        titleTv.setText("课程评价");
        // The lesson number from the intent is placed between two fixed text fragments.
        numberTv.setText("\u7b2c"+order+"\u8282\u8bfe");
        // The same suffix is appended to every image URL in this class when loading it; the raw
        // URLs, without the suffix, are the ones kept in pictures.
        headImage.setImageURI(Uri.parse(imageUrl+ "?imageView2/2/w/200"));
        nameTv.setText("少儿口才    "+teacherName);

    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commendImage1.setOnClickListener(this);
        commendImage2.setOnClickListener(this);
        commendImage3.setOnClickListener(this);
    }

    /**
     * Looks up the tapped image's URL in pictures and passes its index to the viewer. For example,
     * when only i1 and i3 were returned, pictures is [i1, i3] and tapping the third image opens
     * index 1. A slot with no URL does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commend_image1:
                flag=1;

                if(!TextUtils.isEmpty(imageUrl1)){
                    for(int i=0;i<pictures.size();i++){
                        if(pictures.get(i).equals(imageUrl1)){
                            startActivity(LookPicActivity_.intent(LookCommendActivity.this).extra("flag",i).stringArrayListExtra("picture",pictures).get());

                        }
                    }
                }
                break;
            case R.id.commend_image2:
                flag=2;
                if(!TextUtils.isEmpty(imageUrl2)){
                    for(int i=0;i<pictures.size();i++){
                        if(pictures.get(i).equals(imageUrl2)){
                            startActivity(LookPicActivity_.intent(LookCommendActivity.this).extra("flag",i).stringArrayListExtra("picture",pictures).get());

                        }
                    }
                }
                break;
            case R.id.commend_image3:
                flag=3;
                if(!TextUtils.isEmpty(imageUrl3)){
                    for(int i=0;i<pictures.size();i++){
                        if(pictures.get(i).equals(imageUrl3)){
                            startActivity(LookPicActivity_.intent(LookCommendActivity.this).extra("flag",i).stringArrayListExtra("picture",pictures).get());

                        }
                    }
                }
                break;
        }
    }


    /**
     * A null map leaves the screen as laid out. Each rank is turned into text and parsed as a
     * double, so "4" and 4.0 both pick teacher_star4, while values such as 3.5 or 0 leave the
     * layout's own background and non-numeric text throws NumberFormatException.
     */
    @Override
    public void successStart(Map<String, Object> map) {
        if(map!=null) {
            if (map.get("rank1") != null && !TextUtils.isEmpty(""+map.get("rank1"))) {
                if (Double.parseDouble("" + map.get("rank1")) == 1) {
                    xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star1));
                } else if (Double.parseDouble("" + map.get("rank1")) == 2) {
                    xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star2));
                } else if (Double.parseDouble("" + map.get("rank1")) == 3) {
                    xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star3));
                } else if (Double.parseDouble("" + map.get("rank1")) == 4) {
                    xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star4));
                } else if (Double.parseDouble("" + map.get("rank1")) == 5) {
                    xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star5));
                }
            }
            if (map.get("rank2") != null && !TextUtils.isEmpty(""+map.get("rank2"))) {
                if (Double.parseDouble("" + map.get("rank2")) == 1) {
                    fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star1));
                } else if (Double.parseDouble("" + map.get("rank2")) == 2) {
                    fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star2));
                } else if (Double.parseDouble("" + map.get("rank2")) == 3) {
                    fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star3));
                } else if (Double.parseDouble("" + map.get("rank2")) == 4) {
                    fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star4));
                } else if (Double.parseDouble("" + map.get("rank2")) == 5) {
                    fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star5));
                }
            }
            if (map.get("rank3") != null && !TextUtils.isEmpty(""+map.get("rank3"))) {
                if (Double.parseDouble("" + map.get("rank3")) == 1) {
                    courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star1));
                } else if (Double.parseDouble("" + map.get("rank3")) == 2) {
                    courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star2));
                } else if (Double.parseDouble("" + map.get("rank3")) == 3) {
                    courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star3));
                } else if (Double.parseDouble("" + map.get("rank3")) == 4) {
                    courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star4));
                } else if (Double.parseDouble("" + map.get("rank3")) == 5) {
                    courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star5));
                }
            }
            // The review text is shown in a TextView, so it can be read but not edited.
            if (!TextUtils.isEmpty(""+map.get("content"))) {
                commendEdit.setText(""+map.get("content"));

            }
            // The raw URL is kept in the field for onClick, and only the displayed image gets the
            // suffix.
            if (!TextUtils.isEmpty(""+map.get("i1"))) {
                imageUrl1=""+map.get("i1");
                commendImage1.setImageURI(Uri.parse(imageUrl1+ "?imageView2/2/w/200"));
            }
            if (!TextUtils.isEmpty(""+map.get("i2"))) {
                imageUrl2=""+map.get("i2");
                commendImage2.setImageURI(Uri.parse(imageUrl2+ "?imageView2/2/w/200"));
            }
            if (!TextUtils.isEmpty(""+map.get("i3"))) {
                imageUrl3=""+map.get("i3");
                commendImage3.setImageURI(Uri.parse(imageUrl3+ "?imageView2/2/w/200"));
            }
            // pictures is filled only after all three fields are set, so its order always follows
            // image 1, 2, 3, skipping any that are empty.
            if(!TextUtils.isEmpty(imageUrl1)){
                pictures.add(imageUrl1);
            }
            if(!TextUtils.isEmpty(imageUrl2)){
                pictures.add(imageUrl2);
            }
            if(!TextUtils.isEmpty(imageUrl3)){
                pictures.add(imageUrl3);
            }
        }

    }

    /**
     * Shows the server's message and leaves the header from initView in place.
     */
    @Override
    public void failStart(String msg) {
        Toast.makeText(LookCommendActivity.this,msg,Toast.LENGTH_SHORT).show();
    }
}
