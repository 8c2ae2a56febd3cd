/*
 * Verification centre with two rows: identity and teacher qualification. On start it asks
 * TeacherGet for the current user's teacher profile. Any row whose flag equals 1 is relabelled as
 * verified and recoloured. Tapping a row opens IDcardActivity or TeacherQualifiedActivity.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.TeacherDetailView;
import com.jaeger.library.StatusBarUtil;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_renzhen)
public class RenzhenActivity extends BaseActivity implements TeacherDetailView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.renzhen_name_ll)
    LinearLayout renzhenNameLl;
    @ViewById(R.id.renzhen_name_tv)
    TextView renzhenNameTv;
    @ViewById(R.id.renzhen_teacher_ll)
    LinearLayout renzhenTeacherLl;
    @ViewById(R.id.renzhen_teacher_tv)
    TextView renzhenTeacherTv;


    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("认证中心");
    }

    @Override
    public void initData() {
        // Uses the user id stored in App at login. The reply arrives in successTeacherDetail or
        // failTeacherDetail.
        new TeacherGet().getTeacherProfile(App.getUserid(), this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        renzhenNameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IDcardActivity_.intent(RenzhenActivity.this).get());
            }
        });
        renzhenTeacherLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(TeacherQualifiedActivity_.intent(RenzhenActivity.this).get());
            }
        });
    }

    @Override
    public void successTeacherDetail(Map<String, Object> result) {
        // The flag may arrive as a number or a string. Appending "" before parseDouble handles
        // both, so 1.0 becomes "1.0" and compares equal to 1, while a missing key leaves the row's
        // default text. Text that is not numeric would throw NumberFormatException.
        if (result.get("is_passed") != null && Double.parseDouble(result.get("is_passed") + "") == 1) {
            renzhenNameTv.setText("已认证");
            renzhenNameTv.setTextColor(getResources().getColor(R.color.renzhen_ispass_text));
        }
        // Same check for the qualification row. Rows are only ever switched to verified here,
        // never back.
        if (result.get("is_passed2") != null && Double.parseDouble(result.get("is_passed2") + "") == 1) {
            renzhenTeacherTv.setText("已认证");
            renzhenTeacherTv.setTextColor(getResources().getColor(R.color.renzhen_ispass_text));
        }
    }

    @Override
    public void failTeacherDetail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
