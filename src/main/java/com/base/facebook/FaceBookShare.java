/*
 * Starts the Facebook SDK once and hands image or link sharing to FaceBookShareActivity. The init
 * flag makes repeated init calls do nothing. Both share methods need the context to be an
 * Activity, since it is cast before the share screen starts.
 */
package com.base.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;

public class FaceBookShare {

    public volatile static FaceBookShare FACEBOOKSHARE;
    private static boolean isInit = false;

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still get
     * one object.
     */
    public static FaceBookShare getInstance(){
        synchronized (FaceBookShare.class) {
            if (FACEBOOKSHARE == null) {
                FACEBOOKSHARE = new FaceBookShare();
            }
        }

        return FACEBOOKSHARE;
    }

    /**
     * The application id must be set before sdkInitialize, which reads it.
     */
    public static void init(Application application,String appId){
        if(isInit == false)
        {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(application);
            isInit = true;
        }
    }


    public  void shareImageToFaceBook(Context context,Uri uri,IShare iShare){
        FaceBookShareActivity.startShare((Activity)context,uri,iShare);
    }

    public  void shareToFaceBook(Context context,String url,IShare iShare){
        FaceBookShareActivity.startShare((Activity)context,url,iShare);
    }

}
