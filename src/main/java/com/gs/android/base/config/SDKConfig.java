/*
 * Carries the SDK's remote switches and endpoint URLs, each field tagged with the JSON key Gson
 * uses to map it. GameModel.init builds one from the application context, and the constructor
 * seeds the email list, the agreement and privacy URLs and two switches from resources and Host.
 * Switch fields are strings: the boolean getters return true only for "1", while the getters that
 * return String leave the comparison to the caller. Setters overwrite values without any checks,
 * and getConfigEmailList alone falls back to a rebuilt default when its value is null.
 */
package com.gs.android.base.config;

import android.content.Context;

import com.gs.android.base.bussnessUtils.LanguageUtils;
import com.gs.android.base.model.CountryCode;
import com.gs.android.base.net.Host;
import com.gs.android.base.utils.ResourceUtil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SDKConfig {
    @SerializedName("config_https")
    private String configHttps = "1";
    @SerializedName("config_login_android_https")
    private String configLoginAndroidHttps = "1";
    @SerializedName("config_pay_android_https_switch")
    private String configPayAndroidHttpsSwitch = "1";
    /**
     * The constructor overwrites this "0" at once with the game_sdk_account_revoke_enable resource
     * value.
     */
    @SerializedName("config_account_revoke_switch")
    private String configAccountRevokeSwitch = "0";
    @SerializedName("config_pay_report")
    private String configPayReport = "1";
    /**
     * These URL fields have no default and stay null until they are set or deserialized, and their
     * getters return them without a fallback.
     */
    @SerializedName("config_login_http")
    private String configLoginHttp;
    @SerializedName("config_login_https")
    private String configLoginHttps;
    @SerializedName("config_user_agreement_url")
    private String configUserAgreementUrl;
    @SerializedName("config_user_privacy_url")
    private String configUserPrivacyUrl;
    @SerializedName("config_register_http")
    private String configRegisterHttp;
    @SerializedName("config_register_https")
    private String configRegisterHttps;
    @SerializedName("config_common_api_url")
    private String configCommonApiUrl;
    @SerializedName("config_pay_http_url")
    private String configPayHttpUrl;
    @SerializedName("config_register_android_https")
    private String configRegisterAndroidHttps = "1";
    @SerializedName("config_gameinfoc_http_url")
    private String configGameinfocHttpUrl;
    /**
     * JSON key "crule" fills configCrules, and "crule_ver" fills the companion version below.
     */
    @SerializedName("crule")
    private String configCrules;
    /**
     * Declared as an int, so it defaults to 0 and the matching JSON value must be numeric.
     */
    @SerializedName("crule_ver")
    private int configCrulesVersion;
    /**
     * The constructor overwrites this "0" from the game_sdk_visitor_cache_enable resource.
     */
    @SerializedName("config_tourist_save_switch")
    private String configTouristSaveSwitch = "0";
    /**
     * Stays null until set, and getConfigDefaultCountry returns it without a fallback.
     */
    @SerializedName("config_default_country")
    private CountryCode configDefaultCountry;
    /**
     * The three Twitter share switches are returned as raw strings, so callers must do their own
     * comparison with "1".
     */
    @SerializedName("config_enable_twitter_share")
    private String configEnableTwitterShare = "1";
    @SerializedName("config_enable_twitter_web_share")
    private String configEnableTwitterWebShare = "1";
    @SerializedName("config_enable_twitter_client_share")
    private String configEnableTwitterClientShare = "1";
    /**
     * The constructor fills this list, and getConfigEmailList rebuilds it whenever it is null.
     */
    @SerializedName("config_email_list")
    private List<String> configEmailList;
    /**
     * These iOS values are stored as plain strings and exposed only through String getters.
     */
    @SerializedName("config_ios_https")
    private String configIosHttps;
    @SerializedName("config_login_ios_https")
    private String configLoginIosHttps;
    @SerializedName("config_register_ios_https")
    private String configRegisterIosHttps;
    @SerializedName("config_pay_https_url")
    private String configPayHttpsUrl;
    @SerializedName("config_gameinfoc_https_url")
    private String configGameinfocHttpsUrl;
    /**
     * Unlike the other Android HTTPS switches, this one has no initializer, so
     * getConfigGameinfocAndroidHttpsSwitch returns false until a value of "1" arrives.
     */
    @SerializedName("config_gameinfoc_android_https_switch")
    private String configGameinfocAndroidHttpsSwitch;
    @SerializedName("config_gameinfoc_ios_https")
    private String configGameinfocIosHttps;
    @SerializedName("config_pay_ios_https_switch")
    private String configPayIosHttpsSwitch = "1";
    /**
     * Both lists are held as single strings; any splitting into individual hosts happens in the
     * caller.
     */
    @SerializedName("http_list")
    private String httpList;
    @SerializedName("https_list")
    private String httpsList;
    @SerializedName("config_customer_service_center_url")
    private String configCustomerServiceCenterUrl;
    /**
     * The login switches default to enabled, except Apple login, which starts at "0".
     */
    @SerializedName("config_login_switch")
    private String configLoginSwitch = "1";
    @SerializedName("config_cache_login_switch")
    private String configCacheLoginSwitch = "1";
    @SerializedName("config_tourist_login_switch")
    private String configTouristLoginSwitch = "1";
    @SerializedName("config_enable_google_login")
    private String configEnableGoogleLogin = "1";
    @SerializedName("config_enable_apple_login")
    private String configEnableAppleLogin = "0";

    /**
     * Resources are read through the context passed in, which GameModel.init supplies as the
     * application context.
     */
    public SDKConfig(Context context) {
        // Seeds the list so getConfigEmailList has a value without needing the GameModel fallback.
        configEmailList = LanguageUtils.getDefaultEmailList(context);
        configUserAgreementUrl = Host.defaultUserAgreementUrl;
        configUserPrivacyUrl = Host.defaultUserPrivacyUrl;
        // If the resource lookup returns null or anything but "1", getConfigTouristSaveSwitch
        // reports false.
        configTouristSaveSwitch = ResourceUtil.getString(context, "game_sdk_visitor_cache_enable");
        configAccountRevokeSwitch = ResourceUtil.getString(context, "game_sdk_account_revoke_enable");
    }

    /**
     * true only for the exact string "1", so "true", "01" or null all read as false.
     */
    public boolean getConfigAccountRevokeSwitch() {
        return "1".equals(configAccountRevokeSwitch);
    }

    /**
     * 缓存登录开关
     */
    public boolean getConfigCacheLoginSwitch() {
        return "1".equals(configCacheLoginSwitch);
    }

    public String getConfigCommonApiUrl() {
        return configCommonApiUrl;
    }
    public String getConfigCrules() {
        return configCrules;
    }
    public int getConfigCrulesVersion() {
        return configCrulesVersion;
    }

    public String getConfigCustomerServiceCenterUrl() {
        return configCustomerServiceCenterUrl;
    }

    public CountryCode getConfigDefaultCountry() {
        return configDefaultCountry;
    }

    /**
     * Lazily rebuilds the default list through GameModel's stored context when the field is null,
     * for example after setConfigEmailList(null); this depends on GameModel.init having run.
     */
    public List<String> getConfigEmailList() {
        if (configEmailList == null) {
            configEmailList = LanguageUtils.getDefaultEmailList(GameModel.getApplicationContext());
        }
        return configEmailList;
    }

    public boolean getConfigEnableAppleLogin() {
        return "1".equals(configEnableAppleLogin);
    }

    /**
     * 是否开启googleplay 登录
     */
    public boolean getConfigEnableGoogleLogin() {
        return "1".equals(configEnableGoogleLogin);
    }

    /**
     * Returns the raw string, default "1", with no boolean conversion.
     */
    public String getConfigEnableTwitterClientShare() {
        return configEnableTwitterClientShare;
    }

    public String getConfigEnableTwitterShare() {
        return configEnableTwitterShare;
    }

    public String getConfigEnableTwitterWebShare() {
        return configEnableTwitterWebShare;
    }

    /**
     * Starts from a null field, so this is false until the value is set to "1".
     */
    public boolean getConfigGameinfocAndroidHttpsSwitch() {
        return "1".equals(configGameinfocAndroidHttpsSwitch);
    }

    public String getConfigGameinfocHttpUrl() {
        return configGameinfocHttpUrl;
    }

    public String getConfigGameinfocHttpsUrl() {
        return configGameinfocHttpsUrl;
    }

    public String getConfigGameinfocIosHttps() {
        return configGameinfocIosHttps;
    }

    /**
     * Governs the general HTTPS switch; the default "1" makes this true.
     */
    public boolean getConfigHttps() {
        return "1".equals(configHttps);
    }

    public String getConfigIosHttps() {
        return configIosHttps;
    }

    public boolean getConfigLoginAndroidHttps() {
        return "1".equals(configLoginAndroidHttps);
    }

    public String getConfigLoginHttp() {
        return configLoginHttp;
    }

    public String getConfigLoginHttps() {
        return configLoginHttps;
    }

    public String getConfigLoginIosHttps() {
        return configLoginIosHttps;
    }

    /**
     * 注册登录开关
     */
    public boolean getConfigLoginSwitch() {
        return "1".equals(configLoginSwitch);
    }

    public boolean getConfigPayAndroidHttpsSwitch() {
        return "1".equals(configPayAndroidHttpsSwitch);
    }

    public String getConfigPayHttpUrl() {
        return configPayHttpUrl;
    }

    public String getConfigPayHttpsUrl() {
        return configPayHttpsUrl;
    }

    /**
     * Returned as a string, unlike the Android pay switch, which has a boolean getter.
     */
    public String getConfigPayIosHttpsSwitch() {
        return configPayIosHttpsSwitch;
    }

    public boolean getConfigPayReport() {
        return "1".equals(configPayReport);
    }

    /**
     * Returns the raw string, default "1", although the matching login switch has a boolean
     * getter.
     */
    public String getConfigRegisterAndroidHttps() {
        return configRegisterAndroidHttps;
    }

    public String getConfigRegisterHttp() {
        return configRegisterHttp;
    }

    public String getConfigRegisterHttps() {
        return configRegisterHttps;
    }

    public String getConfigRegisterIosHttps() {
        return configRegisterIosHttps;
    }

    /**
     * 游客登录开关
     */
    public boolean getConfigTouristLoginSwitch() {
        return "1".equals(configTouristLoginSwitch);
    }

    /**
     * 游客账号缓存开关
     */
    public boolean getConfigTouristSaveSwitch() {
        return "1".equals(configTouristSaveSwitch);
    }

    public String getConfigUserAgreementUrl() {
        return configUserAgreementUrl;
    }
    public String getConfigUserPrivacyUrl() {
        return configUserPrivacyUrl;
    }
    public String getHttpList() {
        return httpList;
    }
    public String getHttpsList() {
        return httpsList;
    }
    /**
     * Setters store the string exactly as given, so setConfigLoginSwitch("true") makes
     * getConfigLoginSwitch return false, because only "1" counts as on.
     */
    public void setConfigAccountRevokeSwitch(String configAccountRevokeSwitch) {
        this.configAccountRevokeSwitch = configAccountRevokeSwitch;
    }
    public void setConfigCacheLoginSwitch(String configCacheLoginSwitch) {
        this.configCacheLoginSwitch = configCacheLoginSwitch;
    }
    public void setConfigCommonApiUrl(String configCommonApiUrl) {
        this.configCommonApiUrl = configCommonApiUrl;
    }
    public void setConfigCrules(String configCrules) {
        this.configCrules = configCrules;
    }
    /**
     * Plain int assignment with no range check; 0 is also the value when nothing has been set.
     */
    public void setConfigCrulesVersion(int configCrulesVersion) {
        this.configCrulesVersion = configCrulesVersion;
    }
    public void setConfigCustomerServiceCenterUrl(String configCustomerServiceCenterUrl) {
        this.configCustomerServiceCenterUrl = configCustomerServiceCenterUrl;
    }
    public void setConfigDefaultCountry(CountryCode configDefaultCountry) {
        this.configDefaultCountry = configDefaultCountry;
    }
    /**
     * Passing null here makes the next getConfigEmailList call rebuild the default list.
     */
    public void setConfigEmailList(List<String> configEmailList) {
        this.configEmailList = configEmailList;
    }
    public void setConfigEnableAppleLogin(String configEnableAppleLogin) {
        this.configEnableAppleLogin = configEnableAppleLogin;
    }
    public void setConfigEnableGoogleLogin(String configEnableGoogleLogin) {
        this.configEnableGoogleLogin = configEnableGoogleLogin;
    }
    public void setConfigEnableTwitterClientShare(String configEnableTwitterClientShare) {
        this.configEnableTwitterClientShare = configEnableTwitterClientShare;
    }
    public void setConfigEnableTwitterShare(String configEnableTwitterShare) {
        this.configEnableTwitterShare = configEnableTwitterShare;
    }
    public void setConfigEnableTwitterWebShare(String configEnableTwitterWebShare) {
        this.configEnableTwitterWebShare = configEnableTwitterWebShare;
    }
    public void setConfigGameinfocAndroidHttpsSwitch(String configGameinfocAndroidHttpsSwitch) {
        this.configGameinfocAndroidHttpsSwitch = configGameinfocAndroidHttpsSwitch;
    }
    public void setConfigGameinfocHttpUrl(String configGameinfocHttpUrl) {
        this.configGameinfocHttpUrl = configGameinfocHttpUrl;
    }
    public void setConfigGameinfocHttpsUrl(String configGameinfocHttpsUrl) {
        this.configGameinfocHttpsUrl = configGameinfocHttpsUrl;
    }
    public void setConfigGameinfocIosHttps(String configGameinfocIosHttps) {
        this.configGameinfocIosHttps = configGameinfocIosHttps;
    }
    public void setConfigHttps(String configHttps) {
        this.configHttps = configHttps;
    }
    public void setConfigIosHttps(String configIosHttps) {
        this.configIosHttps = configIosHttps;
    }
    public void setConfigLoginAndroidHttps(String configLoginAndroidHttps) {
        this.configLoginAndroidHttps = configLoginAndroidHttps;
    }
    public void setConfigLoginHttp(String configLoginHttp) {
        this.configLoginHttp = configLoginHttp;
    }
    public void setConfigLoginHttps(String configLoginHttps) {
        this.configLoginHttps = configLoginHttps;
    }
    public void setConfigLoginIosHttps(String configLoginIosHttps) {
        this.configLoginIosHttps = configLoginIosHttps;
    }
    /**
     * Any value other than "1" turns the registration and login switch off in
     * getConfigLoginSwitch.
     */
    public void setConfigLoginSwitch(String configLoginSwitch) {
        this.configLoginSwitch = configLoginSwitch;
    }
    public void setConfigPayAndroidHttpsSwitch(String configPayAndroidHttpsSwitch) {
        this.configPayAndroidHttpsSwitch = configPayAndroidHttpsSwitch;
    }
    public void setConfigPayHttpUrl(String configPayHttpUrl) {
        this.configPayHttpUrl = configPayHttpUrl;
    }
    public void setConfigPayHttpsUrl(String configPayHttpsUrl) {
        this.configPayHttpsUrl = configPayHttpsUrl;
    }
    public void setConfigPayIosHttpsSwitch(String configPayIosHttpsSwitch) {
        this.configPayIosHttpsSwitch = configPayIosHttpsSwitch;
    }
    public void setConfigPayReport(String configPayReport) {
        this.configPayReport = configPayReport;
    }
    public void setConfigRegisterAndroidHttps(String configRegisterAndroidHttps) {
        this.configRegisterAndroidHttps = configRegisterAndroidHttps;
    }
    public void setConfigRegisterHttp(String configRegisterHttp) {
        this.configRegisterHttp = configRegisterHttp;
    }
    public void setConfigRegisterHttps(String configRegisterHttps) {
        this.configRegisterHttps = configRegisterHttps;
    }
    public void setConfigRegisterIosHttps(String configRegisterIosHttps) {
        this.configRegisterIosHttps = configRegisterIosHttps;
    }
    public void setConfigTouristLoginSwitch(String configTouristLoginSwitch) {
        this.configTouristLoginSwitch = configTouristLoginSwitch;
    }
    public void setConfigTouristSaveSwitch(String configTouristSaveSwitch) {
        this.configTouristSaveSwitch = configTouristSaveSwitch;
    }
    /**
     * Replaces the Host default the constructor stored; passing null leaves the getter returning
     * null.
     */
    public void setConfigUserAgreementUrl(String configUserAgreementUrl) {
        this.configUserAgreementUrl = configUserAgreementUrl;
    }
    public void setConfigUserPrivacyUrl(String configUserPrivacyUrl) {
        this.configUserPrivacyUrl = configUserPrivacyUrl;
    }
    /**
     * Stores the list string unparsed; the getter hands back exactly what was set.
     */
    public void setHttpList(String httpList) {
        this.httpList = httpList;
    }
    public void setHttpsList(String httpsList) {
        this.httpsList = httpsList;
    }
}
