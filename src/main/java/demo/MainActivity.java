/*
 * Test screen for joining a live room. The join button checks that a room name was typed and, if
 * so, starts TeacherStartCourseActivity with the extras role set to 2 and roomName set to the
 * typed text. The back button only closes this screen.
 */
package demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.ui.TeacherStartCourseActivity;

/**
 * The settings' live test: a room name typed here opens the class room as a student (role 2).
 */
public class MainActivity extends AppCompatActivity {

    private EditText roomEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_main);
        ((TextView) findViewById(R.id.head_title_tv)).setText("测试直播");
        roomEdit = findViewById(R.id.demo_room_edit);

        findViewById(R.id.back_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.demo_join_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats only an empty field as missing, so a name made only of
                // spaces is passed on as typed. An empty field shows a short toast and starts
                // nothing.
                if (TextUtils.isEmpty(roomEdit.getText())) {
                    Toast.makeText(MainActivity.this, "请输入房间名", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MainActivity.this, TeacherStartCourseActivity.class);
                    intent.putExtra("role", 2);
                    // The Editable is turned into a String before it goes into the intent, so the
                    // typed text travels as a plain String extra.
                    intent.putExtra("roomName", roomEdit.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }
}
