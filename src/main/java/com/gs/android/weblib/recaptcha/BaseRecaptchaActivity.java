/*
 * Hosts a web page in a CustomWebView for a recaptcha check and turns the page's bridge calls into
 * results for the RecaptchaResultCallBack held by RecaptchaCallBackManager. onCreate sets the
 * subclass's layout, creates the loading dialog, then runs initView before initData, because
 * initData loads the url into the WebView that initView finds. A configuration change repeats that
 * sequence on a freshly set layout but keeps the same dialog. Close, back press and bridge cancel
 * report onFail, a bridge success reports the token, and onDestroy clears the shared callback.
 */
package com.gs.android.weblib.recaptcha;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.recaptcha.RecaptchaCallBackManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.utils.ContextUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.base.web.SimpleJsBridgeCallBack;
import com.gs.android.base.widget.CustomWebView;
import com.gs.android.base.widget.WebLoadProgressDialog;

 public abstract class BaseRecaptchaActivity extends BaseWebActivity {

     /**
      * The returned name is resolved through ResourceUtil in onCreate and on every configuration
      * change. That layout must contain the view with id gs_layout_id_customWebView.
      */
     protected abstract String getLayoutName();
     private CustomWebView mWebView;
     private WebLoadProgressDialog mLoading;
     private RecaptchaResultCallBack callBack;
     
     public void initView() {
         initRootView();
         mWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_customWebView"));
         String bridgeName = getString(ResourceUtil.getStringId(this, "gs_string_js_bridge_name"));
         // Cancel goes through webClose, so it reports onFail. Success finishes first and then
         // passes the token. callBack is read when each callback fires, so it holds whatever the
         // latest initData set.
         CustomerServiceJSBridge bridge = new CustomerServiceJSBridge(this, new SimpleJsBridgeCallBack() {
             @Override
             public void recaptchaCancel() {
                 webClose(null);
             }

             @Override
             public void recaptchaSuccess(String recaptchaToken) {
                 finish();
                 if (callBack != null) {
                     callBack.onSuccess(recaptchaToken);
                 }
             }
         });
         mWebView.addJavascriptInterface(bridge, bridgeName);
         // The loading dialog follows page loads. Both hooks return early when
         // ContextUtils.INSTANCE.checkActivity rejects this activity, so the dialog is not touched
         // then.
         mWebView.setWebViewClient(new WebViewClient() {
             @Override
             public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 if(!ContextUtils.INSTANCE.checkActivity(BaseRecaptchaActivity.this))return;
                 if (mLoading != null && mLoading.isShowing()) {
                     mLoading.dismiss();
                 }
             }

             @Override
             public void onPageStarted(WebView view, String url, Bitmap favicon) {
                 super.onPageStarted(view, url, favicon);
                 if(!ContextUtils.INSTANCE.checkActivity(BaseRecaptchaActivity.this))return;
                 if (mLoading != null && !mLoading.isShowing()) {
                     mLoading.show();
                 }
             }
         });
     }
     protected void initRootView(){}

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         // The layout is set again before the old WebView is destroyed and looked up anew.
         // initData then loads the url again, so the page starts over after each rotation or
         // similar change.
         setContentView(ResourceUtil.getLayoutId(this,getLayoutName()));
         mWebView.destroy();
         initView();
         initData();
     }

     public void initData() {
         this.callBack = RecaptchaCallBackManager.getRecaptchaResultCallBack();
         String url = getIntent().getStringExtra("url"); //加载的地址
         // Without a url extra nothing is loaded, but callBack has already been fetched.
         if(TextUtils.isEmpty(url))return;
         String absUrl = getUrlWithLangParams(url) + "&game_id=" + GameModel.getAppId();
         mWebView.loadUrl(absUrl);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(ResourceUtil.getLayoutId(this,getLayoutName()));
         mLoading = new WebLoadProgressDialog(this, true);
         initView();
         initData();
     }

     @Override
     public void onBackPressed() {
         // The default back handling runs first, then the result is reported as onFail.
         super.onBackPressed();
         if (callBack != null) {
             callBack.onFail();
         }
     }

     @Override
     protected void onDestroy() {
         super.onDestroy();
         // The manager's callback is cleared when this screen goes away. mWebView is then set to
         // null, so a later webRefresh does nothing.
         RecaptchaCallBackManager.clearCallBack();
         if (mWebView != null) {
             mWebView.removeAllViews();
             mWebView.destroy();
             mWebView = null;
         }
     }

 
     public void webClose(View view) {
         finish();
         if (callBack != null) {
             callBack.onFail();
         }
     }

     public void webRefresh(View view) {
         if (mWebView != null) {
             mWebView.reload();
         }
     }
}
