package com.base.twitter;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares to the Twitter app through an ACTION_SEND intent. The app gives no result back, so a
 * share counts as a success once the intent is started and as a failure when no Twitter app can
 * take it.
 */
public class TwitterShare {

    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public volatile static TwitterShare TWITTERSHARE;
    private static String consumerKey;
    private static String consumerSecret;

    public static TwitterShare getInstance() {
        synchronized (TwitterShare.class) {
            if (TWITTERSHARE == null) {
                TWITTERSHARE = new TwitterShare();
            }
        }
        return TWITTERSHARE;
    }

    public static void initTwitter(Application application, String key, String secret) {
        consumerKey = key;
        consumerSecret = secret;
    }

    public void shareTwitterContent(Activity activity, String content, IShare iShare) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        share(activity, intent, iShare);
    }

    public void shareTwitterImage(Activity activity, String content, Uri uri, IShare iShare) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, iShare);
    }

    /**
     * Without the consumer key and secret from initTwitter the share is refused as an auth failure.
     */
    private void share(Activity activity, Intent intent, IShare iShare) {
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            iShare.authFailure();
            return;
        }
        intent.setPackage(TWITTER_PACKAGE);
        try {
            activity.startActivity(intent);
            iShare.success();
        } catch (ActivityNotFoundException e) {
            iShare.failure();
        }
    }
}
