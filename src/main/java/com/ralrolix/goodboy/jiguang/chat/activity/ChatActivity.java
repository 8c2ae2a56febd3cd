/*
 * Shows one chat conversation as plain text lines and sends typed text into it. onCreate opens the
 * single conversation from the intent's targetId and targetAppKey, binds the lines list to the
 * list view through an ArrayAdapter, and fills it once with showMessages. Sending builds a text
 * message on the same conversation and hands it to JMessageClient. When the send callback reports
 * code 0, showMessages rebuilds the whole list from the conversation, so a sent line appears only
 * after the send has succeeded.
 */
package com.ralrolix.goodboy.jiguang.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.ui.BaseActivity;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

/**
 * One-to-one chat with targetId (of targetAppKey), titled conv_title: the conversation's text
 * messages and a box to send one.
 */
public class ChatActivity extends BaseActivity {

    private RelativeLayout backRl;
    private TextView titleTv, sendTv;
    private ListView chatList;
    private EditText inputEdit;

    private Conversation conversation;
    /**
     * The name put in front of received lines and shown in the header; it is read from conv_title
     * in onCreate.
     */
    private String title = "";
    private ArrayAdapter<String> adapter;
    /**
     * The adapter is built over this list. showMessages clears and refills it in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<String> lines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        title = getIntent().getStringExtra("conv_title");
        // The conversation must exist before showMessages runs, because that method reads every
        // message from it.
        conversation = Conversation.createSingleConversation(getIntent().getStringExtra("targetId"), getIntent().getStringExtra("targetAppKey"));

        backRl = findViewById(R.id.back_rl);
        titleTv = findViewById(R.id.head_title_tv);
        chatList = findViewById(R.id.chat_list);
        inputEdit = findViewById(R.id.chat_input_edit);
        sendTv = findViewById(R.id.chat_send_tv);
        titleTv.setText(title);
        // Each line is shown in chat_item_tv of the item_chat row layout.
        adapter = new ArrayAdapter<>(this, R.layout.item_chat, R.id.chat_item_tv, lines);
        chatList.setAdapter(adapter);
        showMessages();

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of whitespace counts as empty and is refused with a toast.
                // Otherwise the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    Toast.makeText(ChatActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Message message = conversation.createSendTextMessage(inputEdit.getText().toString());
                message.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        if (responseCode == 0) {
                            showMessages();
                        } else {
                            Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                JMessageClient.sendMessage(message);
                // The box is cleared as soon as the message is handed off, before the send result
                // arrives. A failed send only shows a toast and does not put the text back.
                inputEdit.setText("");
            }
        });
    }

    /**
     * One line per text message, oldest first: "我：…" for what was sent, "<title>：…" for what
     * came in.
     */
    private void showMessages() {
        // The list is rebuilt from scratch each time, so calling this again never duplicates
        // lines.
        lines.clear();
        List<Message> messages = conversation.getAllMessage();
        if (messages != null) {
            for (Message message : messages) {
                // Only text content is shown; a message with any other content type is skipped.
                if (message.getContent() instanceof TextContent) {
                    String text = ((TextContent) message.getContent()).getText();
                    lines.add((message.getDirect() == MessageDirect.send ? "我" : title) + "：" + text);
                }
            }
        }
        // notifyDataSetChanged is needed because lines was changed directly, not through the
        // adapter.
        adapter.notifyDataSetChanged();
    }
}
