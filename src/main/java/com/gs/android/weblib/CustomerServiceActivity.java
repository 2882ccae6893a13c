/*
 * Shows a full-screen customer service web page in a WebView and lets that page upload an image
 * picked from the device. onCreate creates the JS bridge before initView so it can be registered
 * on the WebView; initData then loads the service URL with the game id, the access key when a user
 * is logged in, and language parameters. When the picker returns, onActivityResult resolves the
 * image to a file path, uploads it and posts a status code to uploadHandler. The handler passes
 * the result to the page's window.handleAnd function, and a read permission grant is routed back
 * to the bridge's addImage.
 */
package com.gs.android.weblib;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.gs.android.base.BaseWebActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.base.widget.CustomWebView;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class CustomerServiceActivity extends BaseWebActivity {
    private String TAG = getClass().getSimpleName();
    private CustomWebView mWebView;
    private FrameLayout llWebView;
    private CustomerServiceJSBridge customerServiceJsBridge;
    /**
     * Message codes for uploadHandler: USER_CANCEL, UPLOAD_FAILED and PERMISSION_DENIAL become
     * fixed JSON status strings, while UPLOAD_SUCCESS carries the server response.
     */
    private static final int UPLOAD_SUCCESS = 2001;
    private static final int UPLOAD_FAILED = 2002;
    private static final int USER_CANCEL = 2003;
    private static final int PERMISSION_DENIAL = 2004;
    private static final int PAGE_FAILED = 2005;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_full"));
        // Created before initView, which registers this same instance on the WebView;
        // onRequestPermissionsResult later calls addImage on it.
        customerServiceJsBridge = new CustomerServiceJSBridge(this);
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the image picker result is handled here; other request codes are ignored.
        if (requestCode == CustomerServiceJSBridge.REQUEST_CODE_CHOOSE_IMAGE) {
            try {
                Uri uri = null;
                // A cancelled pick or a missing Intent leaves uri null, and the page is told
                // user_cancel.
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                if (uri == null) {
                    uploadHandler.sendEmptyMessage(USER_CANCEL);
                } else {
                    User user = UserModel.getInstance().getUser();
                    // Without a logged-in user there is no access key for the request, so the page
                    // gets upload_failed and the server is not contacted.
                    if (user == null) {
                        uploadHandler.sendEmptyMessage(UPLOAD_FAILED);
                    } else {
                        // handleImage returns null when the Uri cannot be mapped to a path, and
                        // that value is passed to the upload unchanged.
                        String imagePath = handleImage(data);
                        Map<String, String> params = new HashMap<>();
                        params.put("game_id", GameModel.getAppId());
                        params.put("access_key", user.getAccessKey());
                        params.put("web_code", "6");
                        // The callbacks only log and post to uploadHandler; the handler alone
                        // calls into the WebView.
                        NetworkUtil.executeForUpload(Host.uploadHost, "/api/common/file/upload", imagePath, params, new StringCallback() {
                            @Override
                            public void onError(Request request, HttpException e) {
                                super.onError(request, e);
                                LogUtils.d(TAG, "upload error:code=" + e.getErrorCode() + ",message=" + e.getMessage());
                                uploadHandler.sendEmptyMessage(UPLOAD_FAILED);
                            }

                            @Override
                            public void onSuccess(Request request, String response) {
                                super.onSuccess(request, response);
                                LogUtils.d(TAG, "upload success:" + response);
                                // The raw response string travels in msg.obj and reaches the page
                                // unchanged apart from escaping.
                                Message message = uploadHandler.obtainMessage(UPLOAD_SUCCESS, response);
                                uploadHandler.sendMessage(message);
                            }
                        });
                    }
                }
            } catch (SecurityException e) {
                // A SecurityException while reading the picked Uri is reported separately as
                // permission_denial.
                uploadHandler.sendEmptyMessage(PERMISSION_DENIAL);
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure while resolving the path or starting the upload, for example a
                // non-numeric download id, is reported as upload_failed.
                uploadHandler.sendEmptyMessage(UPLOAD_FAILED);
            }
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to
     * that thread's Looper, and upload results are handled there.
     */
    private final Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A code not matched below leaves this empty, so the page receives an empty string.
            String resultJson = "";
            if (msg.what == UPLOAD_SUCCESS) {
                resultJson = (String) msg.obj;
            } else if (msg.what == USER_CANCEL) {
                resultJson = "{\"responseStatus\":\"user_cancel\"}";
            } else if (msg.what == UPLOAD_FAILED) {
                resultJson = "{\"responseStatus\":\"upload_failed\"}";
            } else if (msg.what == PERMISSION_DENIAL) {
                resultJson = "{\"responseStatus\":\"permission_denial\"}";
            }
            // mWebView is null once onDestroy has run, so a result that arrives later is dropped.
            if (mWebView != null) {
                // The result is placed inside a single-quoted JavaScript string. Backslashes are
                // doubled first so the escapes added afterwards are not doubled again; quotes,
                // newlines and carriage returns are escaped next, so a response containing it's is
                // passed as it\'s.
                mWebView.loadUrl("javascript:window.handleAnd('" + resultJson.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r") + "')");
            }
        }
    };

    /**
     * Maps the picked Uri to a filesystem path by reading the provider's data column. It returns
     * null for a document authority or a Uri scheme not matched below, or when the query finds no
     * row.
     */
    private String handleImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 如果是document类型的Uri，通过document来处理
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids look like type:number, for example image:42, so the part
                // after the colon selects row 42 of the external images table.
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    //解析出数字格式的id
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // A download document id is used as the numeric row id under the public
                    // downloads Uri; Long.valueOf throws if the id is not a number.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                            , Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equals(uri.getScheme())) {
                // 如果是content类型的Uri，则使用普通方式处理
                imagePath = getImagePath(uri, null);
            } else if ("file".equals(uri.getScheme())) {
                // A file Uri already holds the path.
                imagePath = uri.getPath();
            }
        } else {
            // 4.4以下的版本使用普通方式处理
            imagePath = getImagePath(uri, null);
        }
        return imagePath;
    }


    /**
     * Builds the WebView in code and adds it so it fills the layout's container. JavaScript is
     * enabled so the page can reach the bridge under the name held in the string resource.
     */
    public void initView() {
        llWebView = findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));
        mWebView = new CustomWebView(mContext);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        String jsBridgeName = getString(ResourceUtil.getStringId(this, "gs_string_js_bridge_name"));
        mWebView.addJavascriptInterface(customerServiceJsBridge, jsBridgeName);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, layoutParams);
    }

    public void initData() {
        // The base URL gets a ? appended directly: with app id 100 and key k the query is
        // ?game_id=100&access_key=k, and without a user it is only ?game_id=100.
        String url = Host.customerServiceUrl;
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            String accessKey = user.getAccessKey();
            url += "?game_id=" + GameModel.getAppId() + "&access_key=" + accessKey;
        } else {
            url += "?game_id=" + GameModel.getAppId();
        }
        // getLangParams receives the URL built so far, and its result is appended to it.
        url += getLangParams(url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage read request is handled, and only the first grant result is checked; on
        // a grant the bridge's addImage is called to continue the image pick.
        if (requestCode == CustomerServiceJSBridge.REQUEST_CODE_READ_PERMISSION) {
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (customerServiceJsBridge != null) {
                    customerServiceJsBridge.addImage();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes everything from the container's parent, destroys the WebView and clears the
        // field so uploadHandler skips later results.
        if (mWebView != null) {
            ViewGroup viewGroup = (ViewGroup) (llWebView.getParent());
            viewGroup.removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 通过图片Uri和条件获取图片路径
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Reads only the DATA column of the first row; a null cursor or an empty result gives
        // null, and the cursor is closed even if reading fails.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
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
        // finish leads to onDestroy, which tears down the WebView.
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
