/*
 * Holds the process-wide network settings: connect and read timeouts for normal requests and for
 * probes, and the schema host list. The two configure methods change these objects in place. Each
 * getter returns the same object every time, so holders of a reference see later updates.
 */
package com.gs.android.dc.api;

import android.text.TextUtils;

import com.gs.android.dc.domain.model.SchemaHostList;
import com.gs.android.dc.domain.model.Timeout;

import org.json.JSONObject;

public class APPContext{
   /**
    * These are the defaults, in Timeout.UNIT, until the CDN config overrides them.
    */
   private final Timeout commonTimeout = new Timeout(4000,4000);
   private final Timeout sniffTimeout = new Timeout(1500,2000);
   private final SchemaHostList schemaHostList = new SchemaHostList();
    private static volatile APPContext instance;

   private APPContext(){}

    public static APPContext getInstance(){
       if (instance == null){
           synchronized (APPContext.class){
               if (instance == null){
                   instance = new APPContext();
               }
           }
       }
       return instance;
    }

    /**
     * Only non-zero values override, and a missing key reads as 0 through optInt. For example,
     * {"switch":{"android_connect_timeout":3000}} sets the common connect timeout to 3000 and
     * keeps the read timeout at 4000. Without a "switch" object nothing changes.
     */
    public void configureCDNData(JSONObject config) {// 网络监测相关
        JSONObject sdk_switch = config.optJSONObject("switch");
        if (sdk_switch != null){
            int common_connect_timeout =
            sdk_switch.optInt("android_connect_timeout");
            int common_read_time_out =
            sdk_switch.optInt("android_read_timeout");
            int sniffer_connect_timeout =
            sdk_switch.optInt("android_verify_connect_timeout");
            int sniffer_read_timeout =
            sdk_switch.optInt("android_verify_read_timeout");// 嗅探统一写读

            if (common_connect_timeout!=0){
                commonTimeout.setConnectTimeout(common_connect_timeout);
            }
            if (common_read_time_out!=0){
                commonTimeout.setReadTimeout(common_read_time_out);
            }
            if (sniffer_connect_timeout!=0){
                sniffTimeout.setConnectTimeout(sniffer_connect_timeout);
            }
            if (sniffer_read_timeout!=0){
                sniffTimeout.setReadTimeout(sniffer_read_timeout);
            }

        }
    }
    /**
     * Empty or missing lists keep the current ones. The https switch defaults to -1, so a missing
     * key leaves the toggle unchanged, while a value of 0 is applied.
     */
    public void configureConfigData(JSONObject config) {//业务配置


        String http = config.optString("config_android_http_list");//业务域名列表
        String https = config.optString("config_android_https_list");
        int android_https_switch = config.optInt("android_https_switch",-1);

        if (!TextUtils.isEmpty(http)) {
            schemaHostList.setHttpList(http);
        }
        if (!TextUtils.isEmpty(https)) {
            schemaHostList.setHttpsList(https);
        }

        if (android_https_switch!= -1) {
            schemaHostList.setHttpsToggle(android_https_switch);
        }
    }

    public Timeout getCommonTimeout() {
        return commonTimeout;
    }

    public SchemaHostList getSchemaHostList() {
        return schemaHostList;
    }

    public Timeout getSniffTimeout() {
        return sniffTimeout;
    }
}
