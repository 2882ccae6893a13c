/*
 * Forwards start and the two exchange-product calls to the IPayService routed at
 * '/pay/oneStorePayService', the same interface that the Google and MyCard wrappers use. The
 * service is looked up again on each call, and each call does nothing when none is found.
 */
package com.gs.android.base.service

import android.content.Context
import com.base.router.launcher.Router

object OneStorePayService {

    private fun getService(): IPayService?{
        return Router.getInstance().build("/pay/oneStorePayService").navigation() as IPayService?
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

}
