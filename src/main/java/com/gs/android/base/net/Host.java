/*
 * Holds the server address lists the SDK sends requests to, as static state shared across the
 * process. init fills the default arrays from comma-separated Android string resources. On the
 * 0914 platform it swaps them for one api host list given a path suffix per service, then copies
 * the arrays into the public lists. updateHost later replaces a service's list with one from a
 * server-sent SDKConfig and keeps the current list when the config holds none. init must run
 * before any public list is read, because they stay null until then; NetworkUtil and
 * CustomHttpEventListener read these lists when building or filtering requests.
 */
package com.gs.android.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKConfig;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多host
 */
public class Host {
    /**
     * Per-service default arrays: the public lists are built from them, and updateHost overwrites
     * them with server values.
     */
    private static String[] defaultBaseHttpsHost;
    private static String[] defaultBaseHttpHost;
    private static String[] defaultContractsConfigHost;
    private static String[] defaultUploadHost;
    private static String[] defaultLoginHttpsHost;
    private static String[] defaultLoginHttpHost;
    private static String[] defaultPayHttpsHost;
    private static String[] defaultPayHttpHost;
    private static String[] defaultCollectionHttpsHost;
    private static String[] defaultCollectionHttpHost;
    private static String[] defaultConfigAiHelpCsHost;
    /**
     * Single addresses rather than lists; init sets each from resources, and updateHost can
     * replace only the user agreement, privacy and customer service ones.
     */
    public static String loginContractHost,defaultUserAgreementUrl,defaultUserPrivacyUrl,customerServiceUrl,officialPayServiceUrl,trackApmConfigHost,trackApmReportHost,defaultQuestionnaireHost;
    /**
     * Current host lists per service, read by request code; each is replaced by a new ArrayList
     * rather than edited in place, so a list obtained earlier keeps its old entries.
     */
    public static List<String> baseHost, loginHost, uploadHost, collectionHost, contractsConfigHost, payHost,configAiHelpCsHost;

    public static String[] getDefaultBaseHttpHost() {
        return defaultBaseHttpHost;
    }

    public static String[] getDefaultBaseHttpsHost() {
        return defaultBaseHttpsHost;
    }

    public static void setDefaultBaseHttpHost(String[] defaultBaseHttpHost) {
        Host.defaultBaseHttpHost = defaultBaseHttpHost;
    }

    public static void setDefaultBaseHttpsHost(String[] defaultBaseHttpsHost) {
        Host.defaultBaseHttpsHost = defaultBaseHttpsHost;
    }

    /**
     * Appends extra to every host only on the 0914 platform, e.g. ["h1","h2"] with "/pay" gives
     * ["h1/pay","h2/pay"]; elsewhere the same array object is returned unchanged. On the 0914
     * platform hosts must be non-null, since its length is read.
     */
    public static String[] hostDecoration(String[] hosts, String extra) {
        if (!GameModel.getCurrentPlatform().is0914PlatForm()) return hosts;

        String[] processHost = new String[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            processHost[i] = hosts[i] + extra;
        }
        return processHost;
    }

