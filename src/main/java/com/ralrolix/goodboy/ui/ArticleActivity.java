/*
 * Shows a web article in an X5 web view with a drop-down menu to collect or share it. before reads
 * the URL, title, description and article id from the launching intent. initView configures and
 * loads the web view, builds the popup and, for a logged-in user, asks ParentGet for the article's
 * collect state. That state lands in isCollect through successArticle. It decides both the menu
 * label and which collect request the save item sends, and it is fetched again after each
 * successful collect request.
 */
package com.ralrolix.goodboy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.utils.ShareUtil;
import com.ralrolix.goodboy.utils.X5WebView;
import com.ralrolix.goodboy.view.ArticleView;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_article)
public class ArticleActivity extends BaseActivity implements FollowStoryView, ArticleView{
    @ViewById(R.id.setting_back)
    RelativeLayout backRl;
    @ViewById(R.id.article_title_tv)
    TextView titleTv;
    private TextView saveTv;
    @ViewById(R.id.education_save)
    ImageView menuImage;
    @ViewById(R.id.web_view)
    X5WebView webView;
    private String webUrl="";
    private String content="";
    private String desc="";
    private PopupWindow cardPop;
    private String articleId="";
    /**
     * 1 means not collected and 2 means collected; it starts at 1 and changes only in
     * successArticle.
     */
    private int isCollect=1;
    @Override
    public void before() {
        super.before();
        webUrl=getIntent().getStringExtra("web_url");
        content=getIntent().getStringExtra("content");
        desc=getIntent().getStringExtra("desc");
        articleId=getIntent().getStringExtra("articleId");
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xFFFFFFFE, 1);
        StatusBarUtil.setLightMode(this);

        // initPop must run before the menu listener can fire, because it creates saveTv and
        // cardPop.
        initPop();
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);

        webSetting.setSupportMultipleWindows(false);

        webSetting.setAppCacheEnabled(true);

        // Pages are loaded from the network each time rather than served from the cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);

        webSetting.setJavaScriptEnabled(true);

        webSetting.setLoadWithOverviewMode(true);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setGeolocationEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        titleTv.setText(content);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        IX5WebViewExtension ix5 = webView.getX5WebViewExtension();
        // The extension can be null, so scroll bar fading is turned off only when it exists.
        if(ix5 != null){
            ix5.setScrollBarFadingEnabled(false);

        }
        webView.loadUrl(webUrl);

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardPop.showAsDropDown(menuImage);
                if(isCollect==1) {
                    saveTv.setText("收藏");
                }else
                    saveTv.setText("取消收藏");
            }
        });

        // Without a user id no state request is sent, so isCollect stays 1 and the menu always
        // shows the collect label.
        if(!TextUtils.isEmpty(App.getUserid()))
            new ParentGet().getArticle(App.getUserid(),articleId,this);
    }
    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.save_pop, null);
        saveTv = (TextView) view.findViewById(R.id.save_tv);
        TextView shareTv = (TextView) view.findViewById(R.id.share_tv);

        cardPop = new PopupWindow(view);
        cardPop.setFocusable(true);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        // The popup is a fixed fraction of the screen: on a 1080 by 1920 display it is 216 wide
        // and 240 high.
        cardPop.setWidth(width / 5);
        cardPop.setHeight(height / 8);

        cardPop.setOutsideTouchable(true);

        // A background drawable is set so that the outside-touch and focus settings can dismiss
        // the popup on older platform versions.
        cardPop.setBackgroundDrawable(new BitmapDrawable());



        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(App.getUserid())){
                    // isCollect 1 sends 0 as the third argument, any other value sends 1.
                    if(isCollect==1)
                        new ParentGet().collectParent(App.getUserid(),articleId,0,ArticleActivity.this);
                    else
                        new ParentGet().collectParent(App.getUserid(),articleId,1,ArticleActivity.this);

                }else{
                    // Without a user id no request is made and a dialog offers to open the login
                    // screen; the popup is dismissed in either case.
                    new AlertDialog.Builder(ArticleActivity.this)
                            .setTitle("宝贝道提示!")
                            .setMessage("请先登录?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    startActivity(LoginMainActivity_.intent(ArticleActivity.this).get());


                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }

                cardPop.dismiss();
            }

        });

        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.getInstance().shareUrl(ArticleActivity.this,content,desc,webUrl);
                cardPop.dismiss();
            }
        });



    }
    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy and the field is nulled so the activity
        // no longer holds it.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
    @Override
    public void successFollow(String msg) {
        Toast.makeText(ArticleActivity.this,msg, Toast.LENGTH_SHORT).show();
        // Fetching the article again updates isCollect, so the next menu opening shows the new
        // label.
        new ParentGet().getArticle(App.getUserid(),articleId,this);
    }

    @Override
    public void failFollow(String msg) {
        Toast.makeText(ArticleActivity.this,msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successArticle(Map<String, Object> map) {
        // The value is turned into a string and parsed as a double, so both 0 and 0.0 give
        // isCollect 1 and any other number gives 2. A missing key becomes the text null, which
        // Double.parseDouble rejects with an exception.
        if(Double.parseDouble(map.get("is_collect")+"")==0)
            isCollect=1;
        else
            isCollect=2;
    }

    @Override
    public void failArticle(String msg) {

    }
}
