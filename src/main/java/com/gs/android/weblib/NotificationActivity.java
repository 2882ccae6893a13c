/*
 * Shows a web page whose URL comes from the launching Intent's url extra, in a dialog-style layout
 * with back, forward, refresh and close handlers. initView creates the WebView and places it in
 * the layout's container, and initData adds language parameters to the URL and loads it. On a
 * configuration change the layout is set again and the WebView is destroyed and rebuilt, so the
 * page reloads from the same Intent URL.
 */
package com.gs.android.weblib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

public class NotificationActivity extends BaseWebActivity {
    private CustomWebView mWebView;
    private FrameLayout llWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_dialog"));
        initView();
        initData();
    }

    public void initView() {
        llWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));
        mWebView = new CustomWebView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, layoutParams);
    }

    public void initData() {
        String notificationUrl = getIntent().getStringExtra("url");
        // With no url extra the WebView stays blank and the activity stays open.
        if (TextUtils.isEmpty(notificationUrl)) return;
        // The whole URL is passed to getUrlWithLangParams, and the URL it returns is the one
        // loaded.
        notificationUrl = getUrlWithLangParams(notificationUrl);
        mWebView.loadUrl(notificationUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView replaces the old view tree, so the old WebView is destroyed and a fresh
        // one is added to the new container; its navigation history is lost.
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_dialog"));
        mWebView.destroy();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Removes the container's parent content before destroying the WebView and clearing
            // the field.
            ViewGroup viewGroup = (ViewGroup) (llWebView.getParent());
            viewGroup.removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 点击返回事件
     */
    public void webBack(View view) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
        }
    }

    /**
     * 点击关闭事件
     */
    public void webClose(View view) {
        finish();
    }

    /**
     * 点击前进事件
     */
    public void webForward(View view) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    /**
     * 点击刷新事件
     */
    public void webRefresh(View view) {
        mWebView.reload();
    }
}
