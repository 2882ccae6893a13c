/*
 * Mirrors Global8877 for another 'google' platform with Google Pay, but only the 9626 flag is
 * true, and it has its own mail-send path, APM log identifiers and product id. Mycard, Huawei and
 * official pay and the 0914 flag fall through to the IPlatform defaults.
 */
package com.gs.android.base.platform

import android.content.Context
import com.gs.android.base.utils.ResourceUtil

open class Global9626 : IPlatform {
    override fun getPlatformName(): String {
        return "google"
    }

    override fun isMycardPay(): Boolean {
        return super.isMycardPay()
    }

    override fun isGooglePay(): Boolean {
        return true;
    }

    override fun is8877PlatForm(): Boolean {

        return false;
    }

    override fun is9626PlatForm(): Boolean {

        return true;
    }

    override fun is9966PlatForm(): Boolean {

        return false;
    }

    override fun is0914PlatForm(): Boolean {
        return super.is0914PlatForm()
    }

    override fun isHuaweiPay(): Boolean {
        return super.isHuaweiPay()
    }

    override fun isOfficialPay(): Boolean {
        return super.isOfficialPay()
    }


    override fun getMailSendUrl(): String {
        return "/gapi/client/gb/mail.send"
    }

    override fun getApmLogAppId(): String {
        return  "L-OUTSEA-BLI"
    }

    override fun getApmLogTopicId(): String {
        return  "bili-out-sea-event-log"
    }

    override fun getApmProductId(): String {
        return "20"
    }

    /**
     * Unlike Global8877, the login tip asks for an email instead of using the username-check
     * string, and a null context gives null.
     */
    override fun getLoginTip(context: Context?): String? {
        return context?.getString(ResourceUtil.getStringId(context,"gs_string_please_input_email"))
    }
}
