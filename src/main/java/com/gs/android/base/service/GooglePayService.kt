/*
 * Forwards payment calls to the IPayService routed at '/pay/googlePayService', resolving it again
 * on every call and skipping the call when no service is found. Besides the start and
 * exchange-product calls shared with the other pay wrappers, it exposes SKU detail queries and
 * subscription management.
 */
package com.gs.android.base.service

import android.app.Activity
import android.content.Context
import com.base.router.launcher.Router

object GooglePayService {

    private fun getService(): IPayService?{
        return Router.getInstance().build("/pay/googlePayService").navigation() as IPayService?
    }

    fun start(context: Context?) {

        getService()?.start(context)
    }

    fun queryExchangeProducts(context: Context?) {

        getService()?.queryExchangeProducts(context)
    }

    fun receiveExchangeProduct(context: Context?, cpServerId: String?, cpServerName: String?, outTradeNo: String?, productId: String?, notifyUrl: String?, extensionInfo: String?) {

        getService()?.receiveExchangeProduct(context,cpServerId,cpServerName,outTradeNo,productId,notifyUrl,extensionInfo)
    }

    /**
     * isSubs and the list, which may be null, are passed on unchanged.
     */
    fun queryProductSkuDetails(context: Context?, productIdList: ArrayList<String>?, isSubs: Boolean) {

        getService()?.queryProductSkuDetails(context,productIdList,isSubs)
    }

    fun managerSub(activity: Activity?, sku: String?) {

        getService()?.managerSub(activity,sku)
    }

}
