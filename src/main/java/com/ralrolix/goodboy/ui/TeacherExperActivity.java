/*
 * Lets a teacher view and edit one teaching-experience entry made of a start date, an end date and
 * free text. initData asks TeacherGet for the current user's profile, and successTeacherDetail
 * fills the three fields from it. The two date rows open pickers that write the chosen day into
 * their text views as year.month.day. The save button checks the start date and text, then sends
 * all three values through TeacherGet.updateExper. A successful update shows the returned message
 * and closes the screen, while a failure of either request only shows its message.
 */
package com.ralrolix.goodboy.ui;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.utils.CalendarUtil;
import com.ralrolix.goodboy.view.TeacherDetailView;
import com.ralrolix.goodboy.view.TeacherIdcardView;
import com.jaeger.library.StatusBarUtil;

import java.util.Calendar;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Implements the callback interfaces passed as the last argument to the TeacherGet calls, so both
 * request results come back to the success and fail methods below.
 */
@EActivity(R.layout.activity_teacher_exper)
public class TeacherExperActivity extends BaseActivity implements TeacherDetailView, TeacherIdcardView{
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.start_time_tv)
    TextView startTv;
    @ViewById(R.id.end_time_tv)
    TextView endTv;
    @ViewById(R.id.exper_edit)
    EditText experEdit;
    @ViewById(R.id.exper_save_image)
    ImageView saveImage;
    @ViewById(R.id.start_time_ll)
    LinearLayout startLl;
    @ViewById(R.id.end_time_ll)
    LinearLayout endLl;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initData() {
        // The answer arrives in successTeacherDetail or failTeacherDetail; only non-empty values
        // from it replace what the fields show.
        new TeacherGet().getTeacherProfile(App.getUserid(), this);
    }

    @Override
    public void initView() {
        // Colors the status bar and switches it to light mode, which gives it dark icons.
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("教学经历");
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        startLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on a date already shown in startTv;
                // Calendar.MONTH and the picker both count months from 0, so that value passes
                // through unchanged.
                DatePickerDialog dp = new DatePickerDialog(TeacherExperActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        long maxTime = datePicker.getMaxDate();
                        int currentYear = datePicker.getYear();
                        // The picker's month counts from 0, so 1 is added: a picked month index of
                        // 2 is shown as 3.
                        int currentMonth = datePicker.getMonth() + 1;
                        int currentDay = datePicker.getDayOfMonth();
                        startTv.setText(year + "." + currentMonth + "." + currentDay);
                        long current = CalendarUtil.timeStrToMillis(year + "-" + currentMonth + "-" + currentDay + " 00:00:00");
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });
        endLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the start picker but writes to endTv.
                DatePickerDialog dp = new DatePickerDialog(TeacherExperActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        long maxTime = datePicker.getMaxDate();
                        int currentYear = datePicker.getYear();
                        int currentMonth = datePicker.getMonth() + 1;
                        int currentDay = datePicker.getDayOfMonth();
                        endTv.setText(year + "." + currentMonth + "." + currentDay);
                        long current = CalendarUtil.timeStrToMillis(year + "-" + currentMonth + "-" + currentDay + " 00:00:00");
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });
        // The start date and the experience text are required; the end date is not checked and is
        // sent as whatever endTv shows.
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(startTv.getText())){
                    Toast.makeText(TeacherExperActivity.this, "请填写最近教学经历的开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(experEdit.getText())){
                    Toast.makeText(TeacherExperActivity.this, "请详细填写教学经历", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dates go as the displayed text, either as picked here or as loaded from the
                // profile, not as milliseconds.
                new TeacherGet().updateExper(App.getUserid(), startTv.getText().toString(), endTv.getText().toString(), experEdit.getText().toString(), TeacherExperActivity.this);
            }
        });
    }

    @Override
    public void successTeacherDetail(Map<String, Object> teacherDetail) {
        // Appending "" turns each map value into its string form before the empty check, and a
        // missing value would become the text "null", so it is skipped first. Only present,
        // non-empty values overwrite the view.
        if (teacherDetail.get("starttime") != null && !TextUtils.isEmpty(teacherDetail.get("starttime") + "")){
            startTv.setText(teacherDetail.get("starttime") + "");
        }
        if (teacherDetail.get("endtime") != null && !TextUtils.isEmpty(teacherDetail.get("endtime") + "")){
            endTv.setText(teacherDetail.get("endtime") + "");
        }
        if (teacherDetail.get("exper") != null && !TextUtils.isEmpty(teacherDetail.get("exper") + "")){
            experEdit.setText(teacherDetail.get("exper") + "");
        }
    }

    @Override
    public void failTeacherDetail(String errMsg) {
        // Only reports the error; the fields keep whatever they already held.
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successUpdate(String intro) {
        // Closing here means a failed save, handled by failUpdate, is the only case that leaves
        // the screen open to try again.
        Toast.makeText(this, intro, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failUpdate(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }
}