    /**
     * Needs a Context that resolves every listed string resource; each host resource is split on
     * commas, giving one array entry per host.
     */
    public static void init(Context context) {
        defaultBaseHttpHost = context.getString(ResourceUtil.getStringId(context, "gs_string_base_https_host")).split(",");
        defaultBaseHttpsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_base_https_host")).split(",");
        defaultLoginHttpHost = context.getString(ResourceUtil.getStringId(context, "gs_string_login_https_host")).split(",");
        defaultLoginHttpsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_login_https_host")).split(",");
        defaultPayHttpHost = context.getString(ResourceUtil.getStringId(context, "gs_string_pay_https_host")).split(",");
        defaultPayHttpsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_pay_https_host")).split(",");
        defaultContractsConfigHost = context.getString(ResourceUtil.getStringId(context, "gs_string_contracts_config_host")).split(",");
        defaultUploadHost = context.getString(ResourceUtil.getStringId(context, "gs_string_upload_host")).split(",");
        defaultCollectionHttpHost = context.getString(ResourceUtil.getStringId(context, "gs_string_collections_https_host")).split(",");
        defaultCollectionHttpsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_collections_https_host")).split(",");
        defaultConfigAiHelpCsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_config_cs_aihelp_host")).split(",");
        loginContractHost = context.getString(ResourceUtil.getStringId(context, "gs_string_contracts_host"));
        customerServiceUrl = context.getString(ResourceUtil.getStringId(context, "gs_string_customer_service_url"));
        officialPayServiceUrl = context.getString(ResourceUtil.getStringId(context, "gs_string_official_pay_url"));
        defaultUserAgreementUrl = context.getString(ResourceUtil.getStringId(context, "gs_string_default_user_agreement_url"));
        defaultUserPrivacyUrl = context.getString(ResourceUtil.getStringId(context, "gs_string_default_user_privacy_url"));
        defaultQuestionnaireHost = context.getString(ResourceUtil.getStringId(context, "gs_string_default_questionnaire_url"));
        trackApmConfigHost = context.getString(ResourceUtil.getStringId(context, "gs_string_apm_config_host"));
        trackApmReportHost = context.getString(ResourceUtil.getStringId(context, "gs_string_apm_report_host"));

        // Here every service shares the gs_string_api_host list and differs only by its suffix,
        // and the http base array is emptied; the upload host keeps its resource value.
        if (GameModel.getCurrentPlatform().is0914PlatForm()) {
            String[] hosts = context.getString(ResourceUtil.getStringId(context, "gs_string_api_host")).split(",");
            defaultBaseHttpHost = new String[0];
            defaultBaseHttpsHost = hostDecoration(hosts, "/passport");
            defaultLoginHttpsHost = hostDecoration(hosts, "/passport");
            defaultPayHttpsHost = hostDecoration(hosts, "/pay");
            defaultContractsConfigHost = hostDecoration(hosts, "/support");
            defaultCollectionHttpsHost = hostDecoration(hosts, "/infoc");
            defaultConfigAiHelpCsHost = hostDecoration(hosts, "/cs");

            String[] trackConfigHost = hostDecoration(hosts, "/log/collector/admin/config");
            String[] trackReportHost = hostDecoration(hosts, "/log/collector/api/report");
            // Only the first decorated api host becomes the APM config or report address; an empty
            // array keeps the values read from resources.
            if (trackConfigHost.length > 0) trackApmConfigHost = trackConfigHost[0];
            if (trackReportHost.length > 0) trackApmReportHost = trackReportHost[0];

            // On this platform the contract and questionnaire pages both point at the web host
            // resource.
            loginContractHost = context.getString(ResourceUtil.getStringId(context, "gs_string_web_host"));
            defaultQuestionnaireHost = loginContractHost;

        }

        // Runs on every platform, so the public lists reflect the arrays after any 0914 override.
        baseHost = new ArrayList<>(Arrays.asList(defaultBaseHttpsHost));
        loginHost = new ArrayList<>(Arrays.asList(defaultLoginHttpsHost));
        uploadHost = new ArrayList<>(Arrays.asList(defaultUploadHost));
        collectionHost = new ArrayList<>(Arrays.asList(defaultCollectionHttpsHost));
        contractsConfigHost = new ArrayList<>(Arrays.asList(defaultContractsConfigHost));
        configAiHelpCsHost = new ArrayList<>(Arrays.asList(defaultConfigAiHelpCsHost));
        payHost = new ArrayList<>(Arrays.asList(defaultPayHttpsHost));
    }

