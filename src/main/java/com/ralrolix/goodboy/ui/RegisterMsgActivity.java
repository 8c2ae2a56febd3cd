/*
 * Collects optional profile details after registration: the child's birthday, area and
 * kindergarten, and which parent the user is. Each value is sent to the server through StudentGet
 * as soon as it is chosen, and the matching TextView is filled as a local record. The confirm
 * button sends nothing itself. It only checks that a parent choice and the three labels are set,
 * then opens MainActivity. Skip and back open MainActivity with no checks. The birthday and area
 * pickers come from SelectAddressDialog, which reports back through the SelectAddressInterface
 * methods. The UpdateProfileView results are ignored.
 */
package com.ralrolix.goodboy.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.CalendarUtil;
import com.ralrolix.goodboy.view.UpdateProfileView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register_msg)
public class RegisterMsgActivity extends BaseActivity implements UpdateProfileView, SelectAddressInterface {
    @ViewById(R.id.save_tv)
    TextView saveTv;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    @ViewById(R.id.persion_age_ll)
    LinearLayout ageLl;
    @ViewById(R.id.persion_school_ll)
    LinearLayout schoolLl;
    @ViewById(R.id.persion_address_ll)
    LinearLayout addressLl;
    @ViewById(R.id.test_radio_group)
    RadioGroup radioGroup;

    @ViewById(R.id.test_yes_radiobtn)
    RadioButton fatherRadioBtn;
    @ViewById(R.id.test_no_radiobtn)
    RadioButton motherRadioBtn;

    @ViewById(R.id.person_sure_tv)
    TextView sureTv;//完成保存

    @ViewById(R.id.persion_address_tv)
    TextView addressTv;
    @ViewById(R.id.persion_age_tv)
    TextView ageTv;
    @ViewById(R.id.persion_school_tv)
    TextView schoolTv;

    /**
     * Replaced on every birthday or area click, so it holds only the most recently opened picker.
     */
    private SelectAddressDialog dialog;

    /**
     * 0 means no choice yet and blocks the confirm button. It is 1 after test_yes_radiobtn is
     * checked and 2 after test_no_radiobtn.
     */
    private int parentMsg = 0;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        titleTv.setText("信息填写");
        // Relabels the header's save button as a skip action. Its listener only navigates.
        saveTv.setText("跳过");
    }

    @Override
    public void initListener() {
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity_.intent(RegisterMsgActivity.this).get());
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity_.intent(RegisterMsgActivity.this).get());
            }
        });
        ageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new SelectAddressDialog(RegisterMsgActivity.this);
                // The picked date returns through setTime, which both shows and uploads it.
                dialog.showDateDialog(RegisterMsgActivity.this, JMessageClient.getMyInfo());
            }
        });
        schoolLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText edit = new EditText(RegisterMsgActivity.this);
                edit.setSingleLine(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMsgActivity.this);
                builder.setTitle("请输入孩子的幼儿园!")
                        .setIcon(android.R.drawable.btn_star)
                        .setView(edit)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only an exactly empty string is rejected, so whitespace-only
                                // text is sent. The label is set right after the request is made,
                                // without waiting for the server reply.
                                if (!edit.getText().toString().equals("")) {
                                    String content = edit.getText().toString();
                                    new StudentGet().updateSchool(App.getUserid(), content, RegisterMsgActivity.this);
                                    schoolTv.setText(content);
                                } else {
                                    Toast.makeText(RegisterMsgActivity.this, "幼儿园不能不填哦", Toast.LENGTH_SHORT).show();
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
                // The chosen area returns in two calls: setAddress uploads the three parts and
                // setAreaString fills the label.
                dialog = new SelectAddressDialog(RegisterMsgActivity.this, RegisterMsgActivity.this, 3, null, JMessageClient.getMyInfo());
                dialog.showDialog();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, which matches checkedId. Each change
                // uploads at once, so switching buttons sends a second update that replaces the
                // first choice on the server.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.test_yes_radiobtn:
                        parentMsg = 1;
                        new StudentGet().updateParent(App.getUserid(), parentMsg, RegisterMsgActivity.this);
                        break;
                    case R.id.test_no_radiobtn:
                        parentMsg = 2;
                        new StudentGet().updateParent(App.getUserid(), parentMsg, RegisterMsgActivity.this);
                        break;
                }
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first missing item is reported, in this order: parent choice, birthday,
                // area, school. The checks read the labels, so they confirm local selection, not a
                // successful save.
                if (parentMsg == 0) {
                    Toast.makeText(RegisterMsgActivity.this, "请选择您是孩子的？", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(ageTv.getText())) {
                    Toast.makeText(RegisterMsgActivity.this, "请填写孩子的生日", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(addressTv.getText())) {
                    Toast.makeText(RegisterMsgActivity.this, "请选择区域", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(schoolTv.getText())) {
                    Toast.makeText(RegisterMsgActivity.this, "请填写孩子的学校或者幼儿园", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(MainActivity_.intent(RegisterMsgActivity.this).get());
                }
            }
        });
    }

    /**
     * The upload result is not used. Labels keep whatever was chosen locally.
     */
    @Override
    public void successUpdate(String msg) {

    }

    @Override
    public void failUpdate(String msg) {

    }

    @Override
    public void setTime(String time) {
        ageTv.setText(time);
        // The date is given midnight as its time and converted from milliseconds to whole seconds.
        // For example, 1500000000123 ms becomes "1500000000", because integer division drops the
        // remainder.
        long seconds = CalendarUtil.timeStrToMillis(time + " 00:00:00") / 1000;
        new StudentGet().updateBirth(App.getUserid(), seconds+"", this);
    }

    /**
     * Required by SelectAddressInterface; this screen has no gender field.
     */
    @Override
    public void setGender(String gender) {
    }

    @Override
    public void setAddress(String province, String city, String district) {
        // Uploads the three area parts only; the label text comes separately through
        // setAreaString.
        new StudentGet().updateProvince(App.getUserid(), province, city, district, this);
    }

    @Override
    public void setAreaString(String areaStr) {
        addressTv.setText(areaStr);
    }
}
