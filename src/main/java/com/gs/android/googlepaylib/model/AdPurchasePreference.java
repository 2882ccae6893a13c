/*
 * Keeps a list of AdPurchase records as one JSON string under KEY in the Model store opened with
 * ACTION. Each operation reads the whole list, changes it in memory and writes it back. All of
 * this happens inside a lock on the class object, so calls from any instance in the process run
 * one at a time. Records are matched only by rechargeOrderNo.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;

import com.gs.android.base.model.Model;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AdPurchasePreference extends Model {
    public static final String ACTION = "ad_report";
    public static final String KEY = "google_ad_report";
    private static final String TAG = "AdPurchasePreference";

    public AdPurchasePreference(Context context) {
        super(context, ACTION, false);
    }

    /**
     * A null argument is ignored. If a stored record already has the same order number, the method
     * returns without writing, so saving twice keeps one entry. Otherwise the record is appended
     * at the end.
     */
    public void saveAdPurchase(AdPurchase adPurchase) {
        synchronized (AdPurchasePreference.class) {
            if (adPurchase != null) {
                List arrayList;
                LogUtils.d(TAG, "saveAdPurchase-recharge_order_no:" + adPurchase.getRechargeOrderNo());
                List<AdPurchase> jsonToList = JsonUtils.jsonToList(get(KEY), AdPurchase.class);
                if (jsonToList == null) {
                    arrayList = new ArrayList();
                } else {
                    for (AdPurchase savedPurchase : jsonToList) {
                        if (savedPurchase.getRechargeOrderNo().equals(adPurchase.getRechargeOrderNo())) {
                            return;
                        }
                    }
                    arrayList = jsonToList;
                }
                arrayList.add(adPurchase);
                put(KEY, JsonUtils.toJson(arrayList));
            }
        }
    }

    /**
     * Removes only the first record whose order number matches. The list is written back even when
     * nothing matched, and nothing is written when decoding returns null.
     */
    public void removeAdPurchase(AdPurchase adPurchase) {
        synchronized (AdPurchasePreference.class) {
            LogUtils.d(TAG, "removeAdPurchase-recharge_order_no:" + adPurchase.getRechargeOrderNo());
            List<AdPurchase> jsonToList = JsonUtils.jsonToList(get(KEY), AdPurchase.class);
            if (jsonToList == null) {
                return;
            }
            int i = 0;
            while (i < jsonToList.size()) {
                if (jsonToList.get(i).getRechargeOrderNo().equals(adPurchase.getRechargeOrderNo())) {
                    jsonToList.remove(i);
                    break;
                }
                i++;
            }
            put(KEY, JsonUtils.toJson(jsonToList));
        }
    }

    /**
     * Never returns null, since a null decode becomes an empty list. Stored entries change only
     * through the save and remove methods.
     */
    public List<AdPurchase> getAdPurchaseList() {
        synchronized (AdPurchasePreference.class) {
            List<AdPurchase> jsonToList = JsonUtils.jsonToList(get(KEY), AdPurchase.class);
            if (jsonToList != null) {
                LogUtils.d(TAG, "getAdPurchaseList-size:" + jsonToList.size());
            } else {
                jsonToList = new ArrayList();
            }
            return jsonToList;
        }
    }
}
