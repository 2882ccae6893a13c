/*
 * Forwards help-desk calls to an IAiHelpService resolved through Router at
 * '/aiHelp/aiHelpService'. The lookup runs again on every call, and because each call uses ?., a
 * method does nothing when navigation gives null.
 */
package com.gs.android.base.service

import android.app.Activity
import com.base.router.launcher.Router

object AiHelpService {

    private fun getService(): IAiHelpService?{
        // The nullable cast turns a null result into null, but a non-null result of another type
        // would throw ClassCastException.
        return Router.getInstance().build("/aiHelp/aiHelpService").navigation() as IAiHelpService?
    }

    fun init(activity: Activity?) {

        getService()?.init(activity)
    }

    fun showAllFAQSections(
        activity: Activity?,
        userId: String?,
        userName: String?,
        serverId: String?,
        customData: String?
    ) {
        getService()?.showAllFAQSections(activity,userId,userName,serverId,customData)
    }


    fun updateUserInfo(
        roleId: String?,
        roleName: String?,
        cpServerid: String?,
        customData: String?,
        userTag: String?,
        token: String?
    ) {
        getService()?.updateUserInfo(roleId,roleName,cpServerid,customData,userTag,token)
    }
    fun resetUserInfo() {
        getService()?.resetUserInfo()
    }

    fun startUnreadMessageCountPolling(messageCountArrivedCallback: MessageCountArrivedCallback?) {
        getService()?.startUnreadMessageCountPolling(messageCountArrivedCallback)
    }
}
