/*
 * Starts a payment or subscription management for the platform that GameModel reports as current.
 * pay packs the order fields, plus the role id and name taken from GameModel, into one Bundle. It
 * then routes to a payment screen by testing the platform flags in a fixed order: official web
 * pay, then Google Play, then two further flags, with a final fallback. Each non-web route first
 * records a "choose_pay_type" click event carrying its own type code. manageSub only acts on
 * Google Play.
 */
package com.gs.android.pay;

import android.app.Activity;
import android.os.Bundle;

import com.base.router.launcher.Router;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.service.GooglePayService;
import com.gs.android.base.trackdata.TrackDataApi;

import java.util.HashMap;
import java.util.Map;

public class PayHelper {


    /**
     * 管理订阅
     *
     * @param activity
     * @param subscription
     */
    public void manageSub(Activity activity, String subscription) {
        // On any other platform this call does nothing.
        if (GameModel.getCurrentPlatform().isGooglePay()) {
            GooglePayService.INSTANCE.managerSub(activity, subscription);
        }
    }


    /**
     * 支付
     *
     * @param uid              玩家id
     * @param uname            玩家名称
     * @param cpServerId       CP的游戏分区ID
     * @param cpServerName     CP的游戏分区名
     * @param outTradeNo       CP订单号
     * @param productId        支付的商品ID
     * @param notifyUrl        通知地址
     * @param extensionInfo    透传信息
     * @param payType          支付类型，SUBS 为订阅模式
     */
    public void pay(String uid, String uname, String cpServerId,
                    String cpServerName, String outTradeNo, String productId,
                    String notifyUrl, String extensionInfo, GpPayType payType) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("username", uname);
        bundle.putString("role_id", GameModel.getRoleId());
        bundle.putString("role_name", GameModel.getRoleName());
        bundle.putString("cp_server_id", cpServerId);
        bundle.putString("cp_server_name", cpServerName);
        bundle.putString("out_trade_no", outTradeNo);
        bundle.putString("notify_url", notifyUrl);
        bundle.putString("product_id", productId);
        bundle.putString("extension_info", extensionInfo);
        //订阅类型
        bundle.putBoolean("isSubs", payType == GpPayType.SUBS);
        // The first matching flag wins, so if several flags were true, official web pay would take
        // precedence over every other route.
        if (GameModel.getCurrentPlatform().isOfficialPay()) {
            Router.getInstance().build("/webPay/webPayActivity")
                    .withBundle("payInfo", bundle).navigation();
        } else if (GameModel.getCurrentPlatform().isGooglePay()) {  //选择了GP支付的情况
            Map<String, String> customMap = new HashMap<>();
            // Type codes per route: 101 Google Play, 103 and 104 for the next two flags, 102 for
            // the fallback.
            customMap.put("type", "101");
            TrackDataApi.clickEvent("pay", "choose_pay_type", customMap);
            Router.getInstance().build("/pay/GPayActivity").withBundle("payInfo", bundle).navigation();
        } else if (GameModel.getCurrentPlatform().isMycardPay()) {
            Map<String, String> customMap = new HashMap<>();
            customMap.put("type", "103");
            TrackDataApi.clickEvent("pay", "choose_pay_type", customMap);
            Router.getInstance().build("/pay/MPayActivity").withBundle("payInfo", bundle).navigation();
        } else if (GameModel.getCurrentPlatform().isHuaweiPay()) {
            Map<String, String> customMap = new HashMap<>();
            customMap.put("type", "104");
            TrackDataApi.clickEvent("pay", "choose_pay_type", customMap);
            Router.getInstance().build("/pay/MPayActivity").withBundle("payInfo", bundle).navigation();
            Router.getInstance().build("/pay/HPayActivity").withBundle("payInfo", bundle).navigation();
        } else {
            // Fallback for a platform that matches none of the flags above; it opens OPayActivity.
            Map<String, String> customMap = new HashMap<>();
            customMap.put("type", "102");
            TrackDataApi.clickEvent("pay", "choose_pay_type", customMap);

            Router.getInstance().build("/pay/OPayActivity").withBundle("payInfo", bundle).navigation();
        }

    }


}
