// Stand-in for JMessage's cn.jpush.im.android.api.content.MessageContent: what a message carries.
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
