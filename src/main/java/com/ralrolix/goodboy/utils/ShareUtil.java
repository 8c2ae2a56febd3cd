/*
 * Opens the one-key share panel of the ShareSDK library with preset or caller-supplied content.
 * Callers reach the methods through a lazily created singleton. Each call builds a fresh
 * OnekeyShare, sets a title, text, image and links as needed, disables SSO during authorisation
 * and shows the panel for the given context. No state is kept between shares.
 */
package com.ralrolix.goodboy.utils;

import android.content.Context;

import cn.sharesdk.wechat.moments.WechatMoments;

import onekeyshare.OnekeyShare;

public class ShareUtil {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile ShareUtil instance = null;

    private ShareUtil() {
    }

    public static ShareUtil getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (ShareUtil.class) {
                if (instance == null) {
                    instance = new ShareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 应用分享
     */
    public void share(Context context){
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("宝贝道");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("让您的宝贝能说会道！");
        //网络图片的url
        oks.setImageUrl("http://www.kidsapp.example/template/mobile/new2/static/display/logo.png");
        //分享链接
        oks.setUrl("http://www.kidsapp.example/index.php/mobile/baby/share_download");
        // The title link points to the same download link as the shared URL.
        oks.setTitleUrl("http://www.kidsapp.example/index.php/mobile/baby/share_download");
        oks.show(context);
    }

    /**
     * 分享链接
     * @param context
     * @param title
     * @param content
     * @param article
     */
    public void shareUrl(Context context,String title,String content,String article){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setText(content);
        oks.setImageUrl("http://download.sdk.mob.com/web/images/2018/05/31/15/1527751550642/128_128_9.05.png");
        // article serves as both the shared link and the title link, while the image is always a
        // fixed remote icon.
        oks.setUrl(article);
        oks.setTitleUrl(article);
        oks.show(context);
    }

    /**
     * 分享图片
     * @param context
     * @param imageUrl
     */
    public void shareImage(Context context,String imageUrl){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // Only an image is set, so this share carries no title, text or link.
        oks.setImageUrl(imageUrl);
        oks.show(context);
    }

    /**
     * 微信朋友圈
     */
    public void shareWechatCore(Context context, String imageUrl){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImageUrl(imageUrl);
        // Fixing the platform sends the share straight to WeChat Moments instead of showing the
        // platform picker.
        oks.setPlatform(WechatMoments.NAME);
        oks.show(context);
    }

    /**
     * 微信好友
     * @param context
     */
    public void shareWechat(Context context) {
    }
}
