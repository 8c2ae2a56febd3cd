// Stand-in for JMessage's cn.jpush.im.android.api.model.Conversation: a single chat with one user, kept in memory.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Conversation {
    private static final Map<String, Conversation> conversations = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();

    /** The same conversation each time for the same user and key. */
    public static synchronized Conversation createSingleConversation(String userName, String appKey) {
        String key = userName + "@" + appKey;
        if (!conversations.containsKey(key)) {
            conversations.put(key, new Conversation());
        }
        return conversations.get(key);
    }

    /** The messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public synchronized Message createSendTextMessage(String text) {
        Message message = new Message(new TextContent(text), MessageDirect.send);
        messages.add(message);
        return message;
    }
}
