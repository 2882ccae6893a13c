/*
 * Fetches the user detail for an access key from the login host, turns it into an account type,
 * and ends every callback path in AgreementTask.check. A non-tourist type clears the cached
 * tourist key, is saved as the user's loginType and is recorded as a successful bind. A null
 * detail, a tourist type or a failed request leaves the caller's isTourist to decide the check.
 */
package com.gs.android.usercenterlib.service

import android.app.Activity
import android.text.TextUtils
import com.gs.android.base.agreement.AgreementTask
import com.gs.android.base.bussnessUtils.TouristUtils
import com.gs.android.base.collection.CollectionApi
import com.gs.android.base.config.GameModel
import com.gs.android.base.model.UserModel
import com.gs.android.base.net.Host
import com.gs.android.base.net.NetworkUtil
import com.gs.android.base.net.ParamsBuilder
import com.gs.android.base.net.model.SimpleHttpCallback
import com.gs.android.base.utils.LogUtils
import com.gs.android.usercenterlib.model.UserDetail

object SyncUserTypeHelper {
    const val TAG = "SyncUserTypeHelper"

    fun syncUserType(accessKey: String, activity: Activity, isTourist: Boolean, sdcard: Boolean) {
        NetworkUtil.execute(
            Host.loginHost,"/gapi/client/query.user.detail", ParamsBuilder.builder()
                .newParam("access_key", accessKey)
                .build(), object : SimpleHttpCallback<UserDetail>(UserDetail::class.java, null) {
                override fun onRequestSuccess(data: UserDetail?) {
                    LogUtils.d(TAG, "request sync user type success")
                    if (data != null) {
                        // data is non-null here, so -1 cannot occur.
                        val accountType = getAccountType(data)
                        // 3 为游客
                        if (accountType != 3 && accountType != -1) {

                            // 清除本地缓存的游客 access key
                            TouristUtils().deleteCachedTouristAccessKey(
                                GameModel.getApplicationContext(),
                                GameModel.getAppId()
                            )
                            val user = UserModel.getInstance().getUser()
                            if (user != null) {
                                user.loginType = accountType
                            }
                            // This runs even when no user is cached, in which case saveUser
                            // receives null.
                            UserModel.getInstance().saveUser(user)
                            CollectionApi.bind(true, accountType, 0, "cache_redeem")
                            // accountType == 3 is false on this path, so the check treats the
                            // account as non-tourist whatever isTourist said.
                            AgreementTask.check(activity, accountType == 3, sdcard)
                            return
                        }
                    }
                    AgreementTask.check(activity, isTourist, sdcard)
                }

                override fun onRequestFailed(
                    code: Int,
                    message: String,
                    data: Map<String, Any?>?
                ) {
                    // Reports the failure with type 3 and the server's code and message before
                    // falling back to isTourist.
                    CollectionApi.bind(false, 3, code, message)
                    LogUtils.d(
                        TAG,
                        "request sync user type fail, cold is $$code , message is $message "
                    )
                    AgreementTask.check(activity, isTourist, sdcard)
                }
            }
        )
    }

    /**
     * 按邮箱、手机、第三方账号（"1"、"4"、"2"）、游客的顺序判定登录类型，userDetail 为空时返回 -1
     */
    fun getAccountType(userDetail: UserDetail?): Int {
        if (userDetail == null) {
            return -1
        }
        // Email outranks everything: a user with both email and tel gives 0, and tel alone gives
        // 6.
        if (!TextUtils.isEmpty(userDetail.email)) {
            return 0
        }
        if (!TextUtils.isEmpty(userDetail.tel)) {
            return 6
        }
        // Each channel is searched over the whole list before the next one, so a list with '2'
        // before '1' still gives 1; '4' gives 5 and '2' gives 2.
        val thirdAccounts = userDetail.thirdAccounts
        if (thirdAccounts != null) {
            for (vo in thirdAccounts) {
                if ("1" == vo.channelType) {
                    return 1
                }
            }
            for (vo in thirdAccounts) {
                if ("4" == vo.channelType) {
                    return 5
                }
            }
            for (vo in thirdAccounts) {
                if ("2" == vo.channelType) {
                    return 2
                }
            }
        }
        // Reached with no email, tel or listed channel: tourists give 3 and everyone else gives 7.
        return if (userDetail.isTourist) {
            3
        } else 7
    }
}
