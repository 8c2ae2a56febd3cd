/*
 * Shows the signed-in user's profile and lets each row be edited in place. Loading starts in
 * initData, which asks StudentGet for the profile of App.getUserid(); the reply arrives in
 * successProfile, which fills the labels. Each row's click listener opens a picker or text dialog
 * and sends the new value through StudentGet with this activity as the callback. The birth,
 * gender, name and signature rows then write their label at once, while the address row waits for
 * the address dialog to call back. The activity is registered with JMessageClient and EventBus
 * from before() until onDestroy(), and the head image is refreshed from a "headurl" event.
 */
package com.ralrolix.goodboy.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.CalendarUtil;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.jaeger.library.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_teacher_person)
public class TeacherPersonActivity extends BaseActivity implements UpdateProfileView, StudentProfileView, SelectAddressInterface {

    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.teacher_head_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.teacher_head_ll)
    LinearLayout headLl;
    @ViewById(R.id.teacher_bitrh_ll)
    LinearLayout birthLl;
    @ViewById(R.id.teacher_bitrh_tv)
    TextView birthTv;
    @ViewById(R.id.teacher_gender_ll)
    LinearLayout genderLl;
    @ViewById(R.id.teacher_name_ll)
    LinearLayout nameLl;
    @ViewById(R.id.teacher_name_tv)
    TextView nameTv;
    @ViewById(R.id.teacher_sign_ll)
    LinearLayout signLl;
    @ViewById(R.id.teacher_sign_tv)
    TextView signTv;
    @ViewById(R.id.teacher_address_ll)
    LinearLayout addressLl;
    @ViewById(R.id.teacher_address_tv)
    TextView addressTv;
    @ViewById(R.id.teacher_gender_tv)
    TextView genderTv;
    /**
     * A new dialog is created on each click of the address row, and this field holds the latest
     * one.
     */
    private SelectAddressDialog dialog;
    /**
     * Holds the raw head-picture URL from the profile, without the thumbnail query. It stays empty
     * until successProfile finds a non-empty head_pic, and it is passed to HeadActivity as the
     * "headurl" extra.
     */
    private String imageUrl = "";


    @Override
    public void before() {
        super.before();
        // Both registrations are undone in onDestroy. updateMsg receives "headurl" events only
        // while this EventBus registration is active.
        JMessageClient.registerEventReceiver(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xFFFFFFFE, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("个人资料");
    }

    @Override
    public void initData() {
        // This activity is the StudentProfileView passed here, so the profile arrives later in
        // successProfile or failProfile.
        new StudentGet().getUserProfile(App.getUserid(), this);
        new TokenGet().getToken();
    }

    @Override
    public void initListener() {

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the "update1" tag before finishing so that subscribers of that tag can
                // react to edits made here. onBackPressed posts the same event, so both ways out
                // behave alike.
                EventBus.getDefault().post("update1", "update1");
                finish();
            }

        });
        headLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the raw URL, which is still empty if the profile has not loaded or
                // has no head picture.
                startActivity(HeadActivity_.intent(TeacherPersonActivity.this).extra("headurl", imageUrl).get());
            }
        });
        birthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date. Its year, month and day are read from three
                // separate Calendar instances.
                DatePickerDialog dp = new DatePickerDialog(TeacherPersonActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // 获取最大的时间
                        long maxDate = view.getMaxDate();
                        int currentYear = view.getYear();
                        // DatePicker months are zero-based, so one is added. Picking the third
                        // month gives view.getMonth() 2 and currentMonth 3.
                        int currentMonth = view.getMonth() + 1;
                        int currentDay = view.getDayOfMonth();
                        // The label uses the 年/月/日 form, while successProfile shows a loaded
                        // birthday as yyyy-MM-dd.
                        birthTv.setText(year + "年" + currentMonth + "月" + dayOfMonth + "日");
                        // Example: year Y, month 3 and day 5 build "Y-3-5 00:00:00". CalendarUtil
                        // turns this into milliseconds, and dividing by 1000 gives whole seconds,
                        // the unit that successProfile multiplies by 1000 when it reads birthday.
                        long timer = CalendarUtil.timeStrToMillis(year + "-" + currentMonth + "-" + dayOfMonth + " 00:00:00") / 1000;
                        new StudentGet().updateBirth(App.getUserid(), timer + "", TeacherPersonActivity.this);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });
        genderLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is 男 and index 1 is 女, and setSingleChoiceItems pre-checks index 0.
                String[] sex = {"男", "女"};
                AlertDialog.Builder builder = new AlertDialog.Builder(TeacherPersonActivity.this);
                builder.setIcon(android.R.drawable.btn_star);
                builder.setTitle("选择您的性别!");
                builder.setSingleChoiceItems(sex, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores 1 for 男 and 2 for 女, the codes sent to updateSex. The value stays
                        // in the field after the dialog closes.
                        sexChoice = which + 1;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sexChoice is 0 when no item was tapped, which matches the pre-checked 男,
                        // so both 0 and 1 send code 1.
                        if (sexChoice == 0 || sexChoice == 1) {
                            new StudentGet().updateSex(App.getUserid(), 1, TeacherPersonActivity.this);
                            genderTv.setText("男");
                        } else {
                            new StudentGet().updateSex(App.getUserid(), 2, TeacherPersonActivity.this);
                            genderTv.setText("女");
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        nameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText edit = new EditText(TeacherPersonActivity.this);
                edit.setSingleLine(true);
                // LengthFilter stops input past 10 characters, including pasted text, so in
                // practice only an empty name reaches the toast below.
                edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                new AlertDialog.Builder(TeacherPersonActivity.this).setTitle("请输入你名字!")
                        .setIcon(android.R.drawable.btn_star).setView(edit)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (edit.getText().toString().equals("") || edit.getText().length() > 10) {
                                    Toast.makeText(TeacherPersonActivity.this, "名字不能超过10个字哦", Toast.LENGTH_SHORT).show();
                                } else {
                                    String name = edit.getText().toString();
                                    // The label changes immediately, and successUpdate and
                                    // failUpdate leave it as is whatever the server answers.
                                    new StudentGet().updateName(App.getUserid(), name, TeacherPersonActivity.this);
                                    nameTv.setText(name);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });

        signLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText edit = new EditText(TeacherPersonActivity.this);

                edit.setSingleLine(true);
                new AlertDialog.Builder(TeacherPersonActivity.this).setTitle("请输入个人签名!")
                        .setIcon(android.R.drawable.btn_star).setView(edit)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only an empty signature is refused; this field has no length
                                // limit.
                                if (edit.getText().toString().equals("")) {
                                    Toast.makeText(TeacherPersonActivity.this, "签名不能不填哦", Toast.LENGTH_SHORT).show();
                                } else {
                                    String signature = edit.getText().toString();
                                    new StudentGet().updateSign(App.getUserid(), signature, TeacherPersonActivity.this);
                                    signTv.setText(signature);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });

        addressLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is passed as both the context and the SelectAddressInterface
                // callback, so the chosen area comes back through setAreaString and setAddress.
                // The dialog also receives the current JMessage user's info.
                dialog = new SelectAddressDialog(TeacherPersonActivity.this, TeacherPersonActivity.this, 3, null, JMessageClient.getMyInfo());
                dialog.showDialog();
            }
        });
    }


    /**
     * Shows the string posted under the "headurl" tag as the head image. Unlike successProfile, it
     * does not update imageUrl.
     */
    @Subscriber(tag = "headurl")
    public void updateMsg(String msg) {
        headImage.setImageURI(Uri.parse(msg));
    }


    /**
     * 0 means no gender has been tapped since the activity started; 1 and 2 are the list index
     * plus one.
     */
    private int sexChoice = 0;

    /**
     * Each value is turned into text by concatenating it with an empty string, and a label is
     * written only when that text is non-empty, so rows with empty values keep their layout
     * defaults.
     */
    @Override
    public void successProfile(Map<String, Object> map) {
        if (!TextUtils.isEmpty(map.get("head_pic") + "")) {
            imageUrl = map.get("head_pic") + "";
            // The view loads a smaller copy by appending an image-processing query for a 200-pixel
            // width, while imageUrl keeps the plain URL.
            headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        }
        if (!TextUtils.isEmpty(map.get("birthday") + "")) {
            // birthday holds seconds, and multiplying by 1000 gives the milliseconds that Date
            // expects: 86400 becomes 86,400,000. The text is formatted in the device's default
            // time zone.
            Date d = new Date(Long.parseLong(map.get("birthday") + "") * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            birthTv.setText(sdf.format(d));
        }


        if (!TextUtils.isEmpty(map.get("sex_text") + "")) {
            genderTv.setText(map.get("sex_text") + "");
        }
        if (!TextUtils.isEmpty(map.get("name") + "")) {
            nameTv.setText(map.get("name") + "");
        }
        if (!TextUtils.isEmpty(map.get("signature") + "")) {
            signTv.setText(map.get("signature") + "");
        }
        if (!TextUtils.isEmpty(map.get("province") + "")) {
            // Only province is checked; city and district are joined with "-" as they are.
            addressTv.setText(map.get("province") + "-" + map.get("city") + "-" + map.get("district"));
        }
    }

    @Override
    public void failProfile(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void successUpdate(String msg) {

    }

    @Override
    public void failUpdate(String msg) {

    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in before() ahead of super.onDestroy(), so neither event
        // source keeps delivering to a finished activity.
        JMessageClient.unRegisterEventReceiver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post("update1", "update1");
        super.onBackPressed();

    }

    @Override
    public void setAreaString(String area) {
        // Shows the area text reported by the address dialog; saving it to the server happens in
        // setAddress instead.
        addressTv.setText(area);
    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void setGender(String gender) {

    }

    @Override
    public void setAddress(String province, String city, String district) {
        // Sends the three address parts to the server with this activity as the UpdateProfileView
        // callback.
        StudentGet studentGet = new StudentGet();
        studentGet.updateProvince(App.getUserid(), province, city, district, this);
    }
}