    /**
     * 设置Config里的Host
     *
     * @param sdkConfig sdk关键接口的Host
     */
    public static void updateHost(SDKConfig sdkConfig) {
        // A null config leaves every host and URL as it was.
        if (sdkConfig == null) return;

        // For each service, the https list wins when its switch is on and the list is non-empty, a
        // non-empty http list is used otherwise, and with neither the current list stays. The
        // chosen list is split on commas and given the same suffix init uses for that service, so
        // on the 0914 platform a server entry "h1" becomes "h1/passport".
        if (sdkConfig.getConfigHttps() && !TextUtils.isEmpty(sdkConfig.getHttpsList())) {
            defaultBaseHttpsHost = sdkConfig.getHttpsList().split(",");
            defaultBaseHttpsHost = hostDecoration(defaultBaseHttpsHost, "/passport");
            baseHost = new ArrayList<>(Arrays.asList(defaultBaseHttpsHost));
        } else if (!TextUtils.isEmpty(sdkConfig.getHttpList())) {
            defaultBaseHttpHost = sdkConfig.getHttpList().split(",");
            defaultBaseHttpHost = hostDecoration(defaultBaseHttpHost, "/passport");
            baseHost = new ArrayList<>(Arrays.asList(defaultBaseHttpHost));
        }

        if (sdkConfig.getConfigLoginAndroidHttps() && !TextUtils.isEmpty(sdkConfig.getConfigLoginHttps())) {
            defaultLoginHttpsHost = sdkConfig.getConfigLoginHttps().split(",");
            defaultLoginHttpsHost = hostDecoration(defaultLoginHttpsHost, "/passport");
            loginHost = new ArrayList<>(Arrays.asList(defaultLoginHttpsHost));
        } else if (!TextUtils.isEmpty(sdkConfig.getConfigLoginHttp())) {
            defaultLoginHttpHost = sdkConfig.getConfigLoginHttp().split(",");
            defaultLoginHttpHost = hostDecoration(defaultLoginHttpHost, "/passport");
            loginHost = new ArrayList<>(Arrays.asList(defaultLoginHttpHost));
        }

        if (sdkConfig.getConfigPayAndroidHttpsSwitch() && !TextUtils.isEmpty(sdkConfig.getConfigPayHttpsUrl())) {
            defaultPayHttpsHost = sdkConfig.getConfigPayHttpsUrl().split(",");
            defaultPayHttpsHost = hostDecoration(defaultPayHttpsHost, "/pay");
            payHost = new ArrayList<>(Arrays.asList(defaultPayHttpsHost));
        } else if (!TextUtils.isEmpty(sdkConfig.getConfigPayHttpUrl())) {
            defaultPayHttpHost = sdkConfig.getConfigPayHttpUrl().split(",");
            defaultPayHttpHost = hostDecoration(defaultPayHttpHost, "/pay");
            payHost = new ArrayList<>(Arrays.asList(defaultPayHttpHost));
        }

        if (sdkConfig.getConfigGameinfocAndroidHttpsSwitch() && !TextUtils.isEmpty(sdkConfig.getConfigGameinfocHttpsUrl())) {
            defaultCollectionHttpsHost = sdkConfig.getConfigGameinfocHttpsUrl().split(",");
            defaultCollectionHttpsHost = hostDecoration(defaultCollectionHttpsHost, "/infoc");
            collectionHost = new ArrayList<>(Arrays.asList(defaultCollectionHttpsHost));
        } else if (!TextUtils.isEmpty(sdkConfig.getConfigGameinfocHttpUrl())) {
            defaultCollectionHttpHost = sdkConfig.getConfigGameinfocHttpUrl().split(",");
            defaultCollectionHttpHost = hostDecoration(defaultCollectionHttpHost, "/infoc");
            collectionHost = new ArrayList<>(Arrays.asList(defaultCollectionHttpHost));
        }

        // This list has no https switch; any non-empty value replaces it.
        if (!TextUtils.isEmpty(sdkConfig.getConfigCommonApiUrl())) {
            defaultConfigAiHelpCsHost = sdkConfig.getConfigCommonApiUrl().split(",");
            defaultConfigAiHelpCsHost = hostDecoration(defaultConfigAiHelpCsHost, "/cs");
            configAiHelpCsHost = new ArrayList<>(Arrays.asList(defaultConfigAiHelpCsHost));
        }
        // Only null is checked, so an empty string from the config still replaces the current URL.
        if (sdkConfig.getConfigUserAgreementUrl() != null) {
            defaultUserAgreementUrl = sdkConfig.getConfigUserAgreementUrl();
        }
        if (sdkConfig.getConfigUserPrivacyUrl() != null) {
            defaultUserPrivacyUrl = sdkConfig.getConfigUserPrivacyUrl();
        }
        if (sdkConfig.getConfigCustomerServiceCenterUrl() != null) {
            customerServiceUrl = sdkConfig.getConfigCustomerServiceCenterUrl();
        }

    }
}
