package com.gs.android.base.service

import android.app.Activity
import com.base.router.launcher.Router

object UserCenterService {

    /**
     * The service is resolved on each call. A null route result makes syncUserType a no-op.
     */
    private fun getService(): IUserCenterService? {
        return Router.getInstance().build("/userCenter/userCenterService").navigation() as IUserCenterService?
    }

    fun syncUserType(accessKey: String?, activity: Activity?, isTourist: Boolean, sdcard: Boolean) {
        getService()?.syncUserType(accessKey, activity, isTourist, sdcard)
    }
}
