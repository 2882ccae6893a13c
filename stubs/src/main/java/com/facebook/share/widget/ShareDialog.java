// Stand-in for the Facebook SDK (facebook-share): starts the share screen (class com.facebook.FacebookActivity, request
// code CallbackManagerImpl.SHARE_REQUEST_CODE, extras "app_id" and "content_url" or "image_urls"). Its caller hands back
// the outcome, which ends through the callback registered here: RESULT_OK gives onSuccess (post id from EXTRA_POST_ID),
// RESULT_OK with EXTRA_ERROR gives onError, any other result onCancel. No network.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error_message";
    private final Activity activity;

    /**
     * This stub has only AUTOMATIC. The Facebook SDK's Mode also has NATIVE, WEB and FEED.
     */
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                }
            }
        });
    }

    /**
     * The mode is ignored, unlike the Facebook SDK, where it picks the native, web or feed dialog.
     * Content other than a link or photos is sent with only "app_id".
     */
    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity");
        intent.putExtra("app_id", FacebookSdk.getApplicationId());
        if (content instanceof ShareLinkContent) {
            intent.putExtra("content_url", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                imageUrls.add(String.valueOf(photo.getImageUrl()));
            }
            intent.putStringArrayListExtra("image_urls", imageUrls);
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
