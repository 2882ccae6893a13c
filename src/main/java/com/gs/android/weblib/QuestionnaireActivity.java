/*
 * Shows a full-screen questionnaire page whose URL is built from the questionnaire host, the game
 * id, the current user's access key, and the role and server ids passed in the Intent. The page
 * path depends on the current platform, and language parameters are appended last. A configuration
 * change sets the layout again, then rebuilds the WebView and reloads the page.
 */
package com.gs.android.weblib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

public class QuestionnaireActivity extends BaseWebActivity {
    private CustomWebView mWebView;
    private FrameLayout llWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_full"));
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
        String questionnaireHost = Host.defaultQuestionnaireHost;
        String questionnaireUrl = questionnaireHost;
        User user = UserModel.getInstance().getUser();
        String roleId = getIntent().getStringExtra("role_id");
        String cpServerId = getIntent().getStringExtra("cp_server_id");
        // A missing user gives an empty access_key, and a missing extra is concatenated as the
        // text null, for example /?game_id=100&access_key=&role_id=null&cp_server_id=null.
        questionnaireUrl += "/?game_id=" + GameModel.getAppId() + "&access_key=" + (user != null ? user.getAccessKey() : "") + "&role_id=" + roleId
                + "&cp_server_id=" + cpServerId;
        // When is0914PlatForm is true, the URL above is discarded and rebuilt with the
        // questionnaire.html path and the same parameters.
        if(GameModel.getCurrentPlatform().is0914PlatForm()) {
            questionnaireUrl = questionnaireHost + "/questionnaire.html?game_id=" + GameModel.getAppId() + "&access_key=" + (user != null ? user.getAccessKey() : "")
                    + "&role_id=" + roleId + "&cp_server_id=" + cpServerId;
        }
        // Language parameters are computed from the final URL, after the platform choice has been
        // made.
        questionnaireUrl += getLangParams(questionnaireUrl);
        mWebView.loadUrl(questionnaireUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As in onCreate, the layout is set first. The old WebView is then destroyed before
        // initView replaces the field, and initData rebuilds the URL from the unchanged Intent and
        // reloads it.
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_full"));
        mWebView.destroy();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Removes the container's parent content before destroying the WebView; clearing the
            // field keeps this block from running on a WebView that is already destroyed.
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
