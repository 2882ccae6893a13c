/*
 * Retries server verification of purchases saved in GooglePendingPurchasePreference.
 * scheduleVerify starts a single-thread schedule that runs a round after 5 seconds and then every
 * 60 seconds. Each round loads every pending purchase and posts its decoded data and signature to
 * the pay host, adding the current user's access key when there is a user. A purchase leaves the
 * store when check_result is 0 or the request fails with a code below 0 or above 600; other
 * outcomes keep it for the next round. The schedule stops after six rounds, or as soon as a round
 * finds the store empty.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GoogleVerifyHelper {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Runs removal tasks one at a time on at most one thread, which ends after 60 idle seconds, so
     * removals never overlap each other.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Set by scheduleVerify and shut down from inside its own task. Calling scheduleVerify again
     * replaces it without stopping the earlier one.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private final Context mContext;
    /**
     * Counts rounds run so far. It is never reset, so the count carries across calls to
     * scheduleVerify.
     */
    private int times;

    public GoogleVerifyHelper(Context context) {
        mContext = context;
    }

    /**
     * One verification round. Each pending purchase gets its own request, sent without waiting for
     * earlier ones. An empty store shuts the schedule down, which covers the first round too when
     * nothing is pending.
     */
    private void start() {
        GooglePendingPurchasePreference googlePurchasePreference = new GooglePendingPurchasePreference(mContext);
        List<PendingPurchase> pendingPurchase = googlePurchasePreference.getPendingPurchaseList();
        LogUtils.d(TAG, "pendingPurchase size:" + (null == pendingPurchase ? "null" : String.valueOf(pendingPurchase.size())));
        if (null == pendingPurchase || pendingPurchase.size() == 0) {
            if (null != scheduledExecutorService) {
                scheduledExecutorService.shutdown();
            }
        } else {
            for (final PendingPurchase purchase : pendingPurchase) {
                LogUtils.d(TAG, "pendingPurchase:" + purchase.getGoogleOrderId());
                verifyPurchase(purchase);
            }
        }
    }

    private void verifyPurchase(final PendingPurchase purchase) {
        LogUtils.d(TAG, "verifyPurchase google_order_id:" + purchase.getGoogleOrderId());
        // With no logged-in user, the request goes out without access_key.
        User user = UserModel.getInstance().getUser();
        Map<String, String> hashMap = new HashMap<>();
        if (null != user) {
            hashMap.put("access_key", user.getAccessKey());
        }
        // The stored purchase data is URI-decoded before sending; the signature is sent as stored.
        hashMap.put("google_data", Uri.decode(purchase.getGoogleData()));
        hashMap.put("google_sign", purchase.getGoogleSign());
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", hashMap, false, new BasicHttpCallback() {
            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> map) {
                LogUtils.d(TAG, "verifyPurchase,code=" + code + ",message:" + message);
                CollectionApi.gPay(purchase.getProductId(), "", purchase.getBsOrderNo(), purchase.getGoogleOrderId(), 5022, "verify_retry_failed", code, message);
                // codes outside 0..600 drop the stored purchase
                if (code < 0 || code > 600) {
                    executorService.submit(new Runnable() {
                        public void run() {
                            removePreStorePurchase(purchase);
                        }
                    });
                }
            }

            @Override
            public void onRequestSuccess(Map<String, Object> map) {
                if (null != map) {
                    try {
                        // check_result is read as a Double. A missing key or another type throws,
                        // is caught below, and leaves the purchase for the next round.
                        int retVal = (int) ((Double) map.get("check_result")).doubleValue();
                        if (retVal == 0) {
                            LogUtils.d(TAG, "verifyPurchase succeed");
                            executorService.submit(new Runnable() {
                                public void run() {
                                    removePreStorePurchase(purchase);
                                }
                            });
                            // Removal is queued before the success event is reported, so the
                            // report does not wait on the storage write.
                            CollectionApi.gPay(purchase.getProductId(), "", purchase.getBsOrderNo(), purchase.getGoogleOrderId(), 5020, "verify_retry_succeed", retVal, "");
                        } else {
                            CollectionApi.gPay(purchase.getProductId(), "", purchase.getBsOrderNo(), purchase.getGoogleOrderId(), 5021, "verify_retry_failed", retVal, "check_result:" + retVal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens a new preference object for each removal. The class-level lock in
     * GooglePendingPurchasePreference keeps this from interleaving with a round's read.
     */
    private void removePreStorePurchase(PendingPurchase pendingPurchase) {
        GooglePendingPurchasePreference googlePurchasePreference = new GooglePendingPurchasePreference(mContext);
        googlePurchasePreference.removePendingPurchase(pendingPurchase);
    }


    /**
     * The check runs before the count goes up, and shutdown only stops later runs, so the current
     * round still executes. With times at 5, the sixth round runs and then the schedule stops.
     * Exceptions are caught because an uncaught one would cancel every later run of
     * scheduleAtFixedRate.
     */
    public void scheduleVerify() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (times >= 5) {
                    scheduledExecutorService.shutdown();
                }
                times++;
                LogUtils.d(TAG, "launch GoogleVerifyHelper,times:" + times);
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }, 5000L, 60000L, TimeUnit.MILLISECONDS);
    }
}
