/*
 * Answers IPlatform queries for a platform that names itself 'google' and enables Google Pay, and
 * of the 8877, 9626 and 9966 flags only 8877 is true. Mycard, Huawei and official pay and the 0914
 * flag fall through to the IPlatform defaults, while the mail-send path and the APM log
 * identifiers are fixed strings.
 */
package com.gs.android.base.platform

import android.content.Context
import com.gs.android.base.utils.ResourceUtil

open class Global8877 : IPlatform {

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
        return true;
    }

    override fun is9626PlatForm(): Boolean {
        return false;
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
        return "/gapi/client/gk/mail.send"
    }

    override fun getApmLogAppId(): String {

        return  "L-OUTSEA-KM"
    }

    override fun getApmLogTopicId(): String {
        return  "komoe-out-sea-event-log"
    }

    override fun getApmProductId(): String {
        return "21"
    }

    /**
     * Gives null when context is null; otherwise it looks up the string resource by name through
     * ResourceUtil.
     */
    override fun getLoginTip(context: Context?): String? {
        return context?.getString(ResourceUtil.getStringId(context,"gs_string_login_input_username_check"))
    }
}
