/*
 * Shares text or images to Facebook and Twitter using keys read from string resources by init,
 * which must run before any share because each share method returns early while its keys are still
 * empty. A share records a click event tagged with a type code ("7" Facebook text, "8" Facebook
 * image, "9" Twitter text, "10" Twitter image), starts the library share, and reports the outcome
 * twice: to GSCallbackHelper (first argument 0 for Facebook, 1 for Twitter) and to
 * TrackDataApi.shareResult under the same type code. A Twitter image share may instead request a
 * read permission and stop, and shareRequestPermissionsResult then handles the reply.
 */
package com.gs.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.base.commonlib.toast.ToastUtils;
import com.base.facebook.FaceBookShare;
import com.base.facebook.IShare;
import com.base.twitter.TwitterShare;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ShareHelper
 */
public class ShareHelper {

    /**
     * Request codes that let shareRequestPermissionsResult tell the media-images request apart
     * from the external-storage request; each must match the code passed to requestPermissions in
     * twitterShareImage.
     */
    private static final int IMAGE_PERMISSION_CODE = 10086;
    private static final int SD_CARD_PERMISSION_CODE = 10087;
    /**
     * Static and shared by every share call; stays null until init reads it, and TextUtils.isEmpty
     * treats null as empty, so shares are refused before init.
     */
    private static String facebookAppId;
    private static String twitterAppKey;
    private static String twitterConsumerSecret;
    private static String TAG = "ShareHelper";

    /**
     * The two platforms are set up in separate try blocks, so an exception while reading or
     * initializing Facebook is logged and Twitter setup still runs, and the reverse.
     */
    public static void init(Context context, Application application) {
        try {
            // If this lookup throws, the assignment never happens and facebookAppId keeps its
            // earlier value, null on a first call.
            facebookAppId = context.getString(ResourceUtil.getStringId(context, "facebook_app_id"));
            if (TextUtils.isEmpty(facebookAppId)) {
                LogUtils.d(TAG, "fb_init_fail facebook_app_id is null");
            } else {
                FaceBookShare.init(application, facebookAppId);
                LogUtils.d(TAG, "fb_init_success");
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }

        try {
            // If consumer_key loads but consumer_secret throws, only the key is set; the share
            // guards check both values, so Twitter sharing stays off in that case.
            twitterAppKey = context.getString(ResourceUtil.getStringId(context, "consumer_key"));
            twitterConsumerSecret = context.getString(
                ResourceUtil.getStringId(context, "consumer_secret"));

            if (TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterConsumerSecret)) {
                LogUtils.d(TAG, "twitter_init_failed_params_null");
            } else {
                TwitterShare.initTwitter(application, twitterAppKey, twitterConsumerSecret);
                LogUtils.d(TAG, "twitter_init_success");
            }

        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
        }
    }


