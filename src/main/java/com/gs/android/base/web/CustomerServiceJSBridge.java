/*
 * Exposes methods that page script in a WebView can call, and routes each one either to the
 * hosting Activity or to one of two callback interfaces. The constructor used decides which
 * callback is set; the one-argument form sets neither, so on such an instance only addImage and
 * closeWeb do anything. addImage starts either a permission request or an image chooser through
 * the Activity, and the Activity receives the result under one of the two request codes declared
 * here.
 */
package com.gs.android.base.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.webkit.JavascriptInterface;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class CustomerServiceJSBridge {


    /**
     * The hosting Activity must match these codes in its result handlers to tell an image pick
     * apart from a permission request.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 1000;         //选择相册图片 requestCode
    public static final int REQUEST_CODE_READ_PERMISSION = 1001;      //选择相册图片(申请权限) requestCode

    private final Activity mActivity;
    private JsBridgeCallBack mJsBridgeCallBack = null;
    private SimpleJsBridgeCallBack mSimpleJsBridgeCallBack = null;

    public CustomerServiceJSBridge( Activity activity ) {
        mActivity = activity;
    }

    public CustomerServiceJSBridge(Activity activity, JsBridgeCallBack jsBridgeCallBack) {
        mActivity = activity;
        mJsBridgeCallBack = jsBridgeCallBack;
    }

    public CustomerServiceJSBridge(Activity activity, SimpleJsBridgeCallBack jsBridgeCallBack){
        mActivity = activity;
        mSimpleJsBridgeCallBack = jsBridgeCallBack;
    }


    /**
     * Without read access this only asks for the permission and returns, so the page must call it
     * again after access is granted to reach the chooser.
     */
    @JavascriptInterface
    public void addImage() {

        int permission = mActivity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                Process.myPid(), Process.myUid());
        if (permission != PERMISSION_GRANTED) {
            ToastUtils.showToast(
                    mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_need_sdcard_permission")));
            // Runtime permission requests exist only from Android M; below that the toast is all
            // that happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> missPermissionList = new ArrayList<>();
                missPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!missPermissionList.isEmpty()) {
                    String[] permissions = missPermissionList.toArray(new String[missPermissionList.size()]);
                    mActivity.requestPermissions(permissions, REQUEST_CODE_READ_PERMISSION);
                }
            }
            return;
        }
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE and an image MIME pattern lets the user pick
        // any openable image, and the chosen URI arrives in the Activity's onActivityResult under
        // REQUEST_CODE_CHOOSE_IMAGE.
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickImageIntent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(pickImageIntent, "Image Chooser"), REQUEST_CODE_CHOOSE_IMAGE);
    }

    @JavascriptInterface
    public void closeWeb() {
        // The finishing check stops repeated calls from the page from calling finish again.
        if(mActivity != null && !mActivity.isFinishing()){
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public void onGetParams() {
        // Each forwarding method does nothing when the matching callback was not given to the
        // constructor.
        if (mJsBridgeCallBack != null){
            mJsBridgeCallBack.onGetParams();
        }
    }

    @JavascriptInterface
    public void onPayResponse(int type , String message) {
        if (mJsBridgeCallBack != null){
            mJsBridgeCallBack.onPayResponse(type,message);
        }
    }

    @JavascriptInterface
    public void onShowCloseButton(boolean isShow) {
        if (mJsBridgeCallBack != null){
            mJsBridgeCallBack.onShowCloseButton(isShow);
        }
    }

    @JavascriptInterface
    public void recaptchaCancel(){

        if (mSimpleJsBridgeCallBack != null){
            mSimpleJsBridgeCallBack.recaptchaCancel();
        }
    }

    @JavascriptInterface
    public void recaptchaSuccess(String recaptchaToken) {
        if (mSimpleJsBridgeCallBack != null){
            mSimpleJsBridgeCallBack.recaptchaSuccess(recaptchaToken);
        }
    }
}
