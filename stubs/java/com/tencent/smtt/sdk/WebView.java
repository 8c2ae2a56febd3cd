// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebView: renders with the system android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class WebView extends FrameLayout {
    private final android.webkit.WebView systemWebView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        systemWebView = new android.webkit.WebView(context);
        settings = new WebSettings(systemWebView.getSettings());
        addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return settings;
    }

    /**
     * Only url override, page start and page finish reach the client here, while the X5 WebView
     * also passes its client other page events, such as load errors.
     */
    public void setWebViewClient(final WebViewClient client) {
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client != null && client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                if (client != null) {
                    client.onPageStarted(WebView.this, url, favicon);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (client != null) {
                    client.onPageFinished(WebView.this, url);
                }
            }
        });
    }

    /** Null: without the X5 core the system renderer is used, and it has no X5 extension. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    /** The view that draws the page. */
    public View getView() {
        return systemWebView;
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void destroy() {
        removeView(systemWebView);
        systemWebView.destroy();
    }
}
