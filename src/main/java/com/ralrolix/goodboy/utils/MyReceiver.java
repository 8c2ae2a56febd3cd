/*
 * Handles JPush broadcasts on a custom receiver. Each broadcast first registers a notification
 * builder under id 1 and then branches on the intent action. Custom messages are routed by title:
 * matching titles post the extras string to EventBus under a tag. Received notifications only log
 * their title, alert and extras, and opened notifications parse the extras as JSON. Any other
 * action is just logged.
 */
package com.ralrolix.goodboy.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ralrolix.goodboy.R;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver
{
    private static final String TAG = "MyReceiver";

    /**
     * Cached on this receiver instance and fetched lazily on the first onReceive.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (null == nm)
        {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();

        // The builder is rebuilt and registered under id 1 on every broadcast, before the action
        // is checked, so the registration happens whatever action arrives.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;  //设置为呼吸灯闪烁、自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setPushNotificationBuilder(1, builder);


        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
            Log.d("MyReceiver", "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
        {
            Log.d("MyReceiver", "接受到推送下来的自定义消息");
            // Prefixing an empty string turns a null extra into the text "null", so Log.d always
            // receives a non-null message.
            Log.d(TAG, "" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            Log.d("MyReceiver", "" + bundle.getString(JPushInterface.EXTRA_TITLE));
            Log.d("MyReceiver", "" + bundle.getString(JPushInterface.EXTRA_EXTRA));//这里是你收到的附加信息

            // The title picks the EventBus tag: msg1 to msg6 post the extras under a tag equal to
            // the title, and type0 posts under "message". The ifs are not chained, but the tags
            // all differ, so at most one post happens per message.
            if("msg6".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"msg6");
            }if("msg5".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"msg5");
            }if("msg4".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"msg4");
            }
            if("msg3".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"msg3");
            }
            if("msg2".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"msg2");
            }
            if("msg1".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"msg1");
            }if("type0".equals(bundle.getString(JPushInterface.EXTRA_TITLE))){
                EventBus.getDefault().post(bundle.getString(JPushInterface.EXTRA_EXTRA),"message");
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
        {

            Log.d("MyReceiver", "接受到推送下来的通知");


            // Notification extras are only logged on this path.
            receivingNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
        {
            Log.d("MyReceiver", "用户点击打开了通知");

            openNotification(context, bundle);
        } else
        {
            // Any other action, including a null one, reaches this branch, because equals returns
            // false for null.
            Log.d("MyReceiver", "Unhandled intent - " + intent.getAction());
        }
    }

    //  接收到推送下来的通知
    private void receivingNotification(Context context, Bundle bundle)
    {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.d("MyReceiver", " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.d("MyReceiver", "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d("MyReceiver", "extras : " + extras);
    }

    //  解析通知的附加信息
    private void openNotification(Context context, Bundle bundle)
    {
        String myValue = "";
        try
        {
            // A missing or malformed extras string throws and is caught below, which leaves
            // myValue empty; optString also returns an empty string when myKey is absent.
            JSONObject extrasJson = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            myValue = extrasJson.optString("myKey");
        } catch (Exception e)
        {
            Log.w(TAG, "Unexpected: extras is not a valid json", e);
        }

    }
}
