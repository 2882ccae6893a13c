/*
 * Keeps every Global8877 answer except the mail-send path, the APM log identifiers and the product
 * id, and reports itself as the 0914 platform.
 */
package com.gs.android.base.platform

import android.content.Context
import com.gs.android.base.utils.ResourceUtil

class Global0914 : Global8877() {

    override fun getMailSendUrl(): String {
        return "/gapi/client/blank/mail.send"
    }

    /**
     * is8877PlatForm is inherited, so it also still returns true.
     */
    override fun is0914PlatForm(): Boolean {
        return true;
    }

    override fun getApmLogAppId(): String {
        return  "L-OUTSEA-BLANK"
    }

    override fun getApmLogTopicId(): String {
        return  "blank-out-sea-event-log"
    }

    override fun getApmProductId(): String {
        return "22"
    }

    override fun getLoginTip(context: Context?): String? {
        return context?.getString(ResourceUtil.getStringId(context,"gs_string_login_input_username_check"))
    }
}
