/*
 * Shows a user agreement page, or a contract page when type is "1", that the user must accept or
 * refuse. onCreate sets the layout, then initView finds the views, sets the title and builds the
 * web view, and then initData loads the url with game id, type and language parameters. The header
 * title follows the page title, and the back button and menu layout swap places depending on
 * whether the web view has history. Agreeing records the accepted version per user in a stored
 * JSON list, closes every activity and routes either to the tourist second-login screen or to the
 * welcome screen. Refusing clears the user and reports a login failure.
 */
package com.gs.android.weblib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.agreement.AgreementReadModel;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ActivityManager;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

import java.util.ArrayList;
import java.util.List;

public class AgreementTipActivity extends BaseWebActivity {
    private String TAG = getClass().getSimpleName();
    private String url;
    private WebView mWebView;

    private LinearLayout llWebView;

    private TextView tvTitle;
    private String type;

    private Button gsIdButtonBack;
    private View gsIdButtonMenuLayout;

    private void initData() {
        url = getIntent().getStringExtra("url");
        // The query string starts with "?", so the url from the intent must not already carry one.
        // type is read in initView, which is why initView runs first. For example, "<url>" with
        // type "1" becomes "<url>?game_id=<app id>&type=1", followed by whatever getLangParams
        // returns.
        url += "?game_id=" + GameModel.getAppId() + "&type=" + type;
        url += getLangParams(url);
        mWebView.loadUrl(url);
    }


    private void initView() {
        llWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_agreement_view"));

        tvTitle = findViewById(ResourceUtil.getId(this, "gs_id_agreement_title"));
        gsIdButtonBack = findViewById(ResourceUtil.getId(this, "gs_id_button_back"));
        gsIdButtonMenuLayout = findViewById(ResourceUtil.getId(this, "gs_id_button_menu_layout"));

        // A fresh web view has no history yet, so the menu is shown; onPageFinished updates this
        // after each load.
        gsIdButtonBack.setVisibility(View.GONE);
        gsIdButtonMenuLayout.setVisibility(View.VISIBLE);

        type = getIntent().getStringExtra("type");
        // Any value other than "1", including a missing extra, selects the general agreement
        // title.
        if ("1".equals(type)) {
            tvTitle.setText(ResourceUtil.getStringId(this, "gs_string_agreement_view_contract_title"));
        } else {
            tvTitle.setText(ResourceUtil.getStringId(this, "gs_string_agreement_view_title"));
        }

        mWebView = new CustomWebView(mContext);
        // 新建一个 LayoutParams 对象，宽度和高度都被设置为 MATCH_PARENT
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, layoutParams);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); //设置是否支持Js

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles that contain "sdk-support" are skipped, so the header keeps the
                // title it already has.
                if (title != null && !title.contains("sdk-support")) {
                    tvTitle.setText(title);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // After each load, the back button is shown only while there is an earlier page to
                // return to; otherwise the menu layout is shown.
                if (webView.canGoBack()) {
                    gsIdButtonBack.setVisibility(View.VISIBLE);
                    gsIdButtonMenuLayout.setVisibility(View.GONE);
                } else {
                    gsIdButtonBack.setVisibility(View.GONE);
                    gsIdButtonMenuLayout.setVisibility(View.VISIBLE);
                }
            }

            //覆盖shouldOverrideUrlLoading 方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same web view. Returning true tells the web view
                // that the load has already been handled here.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_agreement"));
        initView();
        initData();
    }

    /**
     * System back neither closes the screen nor steps back in the page; in-page history is handled
     * by webBack.
     */
    @Override
    public void onBackPressed() {
       //不做操作
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration. The old web view is destroyed
        // and a new one is built and reloaded, so the page's history and scroll state are lost.
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_agreement"));
        mWebView.destroy();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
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
        if (mWebView != null) {
            // It goes back first and then checks canGoBack, so the buttons reflect the position
            // after the step.
            mWebView.goBack();
            if (mWebView.canGoBack()) {
                gsIdButtonBack.setVisibility(View.VISIBLE);
                gsIdButtonMenuLayout.setVisibility(View.GONE);
            } else {
                gsIdButtonBack.setVisibility(View.GONE);
                gsIdButtonMenuLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    public void agreeContract(View view) {
        User user = UserModel.getInstance().getUser();
        // The version comes from the intent. When it is missing or empty, nothing is recorded and
        // the first finishAllActivity call is skipped.
        String agree_ver = getIntent().getStringExtra("agreement_version");
        if (!TextUtils.isEmpty(agree_ver)) {
            SimpleDataModel simpleDataModel = new SimpleDataModel(this);

            String gs_agreement_list = simpleDataModel.getAgreementData();
            List<AgreementReadModel> list = null;
            // Empty storage starts a new list. If the stored JSON cannot be turned into a list,
            // nothing is saved.
            if (TextUtils.isEmpty(gs_agreement_list)) {
                list = new ArrayList<AgreementReadModel>();
            } else {
                list = JsonUtils.jsonToList(gs_agreement_list, AgreementReadModel.class);
            }
            if (list != null) {
                boolean hasThisUser = false;
                for (AgreementReadModel model : list) {
                    // Entries are matched by uid, and a matching entry is updated in place. With
                    // no signed-in user nothing matches, so a new entry without a uid is appended.
                    if (user != null && user.getUid().equals(model.getUid())) {
                        model.setAgreementVersion(agree_ver);
                        model.setRead(true);
                        hasThisUser = true;
                        break;
                    }
                }
                if (!hasThisUser) {
                    AgreementReadModel agreementReadModel = new AgreementReadModel();
                    if (user != null) {
                        agreementReadModel.setUid(user.getUid());
                    }
                    agreementReadModel.setAgreementVersion(agree_ver);
                    agreementReadModel.setRead(true);
                    list.add(agreementReadModel);
                }
                // The whole list is written back as JSON each time, replacing the stored value.
                simpleDataModel.saveAgreementData(JsonUtils.toJson(list));
            }
            //是否签署过同意协议之后执行后续操作结束activity
            ActivityManager.getInstance().finishAllActivity();

        }
        // login type 3: tourist login
        if (user != null&&user.getLoginType()== 3 &&!getIntent().getBooleanExtra("sdcard",false)) {
            TouristLoginModel touristLoginModel = new TouristLoginModel(GameModel.getApplicationContext());
            if (touristLoginModel.shouldShowTouristUpgrade()) {
                LogUtils.d(TAG, "shouldShowTouristUpgrade:" + true);
                ActivityManager.getInstance().finishAllActivity();
                Router.getInstance().build("/touristLogin/TouristSecondLoginActivity").navigation();
            } else {
                ActivityManager.getInstance().finishAllActivity();
                Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
            }
        } else {
            ActivityManager.getInstance().finishAllActivity();
            Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
        }
    }

    public void refuseContract(View view) {
        UserModel.getInstance().clearUser();
        // The refusal is reported as failure code 4 with a localised message, and then every
        // activity is closed.
        GSCallbackHelper.onLoginFailed(4, getString(ResourceUtil.getStringId(this, "gs_string_refuse_agreement")));
        finishAll();
    }
}
