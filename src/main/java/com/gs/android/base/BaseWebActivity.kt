/*
 * Adds a lang query parameter from GameModel to URLs that lack one, either as a suffix string or
 * as a complete URL.
 */
package com.gs.android.base

import android.text.TextUtils
import com.gs.android.base.config.GameModel

open class BaseWebActivity : BaseActivity(){



    /**
     * url 未带 lang 参数时返回 "&lang=" + GameModel.getLang()，否则返回空串
     */
    fun getLangParams(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }

        return if(url.contains("lang=")){

            ""
        }else{
            "&lang=" + GameModel.getLang()
        }
    }

    fun getUrlWithLangParams(url: String):String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }

        return if(url.contains("lang=")){

            url
        }else{
            // Picks the separator from an existing '?', so 'a.html' gives 'a.html?lang=X' and
            // 'a.html?x=1' gives 'a.html?x=1&lang=X'.
            if(url.contains("?")){
                url+"&lang=" + GameModel.getLang()
            }else{
                url+"?lang=" + GameModel.getLang()
            }

        }
    }
}
