// Stand-in for JMessage's cn.jpush.im.android.api.JMessageClient: the chat service's client, with its state kept in memory (no chat server).
package cn.jpush.im.android.api;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    /** The application key the logged-in user belongs to. */
    private static final String APP_KEY = "goodboy";

    private static UserInfo myInfo;

    /** Logs the user in; the callback answers 0 on the main thread. */
    public static void login(final String userName, String password, final BasicCallback callback) {
        synchronized (JMessageClient.class) {
            myInfo = new UserInfo(userName, APP_KEY);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, "Success");
                }
            });
        }
    }

    public static synchronized void logout() {
        myInfo = null;
    }

    /** The logged-in user, or null when nobody is logged in. */
    public static synchronized UserInfo getMyInfo() {
        return myInfo;
    }

    /** Sends the message: with no chat server it is delivered at once, and its callback answers 0 on the main thread. */
    public static void sendMessage(final Message message) {
        if (message.getOnSendCompleteCallback() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    message.getOnSendCompleteCallback().gotResult(0, "Success");
                }
            });
        }
    }

    /** No chat server sends events. */
    public static void registerEventReceiver(Object receiver) {
    }

    public static void unRegisterEventReceiver(Object receiver) {
    }
}
