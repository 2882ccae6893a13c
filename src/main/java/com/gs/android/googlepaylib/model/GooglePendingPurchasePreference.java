/*
 * Stores PendingPurchase records as a JSON array under GOOGLE_PURCHASE in the Model store opened
 * with ACTION, matched by googleOrderId. GoogleVerifyHelper reads this list to retry verification.
 * It removes an entry when check_result is 0 or the request fails with a code outside 0..600. Each
 * method decodes, edits and re-encodes the whole array while holding the class-object lock, so
 * writes from different instances do not interleave.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;

import com.gs.android.base.model.Model;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePendingPurchasePreference extends Model {
    public static final String ACTION = "google_pay";
    public static final String GOOGLE_PURCHASE = "google_pending_purchase";
    private static final String TAG = "GooglePurchasePreference";

    public GooglePendingPurchasePreference(Context context) {
        super(context, ACTION, false);
    }

    /**
     * Ignores null. It skips the write when an entry with the same Google order id exists, so
     * repeated saves of one purchase leave a single entry.
     */
    public void savePendingPurchase(PendingPurchase purchase) {
        synchronized (GooglePendingPurchasePreference.class) {
            if (purchase != null) {
                List arrayList;
                LogUtils.d(TAG, "savePendingPurchase-google_order_id:" + purchase.getGoogleOrderId());
                List<PendingPurchase> jsonToList = JsonUtils.jsonToList(get(GOOGLE_PURCHASE), PendingPurchase.class);
                if (jsonToList == null) {
                    arrayList = new ArrayList();
                } else {
                    for (PendingPurchase savedPurchase : jsonToList) {
                        if (savedPurchase.getGoogleOrderId().equals(purchase.getGoogleOrderId())) {
                            return;
                        }
                    }
                    arrayList = jsonToList;
                }
                arrayList.add(purchase);
                put(GOOGLE_PURCHASE, JsonUtils.toJson(arrayList));
            }
        }
    }

    /**
     * Deletes at most one entry, the first with a matching order id, then rewrites the stored
     * array. A null decode leaves storage untouched.
     */
    public void removePendingPurchase(PendingPurchase pendingPurchase) {
        synchronized (GooglePendingPurchasePreference.class) {
            LogUtils.d(TAG, "removePendingPurchase-google_order_id:" + pendingPurchase.getGoogleOrderId());
            List<PendingPurchase> jsonToList = JsonUtils.jsonToList(get(GOOGLE_PURCHASE), PendingPurchase.class);
            if (jsonToList == null) {
                return;
            }
            int i = 0;
            while (i < jsonToList.size()) {
                if (jsonToList.get(i).getGoogleOrderId().equals(pendingPurchase.getGoogleOrderId())) {
                    jsonToList.remove(i);
                    break;
                }
                i++;
            }
            put(GOOGLE_PURCHASE, JsonUtils.toJson(jsonToList));
        }
    }

    /**
     * Yields an empty list rather than null, which GoogleVerifyHelper.start treats as nothing left
     * to verify.
     */
    public List<PendingPurchase> getPendingPurchaseList() {
        synchronized (GooglePendingPurchasePreference.class) {
            List<PendingPurchase> jsonToList = JsonUtils.jsonToList(get(GOOGLE_PURCHASE), PendingPurchase.class);
            if (jsonToList != null) {
                LogUtils.d(TAG, "getPendingPurchaseList-size:" + jsonToList.size());
            } else {
                jsonToList = new ArrayList();
            }
            return jsonToList;
        }
    }
}
