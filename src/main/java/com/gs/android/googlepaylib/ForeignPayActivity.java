/*
 * Runs one Google Play purchase for the payment details passed in the intent extra "payInfo".
 * onCreate checks that a user is logged in and that the bundle's uid matches, then startPay checks
 * Play services, queries the product's SKU details and calls addPayOrder, which creates a server
 * order at "/gapi/client/add.order". When the order succeeds, doGooglePay launches the purchase
 * through GooglePay and maps its result code. Most paths end in onSuccess or onFailure, which
 * record a payResult track event, notify GSCallbackHelper and finish the activity. The two
 * order-number fields carry state across these asynchronous callbacks so that onSuccess can report
 * them.
 */
package com.gs.android.googlepaylib;

import android.os.Bundle;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.bussnessUtils.DialogUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.interfaces.IOrderPayCallback;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ForeignPayActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();
    private User user;
    /**
     * Merchant order number, taken from the bundle's "out_trade_no" inside addPayOrder; it is null
     * until then.
     */
    private String mOutTradNo;
    /**
     * Server order number, taken from "order_no" in the add-order response; onSuccess reports it
     * together with mOutTradNo.
     */
    private String mBSOrderNo;

    /**
     * Kept as a field so onDestroy can end its connection; it stays null if the activity closes
     * before doGooglePay runs.
     */
    private GooglePay googlePay;


    /**
     * skuDetail, payMoney and payCurrency are empty strings when the SKU query failed, so the
     * server order is still placed without local price data.
     */
    private void addPayOrder(final Bundle bundle, final String skuDetail, final String payMoney, final String payCurrency, boolean isSubs) {
        if (null == user) {
            CollectionApi.mPay("", mOutTradNo, mBSOrderNo, "", 1001, "add_order_fail", 0, "user_is_null");
            onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_order_failed")));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("access_key", user.getAccessKey());
            params.put("username", user.getuName());
            params.put("role_id", bundle.getString("role_id"));
            params.put("rolename", bundle.getString("role_name"));
            params.put("cp_server_id", bundle.getString("cp_server_id"));
            params.put("cp_server_name", bundle.getString("cp_server_name"));
            params.put("product_id", bundle.getString("product_id"));
            params.put("sku_detail", skuDetail);
            params.put("pay_money", payMoney);
            params.put("pay_currency", payCurrency);
            // The assignment inside put stores the merchant order number in the field, so the
            // later callbacks and onSuccess can use it.
            params.put("out_trade_no", mOutTradNo = bundle.getString("out_trade_no"));
            params.put("notify_url", bundle.getString("notify_url"));
            params.put("extension_info", bundle.getString("extension_info"));
            // A fresh trace id is created for each order; it goes to the server and is later
            // passed to doGooglePay as tradeId, which ties the two steps together.
            final String trace_id = UUID.randomUUID().toString();
            params.put("trace_id", trace_id);
            //添加是否是订阅的标识
            params.put("product_type", String.valueOf(isSubs ? 1 : 0));

            // onFinish closes the progress dialog that startPay opened before the SKU query.
            NetworkUtil.execute(Host.payHost, "/gapi/client/add.order", params, false, new BasicHttpCallback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    DialogUtils.getInstance().closeProgressDialog();
                }

                @Override
                public void onRequestSuccess(Map<String, Object> resultMap) {
                    //下单成功
                    if (resultMap != null) {
                        // The product id, price, currency and account or profile ids passed to the
                        // purchase come from the server response, not from the bundle.
                        String orderNO = (String) resultMap.get("order_no");
                        mBSOrderNo = orderNO;
                        String productID = (String) resultMap.get("product_id");
                        String currency = (String) resultMap.get("currency");
                        String price = (String) resultMap.get("price");
                        String account_id = (String) resultMap.get("obfuscated_account_id");
                        String profile_id = (String) resultMap.get("obfuscated_profile_id");
                        LogUtils.d(TAG, "addOrder succeed,order_no:" + orderNO + ",product_id:" + productID);
                        CollectionApi.gPay(productID, mOutTradNo, mBSOrderNo, "", 1000, "add_order_succeed", 0, "");
                        doGooglePay(productID, isSubs, mOutTradNo, mBSOrderNo, account_id, profile_id, price, currency, trace_id);
                    }
                }

                @Override
                public void onRequestFailed(int code, String cnMsg, Map<String, Object> resultMap) {
                    CollectionApi.gPay(bundle.getString("product_id"), bundle.getString("out_trade_no"), "", "", 1001, "add_order_failed", code, cnMsg);
                    // Code -15 opens the second tourist login and forwards the original payInfo
                    // bundle with from_pay set, then finishes without calling onFailure, so this
                    // path sends no failure callback.
                    if (code == -15) {
                        //需要开启谷歌二次游客登录
                        Router.getInstance().build("/touristLogin/TouristSecondLoginActivity")
                                .withBoolean("from_pay", true).withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
                        finish();
                    } else {
                        onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_order_failed")));
                    }

                }
            });
        }
    }

    /**
     * Creates a new GooglePay for each call and turns its integer result into the activity's
     * success or failure callbacks.
     */
    private void doGooglePay(
            String productId,
            boolean isSubs,
            String out_trade_no,
            String bs_order_no,
            String obfuscated_account_id,
            String obfuscated_profile_id,
            String amount,
            String currencyCode,
            String tradeId
    ) {
        googlePay = new GooglePay(this);
        googlePay.startPay(productId,
                isSubs,
                out_trade_no,
                bs_order_no,
                obfuscated_account_id,
                obfuscated_profile_id,
                amount,
                currencyCode,
                tradeId,
                new IOrderPayCallback() {
                    @Override
                    public void onOrderPayCallBack(int errorCode) {
                        // Codes 0, 1 and 3 keep their own meaning. Any other code is reported as 2
                        // with the generic message; for example, errorCode 5 becomes onFailure(2,
                        // pay_failed text).
                        switch (errorCode) {
                            case 0:
                                onSuccess();
                                break;
                            case 1:
                                onFailure(errorCode, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
                                break;

                            case 3:
                                onFailure(errorCode, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_pay_please_try_again")));
                                break;

                            default:
                                onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
                                break;

                        }
                    }
                });


    }

    /**
     * Opens the progress dialog before the SKU query; the add-order request's onFinish closes it.
     */
    private void startPay(final Bundle bundle) {
        //检查 GoogleApiAvailability 设备支持
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (playServicesStatus == ConnectionResult.SUCCESS) {
            //进行支付调起----
            //1、首先需要进行商品查询
            DialogUtils.getInstance().createProgress(this);
            final String productId = bundle.getString("product_id");
            final boolean isSubs =bundle.getBoolean("isSubs");
            final GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(this);
            googleSkuHelper.querySkuDetail(productId, isSubs, new QuerySkuDetailListener() {
                @Override
                public void onQuerySkuSuccess(String sku_detail, long price, String currencyCode) {
                    // The price is cast to double before dividing by 10000 and then rounded to a
                    // whole number; for example, 12995000 becomes 1299.5, which rounds to 1300 and
                    // is sent as "1300".
                    String pay_money = String.valueOf(Math.round(((double) price / 10000)));
                    addPayOrder(bundle, sku_detail, pay_money, currencyCode,isSubs);
                    googleSkuHelper.endConnection();
                }

                @Override
                public void onQuerySkuFailed() {
                    // On failure the connection is ended before the order is placed, and the order
                    // still goes ahead with empty price fields.
                    googleSkuHelper.endConnection();
                    addPayOrder(bundle, "", "", "",isSubs);
                }
            });
        } else {

                //设备没有安装或禁用 GoogleServices.支持
            if (bundle != null) {
                CollectionApi.gPay(bundle.getString("product_id"), bundle.getString("out_trade_no"), "", "", 1001, "google_api_not_availability", playServicesStatus, "google_api_not_availability");
            }
            LogUtils.d(TAG, "google_api_not_availability , error code is " + playServicesStatus);
            // The Play services status code itself is passed as the failure code, not 2.
            onFailure(playServicesStatus, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("payInfo");
        user = UserModel.getInstance().getUser();
        // A missing user or a missing payInfo bundle fails at once with code 2.
        if (user == null || null == bundle) {
            onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
        } else {
            String payUID = bundle.getString("uid");
            String uid = user.getUid();
            // The uid check only runs when the logged-in uid is non-empty; for example, uid "a"
            // against a payUID of "b" shows the toast and fails.
            if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, payUID)) {
                //不是同一个用户
                ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_sdk_uid_different_error")));
                onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
                // Returning here stops startPay from running after onFailure has already called
                // finish.
                return;
            }
            startPay(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPassiveKill comes from BaseActivity; when it is set, destruction is reported to the
        // caller as a user cancel with code 1.
        if (isPassiveKill) {
            //被动销毁
            GSCallbackHelper.onPayFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
        }
        if (null != googlePay) {
            googlePay.endConnection();
        }

    }

    /**
     * The track event is sent before the callback, and finish closes the activity after the caller
     * has been notified.
     */
    public void onFailure(int code, String msgEn) {
        TrackDataApi.payResult("101", false, code, msgEn);
        GSCallbackHelper.onPayFailed(code, msgEn);
        finish();
    }

    public void onSuccess() {
        TrackDataApi.payResult("101", true, 0, "");
        // Reports both order numbers; mBSOrderNo is only set once the server order has succeeded.
        GSCallbackHelper.onPaySuccess(mOutTradNo, mBSOrderNo);
        finish();
    }

}
