/*
 * Reads the device's primary locale and turns it into values the SDK uses. translateLang stores a
 * language code in GameModel: Chinese becomes zh for the TW, HK and MO regions and cn elsewhere,
 * and any other language is passed through unchanged. getDefaultEmailList builds email domain
 * suggestions for the locale's language. Both methods take the first entry of the locale list on
 * API 24 and above, and the single locale field below that.
 */
package com.gs.android.base.bussnessUtils;

import android.content.Context;
import android.os.Build;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言的帮助类
 */

public class LanguageUtils {

    public static void translateLang(Context context) {
        String country = "";
        String language = "";
        // From API 24 the configuration holds a list of locales, and only its first, preferred
        // entry is used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.getResources().getConfiguration().getLocales().get(0)
                    .getLanguage();
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }else{
            language  = context.getResources().getConfiguration().locale.getLanguage();
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        LogUtils.d("LanguageUtils", "country:" + country);
        LogUtils.d("LanguageUtils", "language:" + language);
        // Example: language zh with country HK stores zh, zh with CN or no country stores cn, and
        // fr stores fr.
        if ("zh".equals(language)) {
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                GameModel.setLang("zh");
            } else {
                GameModel.setLang("cn");
            }
        } else {
            GameModel.setLang(language);
        }

    }

    /**
     * 根据当地语言获取当地常用邮箱后缀
     */
    public static List<String> getDefaultEmailList(Context context) {
        String language = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.getResources().getConfiguration().getLocales().get(0)
                    .getLanguage();
        }else{
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        List<String> emailList = new ArrayList<String>();
        // Language codes are lowercase two-letter values such as zh, ko or ja, so the cases match
        // them directly.
        switch (language) {
            case "zh":
                // Unlike the language above, the country here is read from the locale field on
                // every API level.
                String country =
                        context.getResources().getConfiguration().locale.getCountry();
                emailList.add("@gmail.com");
                emailList.add("@hotmail.com");
                emailList.add("@msn.com");
                // Chinese in the TW, HK or MO regions gets a fourth, regional domain; other
                // Chinese regions get three.
                if ("TW".equals(country) || "HK".equals(country) || "MO".equals(
                        country)) {
                    emailList.add("@yahoo.com.tw");
                }
                break;
            case "ko":
                emailList.add("@gmail.com");
                emailList.add("@naver.com");
                emailList.add("@daum.net");
                emailList.add("@hanmail.net");
                emailList.add("@nate.com");
                emailList.add("@hotmail.com");
                break;
            case "ja":
                emailList.add("@yahoo.co.jp");
                emailList.add("@gmail.com");
                emailList.add("@icloud.com");
                emailList.add("@outlook.jp");
                emailList.add("@outlook.com");
                break;
            // Any language without its own case, including an empty one, gets these three generic
            // domains.
            default:
                emailList.add("@gmail.com");
                emailList.add("@hotmail.com");
                emailList.add("@msn.com");
                break;
        }
        return emailList;
    }
}
