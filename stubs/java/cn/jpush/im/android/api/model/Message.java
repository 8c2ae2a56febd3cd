// Stand-in for JMessage's cn.jpush.im.android.api.model.Message: one message of a conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final MessageContent content;
    private final MessageDirect direct;
    private BasicCallback onSendComplete;

    Message(MessageContent content, MessageDirect direct) {
        this.content = content;
        this.direct = direct;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }
}
