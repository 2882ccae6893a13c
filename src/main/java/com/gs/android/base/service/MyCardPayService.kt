/*
 * Forwards start and the two exchange-product calls to the IPayService routed at
 * '/pay/MyCardPayService', resolving it again each time and skipping the call when the lookup
 * gives null.
 */
package com.gs.android.base.service

import android.content.Context
import com.base.router.launcher.Router

object MyCardPayService {

    private fun getService(): IPayService? {
        return Router.getInstance().build("/pay/MyCardPayService").navigation() as IPayService?
    }

    fun start(context: Context?) {

        getService()?.start(context)
    }

    fun queryExchangeProducts(context: Context?) {

        getService()?.queryExchangeProducts(context)
    }

    fun receiveExchangeProduct(
        context: Context?,
        cpServerId: String?,
        cpServerName: String?,
        outTradeNo: String?,
        productId: String?,
        notifyUrl: String?,
        extensionInfo: String?
    ) {

        // All seven arguments are passed on unchanged and may be null, and checking them is left
        // to the routed service.
        getService()?.receiveExchangeProduct(
            context,
            cpServerId,
            cpServerName,
            outTradeNo,
            productId,
            notifyUrl,
            extensionInfo
        )
    }
}
