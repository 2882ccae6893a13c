/*
 * Looks up an IDcService at '/dc/service' on each call and forwards init and dcStop to it, doing
 * nothing when none is found.
 */
package com.gs.android.base.service

import android.app.Activity
import com.base.router.launcher.Router

object DcService {
    private fun getService(): IDcService?{
        return Router.getInstance().build("/dc/service").navigation() as IDcService?
    }

    fun init(activity: Activity?) {

        getService()?.init(activity)
    }

    fun dcStop() {

        getService()?.dcStop()
    }
}
