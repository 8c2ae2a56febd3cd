/*
 * Shows the profile of a user who is not a friend and opens a chat with them. onCreate reads
 * targetId and targetAppKey, shows the id as a placeholder name, and asks StudentGet for the
 * profile with the logged-in user's id. successProfile swaps in the name and avatar; failProfile
 * shows the message as a toast. The chat button passes nickname as the chat title, so the chat
 * gets the real name only if the profile arrived before the tap.
 */
package com.ralrolix.goodboy.jiguang.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.BaseActivity;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.jaeger.library.StatusBarUtil;

import java.util.Map;

/**
 * The chat profile of a user who is not a friend (targetId of targetAppKey): avatar and name, and
 * 发消息 to open the chat with them.
 */
public class GroupNotFriendActivity extends BaseActivity implements StudentProfileView {

    private RelativeLayout backRl;
    private TextView titleTv, nameTv, chatTv;
    private SimpleDraweeView headImage;

    private String targetId = "";
    private String targetAppKey = "";
    /**
     * The chat title: the user's name once the profile has come, else the id.
     */
    private String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_not_friend);
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        targetId = getIntent().getStringExtra("targetId");
        targetAppKey = getIntent().getStringExtra("targetAppKey");
        // The id stands in as the shown name and the chat title until successProfile replaces it.
        nickname = targetId;

        backRl = findViewById(R.id.back_rl);
        titleTv = findViewById(R.id.head_title_tv);
        nameTv = findViewById(R.id.friend_name_tv);
        chatTv = findViewById(R.id.friend_chat_tv);
        headImage = findViewById(R.id.friend_head_image);
        titleTv.setText("详细资料");
        nameTv.setText(nickname);

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupNotFriendActivity.this, ChatActivity.class);
                intent.putExtra("conv_title", nickname);
                intent.putExtra("targetId", targetId);
                intent.putExtra("targetAppKey", targetAppKey);
                startActivity(intent);
            }
        });
        // The answer comes back later, through successProfile or failProfile, which this activity
        // implements as StudentProfileView.
        new StudentGet().getSomeProfile(App.getUserid(), targetId, this);
    }

    @Override
    public void successProfile(Map<String, Object> map) {
        // map.get returns an Object, so prefixing it with "" turns it into a String before the
        // empty check.
        if (!TextUtils.isEmpty("" + map.get("name"))) {
            nickname = "" + map.get("name");
            nameTv.setText(nickname);
        }
        if (!TextUtils.isEmpty("" + map.get("head_pic"))) {
            headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        }
    }

    @Override
    public void failProfile(String msg) {
        // Only a toast is shown; the id stays as the shown name and the chat title.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
