/*
 * Sets up a lesson room screen from its intent extras: role (2 when absent), courseId, roomName
 * and publishUrl. The labels and the end button's action depend on the role. For role 1, the end
 * button sends stopClass through TeacherGet with this activity as the callback. The answer comes
 * back through successUpdate and failUpdate. Success shows the message and closes the screen;
 * failure only shows it.
 */
package com.ralrolix.goodboy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.TeacherIdcardView;
import com.jaeger.library.StatusBarUtil;

/**
 * The class room of one lesson (extra roomName). Role 1 is the teacher, who publishes to publishUrl
 * and ends the lesson courseId with 结束上课; role 2 is a student, who only leaves. The video area
 * is a plain stand-in for the live picture.
 */
public class TeacherStartCourseActivity extends BaseActivity implements TeacherIdcardView {

    private RelativeLayout backRl;
    private TextView titleTv, roomTv, videoTv, endTv;

    private int role;
    private String courseId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_start_course);
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        // Without a role extra the screen behaves as a student room; only an explicit 1 enables
        // ending the lesson.
        role = getIntent().getIntExtra("role", 2);
        // A missing extra makes this null in place of the initial default; the value is only
        // passed on to stopClass.
        courseId = getIntent().getStringExtra("courseId");

        backRl = findViewById(R.id.back_rl);
        titleTv = findViewById(R.id.head_title_tv);
        roomTv = findViewById(R.id.start_course_room_tv);
        videoTv = findViewById(R.id.start_course_video_tv);
        endTv = findViewById(R.id.start_course_end_tv);

        titleTv.setText("课堂");
        roomTv.setText("房间：" + getIntent().getStringExtra("roomName"));
        if (role == 1) {
            videoTv.setText("正在上课：" + getIntent().getStringExtra("publishUrl"));
            endTv.setText("结束上课");
        } else {
            videoTv.setText("老师正在上课");
            endTv.setText("退出课堂");
        }

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        endTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher's screen stays open until the server answers; only successUpdate
                // closes it.
                if (role == 1) {
                    new TeacherGet().stopClass(App.getUserid(), courseId, TeacherStartCourseActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failUpdate(String msg) {
        // The screen stays open after a failure, so the end button can be tapped again.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
