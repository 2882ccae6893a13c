/*
 * Shows Apple's sign-in authorization page in a web view and returns the outcome to the caller as
 * the activity result. onCreate first checks that the client id and redirect URL string resources
 * exist, and finishes at once if either is missing. Otherwise initView builds the authorization
 * URL and installs a WebViewClient, and initData loads that URL. The client watches every
 * navigation: when a URL starts with the redirect URL, it pulls out code and id_token, sets the
 * result and finishes. Toolbar handlers move through history, reload or cancel, and onDestroy
 * tears the web view down.
 */
package com.gs.android.appleloginlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

public class AppleLoginWebActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private CustomWebView mWebView;
    private FrameLayout llWebView;
    private String appleLoginClientId, appleLoginRedirectUrl;
    /**
     * Format template with two %s slots, filled with the client id and then the redirect URL;
     * initView overwrites it with the formatted result, so it holds the real address only after
     * initView has run.
     */
    private String url = "https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=code id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_full"));
        // A failed check ends here before the web view exists, which is why onDestroy tests
        // mWebView for null.
        if (!checkData()) {
            finish();
            return;
        }
        initView();
        initData();
    }

    private boolean checkData() {
        // A lookup result of 0 means the resource name is not defined in the app; the text of the
        // strings is not inspected here.
        int appleClientIdId = ResourceUtil.getStringId(this, "apple_login_client_id");
        int appleRedirectUrlId = ResourceUtil.getStringId(this, "apple_login_redirect_url");
        if (appleClientIdId == 0 || appleRedirectUrlId == 0) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_apple_login_params_null")));
            return false;
        }
        return true;
    }

    public void initData() {
        // Relies on initView having already formatted url and created mWebView, which is the order
        // onCreate uses.
        mWebView.loadUrl(url);
    }

    public void initView() {
        appleLoginClientId = getString(ResourceUtil.getStringId(this, "apple_login_client_id"));
        appleLoginRedirectUrl = getString(ResourceUtil.getStringId(this, "apple_login_redirect_url"));
        url = String.format(url, appleLoginClientId, appleLoginRedirectUrl);
        LogUtils.i(TAG, "apple_login_url:" + url);

        llWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));
        mWebView = new CustomWebView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, params);
        // Every branch returns true, so this client takes over all navigation instead of letting
        // the WebView load pages on its own.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(appleLoginRedirectUrl)) {
                    // Apple returns the result in the fragment; turn it into a query to parse it
                    String queryUrl = url.replace("#code=", "?code=");
                    Uri uri = Uri.parse(queryUrl);
                    String id_token =uri.getQueryParameter("id_token");
                    String code = uri.getQueryParameter("code");
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    intent.putExtra("id_token", id_token);
                    // The result is cancelled only when both values are missing or empty, and
                    // either one alone counts as success; both extras are put on the intent either
                    // way, possibly as null.
                    if (TextUtils.isEmpty(id_token) && TextUtils.isEmpty(code)) {
                        setResult(Activity.RESULT_CANCELED, intent);
                    }else {
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                    return true;
                } else {
                    // URLs that don't match the redirect prefix are loaded in this same view, and
                    // null or empty ones are ignored.
                    if (!TextUtils.isEmpty(url)) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
    }

    public void webBack(View v) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void webForward(View v) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void webRefresh(View v) {
        mWebView.reload();
    }

    public void webClose(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            ((ViewGroup) llWebView.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
