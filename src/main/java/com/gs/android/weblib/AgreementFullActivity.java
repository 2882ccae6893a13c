/*
 * Shows an agreement link full screen inside a web view. onCreate sets the layout, builds a web
 * view into its frame, and loads the url from the intent with language parameters added. Links
 * stay inside the web view, and the public handlers go back, go forward, reload or close the
 * screen. onDestroy detaches and destroys the web view.
 */
package com.gs.android.weblib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

public class AgreementFullActivity extends BaseWebActivity {

    private String url;
    private CustomWebView mWebView;

    private TextView tvTitle;
    /**
     * type is read from the intent in initView but not used anywhere else in this class.
     */
    private String type;
    private FrameLayout llWebView;

    /**
     * This must run after initView because it loads into mWebView. A missing or empty url leaves
     * the web view blank.
     */
    private void initData() {
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = getUrlWithLangParams(url);
        mWebView.loadUrl(url);
    }

    private void initView() {
        llWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));
        type = getIntent().getStringExtra("type");
        // The web view is created in code and added to the frame rather than declared in the
        // layout, so onDestroy can take it out and destroy it.
        mWebView = new CustomWebView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, layoutParams);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //设置是否支持Js
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.setWebViewClient(new WebViewClient() {

            //覆盖shouldOverrideUrlLoading 方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load each link itself instead of handing it to
                // another app.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_full"));
        // initView comes first so that the web view exists before initData loads into it.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The frame's parent is emptied, which removes both the frame and the web view from
            // the window before the web view is destroyed.
            ViewGroup parent = (ViewGroup) llWebView.getParent();
            parent.removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 返回页
     */
    public void webBack(View view) {
        // Nothing happens when there is no earlier page in the history.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * 关闭页
     */
    public void webClose(View view) {
        finish();
    }

    /**
     * 前进页
     */
    public void webForward(View view) {
        // Nothing happens when there is no later page in the history.
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    /**
     * 刷新页
     */
    public void webRefresh(View view) {
        mWebView.reload();
    }
}
