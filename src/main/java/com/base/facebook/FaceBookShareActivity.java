/*
 * Provides a screen without animation that logs in to Facebook if needed and then shows a share
 * dialog. startShare starts the screen and then stores the content and listener in static fields;
 * onCreate runs later on the main thread, so the fields are set by the time it reads them.
 * onCreate either shares at once or starts a login whose success leads to share. Each outcome
 * finishes the screen and then calls the listener.
 */
package com.base.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FaceBookShareActivity extends Activity
{
    /**
     * These statics carry the request from startShare to the new instance; a later startShare
     * overwrites them.
     */
    private static ShareContent shareContent;
    private         CallbackManager callbackManager;
    private static  IShare  mIShare;
    private ShareDialog shareDialog;


    /**
     * AUTOMATIC lets the SDK choose how to show the dialog; its result arrives through
     * callbackManager via onActivityResult.
     */
    private void share(){
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>(){
            @Override
            public void onCancel()
            {
                FaceBookShareActivity.this.finish();
                mIShare.onCancel();
            }

            @Override
            public void onError(FacebookException error)
            {
                FaceBookShareActivity.this.finish();
                mIShare.onError(error);
            }

            @Override
            public void onSuccess(Sharer.Result result)
            {
                FaceBookShareActivity.this.finish();
                mIShare.onSuccess(result);
            }
        });

        shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
    }



    /**
     * The photo is built from the image Uri given as its image URL.
     */
    public static void startShare(Activity activity,Uri imageUri,IShare iShare){

        Intent intent = new Intent();
        intent.setClass(activity, FaceBookShareActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

        SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri).build();
        
        FaceBookShareActivity.shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();

        FaceBookShareActivity.mIShare = iShare;
    }


    public static void startShare(Activity activity,String url,IShare iShare){

        Intent intent = new Intent();

        intent.setClass(activity, FaceBookShareActivity.class);

        activity.startActivity(intent);

        activity.overridePendingTransition(0, 0);

        // The url is parsed into a Uri and shared as link content.
        shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();

        FaceBookShareActivity.mIShare = iShare;
    }

    /**
     * Passing 0, 0 turns off the close animation, matching the open transition set in startShare.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwarding the result to callbackManager is what makes the login and share callbacks
        // run.
        this.callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The callback manager must exist before share or login registers on it.
        this.callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onCancel()
            {
                FaceBookShareActivity.this.finish();
                mIShare.onCancel();
            }

            @Override
            public void onError(FacebookException error)
            {
                FaceBookShareActivity.this.finish();
                // A login error is passed to the listener as onCancel, not onError.
                mIShare.onCancel();
            }

            @Override
            public void onSuccess(LoginResult loginResult){
                FaceBookShareActivity.this.share();
            }
        });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // Login is needed when the token is missing or expired, or when no profile is loaded, even
        // if the token is valid.
        if ((accessToken == null || accessToken.isExpired()) || profile == null){
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile, email, user_birthday, user_friends"));
        } else{
            FaceBookShareActivity.this.share();
        }
    }
}