    /**
     * Only shows a guide toast; it never restarts the share that asked for the permission, so the
     * caller must share again after a grant.
     */
    public static void shareRequestPermissionsResult(Activity activity, int requestCode,
                                              String[] permissions, int[] grantResults) {
        // The results array can be empty when the permission request is interrupted, and
        // grantResults[0] below would then throw.
        if (grantResults.length <= 0) {
            return;
        }

        // Only grantResults[0] is read because each request in this class asks for exactly one
        // permission.
        if (requestCode == IMAGE_PERMISSION_CODE) {
            //shouldShowRequestPermissionRationale 如果为false 代表用户点击了拒绝并且勾选不再提示
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                //用户点击拒绝权限并且勾选不再提示，需要引导用户打开应用权限管理页面
                ToastUtils.showToast(
                    activity.getString(ResourceUtil.getStringId(activity, "gs_string_permission_guide_tip")));
            }
        } else if (requestCode == SD_CARD_PERMISSION_CODE && grantResults[0]
            != PackageManager.PERMISSION_GRANTED
            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //用户点击拒绝权限并且勾选不再提示，需要引导用户打开应用权限管理页面
            ToastUtils.showToast(
                activity.getString(ResourceUtil.getStringId(activity, "gs_string_permission_guide_tip")));
        }
    }


    /**
     * Both the key and the secret must be present, matching the condition under which init called
     * TwitterShare.initTwitter.
     */
    public static void twitterShare(Activity activity, String content) {

        if (TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterConsumerSecret)) {
            LogUtils.d(TAG, "twitter share can not start,because twitter app id is null");
            return;
        }
        LogUtils.d(TAG, "tw_share_start");
        Map<String, String> trackDataMap = new HashMap<>();
        trackDataMap.put("type", "9");
        TrackDataApi.clickEvent("share", "share", trackDataMap);

        // Cancel is reported with code 1 to the game callback but code 3 to tracking; auth failure
        // and plain failure are reported identically, code 2 to both.
        TwitterShare.getInstance().shareTwitterContent(activity, content, new com.base.twitter.IShare() {
            @Override
            public void authFailure() {

                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, msg);
                LogUtils.d(TAG, "tw_share_auth_failed");
                TrackDataApi.shareResult("9", 2, msg);
            }

            @Override
            public void cancle() {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(1, 1, msg);
                LogUtils.d(TAG, "tw_share_cancel");
                TrackDataApi.shareResult("9", 3, msg);
            }

            @Override
            public void failure() {

                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, msg);
                LogUtils.d(TAG, "tw_share_failed");
                TrackDataApi.shareResult("9", 2, msg);
            }

            @Override
            public void success() {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(1, msg);
                LogUtils.d(TAG, "tw_share_success");
                TrackDataApi.shareResult("9", 1, msg);
            }
        });
    }


    /**
     * Same flow as twitterShare with type "10", plus a read-permission gate on the image before
     * sharing.
     */
    public static void twitterShareImage(Activity activity, String content, Uri uri) {

        if (TextUtils.isEmpty(twitterAppKey) || TextUtils.isEmpty(twitterConsumerSecret)) {
            LogUtils.d(TAG, "twitter share can not start,because twitter app id is null");
            return;
        }
        //给予读SD卡权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                //请求读SD卡权限
                LogUtils.d(TAG, "request read sd card permission");
                // Requesting returns at once and the share does not start in this call; the reply
                // arrives in shareRequestPermissionsResult under SD_CARD_PERMISSION_CODE.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SD_CARD_PERMISSION_CODE);
                return;
            } else {
                LogUtils.d(TAG, "hava had sd card permission");
            }
        }
        // From API 33 (TIRAMISU) image access uses READ_MEDIA_IMAGES instead, so the two version
        // ranges never both apply to one device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED) {
                //请求读图片权限
                LogUtils.d(TAG, "request read image  permission");
                // As above, the share is abandoned for this call and the grant result comes back
                // under IMAGE_PERMISSION_CODE.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, IMAGE_PERMISSION_CODE);
                return;
            } else {
                LogUtils.d(TAG, "hava had sd image permission");
            }
        }
        LogUtils.d(TAG, "tw_share_start");
        Map<String, String> trackDataMap = new HashMap<>();
        trackDataMap.put("type", "10");
        TrackDataApi.clickEvent("share", "share", trackDataMap);
        // The same result codes as the text share are used, only tagged "10" for tracking.
        TwitterShare.getInstance().shareTwitterImage(activity, content, uri, new com.base.twitter.IShare() {
            @Override
            public void authFailure() {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, msg);
                LogUtils.d(TAG, "tw_share_auth_failed");
                TrackDataApi.shareResult("10", 2, msg);
            }

            @Override
            public void cancle() {

                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(1, 1, msg);
                LogUtils.d(TAG, "tw_share_cancel");
                TrackDataApi.shareResult("10", 3, msg);
            }

            @Override
            public void failure() {

                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(1, 2, msg);
                LogUtils.d(TAG, "tw_share_failed");
                TrackDataApi.shareResult("10", 2, msg);
            }

            @Override
            public void success() {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(1, msg);
                LogUtils.d(TAG, "tw_share_success");
                TrackDataApi.shareResult("10", 1, msg);
            }
        });
    }

    /**
     * Unlike the Twitter image share, no read permission is checked here before handing the Uri to
     * the Facebook library.
     */
    public static void facebookShare(Activity activity, Uri uri) {

        if (TextUtils.isEmpty(facebookAppId)) {

            LogUtils.d(TAG, "facebook share can not start,because facebook app id is null");
            return;
        }
        LogUtils.d(TAG, "fb_share_start");

        Map<String, String> trackDataMap = new HashMap<>();
        trackDataMap.put("type", "8");
        TrackDataApi.clickEvent("share", "share", trackDataMap);
        // Facebook reports three outcomes, where Twitter reports four: cancel maps to callback
        // code 1 and tracking code 3, error to 2 and 2, success to tracking code 1.
        FaceBookShare.getInstance().shareImageToFaceBook(activity, uri, new IShare() {
            @Override
            public void onCancel() {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(0, 1, msg);
                LogUtils.d(TAG, "fb_share_cancel");
                TrackDataApi.shareResult("8", 3, msg);
            }

            @Override
            public void onError(FacebookException error) {
                // The exception's stack trace goes only to standard error; the game callback
                // receives the localized failure string, not the exception message.
                error.printStackTrace();
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(0, 2, msg);
                LogUtils.d(TAG, "fb_share_onError");
                TrackDataApi.shareResult("8", 2, msg);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(0, msg);
                LogUtils.d(TAG, "fb_share_success");
                TrackDataApi.shareResult("8", 1, msg);
            }
        });

    }

    /**
     * Text counterpart of the image overload above, tagged with type "7" and with no permission
     * step.
     */
    public static void facebookShare(Activity activity, String content) {
        if (TextUtils.isEmpty(facebookAppId)) {
            LogUtils.d(TAG, "facebook share can not start,because facebook app id is null");
            return;
        }
        LogUtils.d(TAG, "fb_share_start");

        Map<String, String> trackDataMap = new HashMap<>();
        trackDataMap.put("type", "7");
        TrackDataApi.clickEvent("share", "share", trackDataMap);

        FaceBookShare.getInstance().shareToFaceBook(activity, content, new IShare() {
            @Override
            public void onCancel() {

                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_cancel"));
                GSCallbackHelper.onShareFailed(0, 1, msg);
                LogUtils.d(TAG, "fb_share_cancel");
                // The tracking result code 3 for cancel differs from the callback's code 1 for the
                // same outcome, as in every share method here.
                TrackDataApi.shareResult("7", 3, msg);

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_failed"));
                GSCallbackHelper.onShareFailed(0, 2, msg);
                LogUtils.d(TAG, "fb_share_onError");
                TrackDataApi.shareResult("7", 2, msg);

            }

            @Override
            public void onSuccess(Sharer.Result result) {
                String msg = activity.getString(ResourceUtil.getStringId(activity, "gs_string_share_success"));
                GSCallbackHelper.onShareSuccess(0, msg);
                LogUtils.d(TAG, "fb_share_success");
                TrackDataApi.shareResult("7", 1, msg);

            }
        });
    }

}
