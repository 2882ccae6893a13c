/*
 * Adds shared parameters, a signature and extra headers to outgoing OkHttp requests before they
 * are sent. intercept forwards multipart requests unchanged and passes every other request to
 * setParams. For GET, setParams adds the values from getCommonParams to the URL query, and for
 * POST it merges them into a form body. It then signs every parameter except item_name and
 * item_desc through buildRequestSign and appends the result as sign. getAndAddToken turns that
 * sign, together with values read from GameModel, into header tokens.
 */
package com.gs.android.base.net.interceptors;

import android.text.TextUtils;

import com.base.crules.CustomRules;
import com.base.crules.SimpleProvider;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.NetConstants;
import com.gs.android.base.platform.PlatformConstant;
import com.gs.android.base.utils.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Common Params Interceptor
 */
public class CommonParamsInterceptor implements Interceptor {
    /**
     * Compared against Request.method() in setParams; only these two methods receive common
     * parameters and a sign.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * Parameter names used as keys in getCommonParams; each becomes a query parameter on GET or a
     * form field on POST.
     */
    private static final String GAME_ID = "game_id";
    private static final String SERVER_ID = "server_id";
    private static final String MERCHANT_ID = "merchant_id";
    private static final String APP_VER = "app_ver";
    private static final String SDK_VER = "sdk_ver";
    private static final String CHANNEL_ID = "channel_id";
    private static final String PLATFORM = "platform";
    private static final String PLATFORM_TYPE = "platform_type";
    private static final String NET = "net";
    private static final String OPERATORS = "operators";
    private static final String MODEL = "model";
    private static final String PF_VER = "pf_ver";
    private static final String UDID = "udid";
    private static final String DP = "dp";
    private static final String ADID = "adid";
    /**
     * Added after the sign is computed, so it never feeds into its own value; getAndAddToken also
     * uses it as a header-map key.
     */
    public static final String SIGN = "sign";
    private static final String LANG = "lang";
    private static final String TRACE_ID = "trace_id";
    private static final String SDK_LOG_TYPE = "sdk_log_type";
    private static final String TIMESTAMP = "timestamp";
    private static final String AD_EXT = "ad_ext";
    private static final String IS_ROOT = "isRoot";

    /**
     * Parameters with these names, compared case-insensitively, are left out of the signed string
     * but are still sent.
     */
    private static final String ITEM_NAME = "item_name";
    private static final String ITEM_DESC = "item_desc";

    private static final String USER_AGENT = "User-Agent";
    private static final String API_VERSION = "Api-Version";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String DOMAIN = "domain";

    /**
     * Header name added in getAndAddToken only when GameModel reports a non-empty one-SDK version.
     */
    public static final String ONE_SDK_VERSION = "one-sdk-ver";

    /**
     * Sent with every GET and POST as a common parameter, and therefore always part of the signed
     * values.
     */
    public static final String WEB_CODE = "web_code";
    public static final String WEB_CODE_VALUE = "6";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originRequest = chain.request();
        RequestBody originBody = originRequest.body();
        // Multipart bodies are forwarded untouched: they get no headers, common parameters or
        // sign.
        if (originBody != null && originBody instanceof MultipartBody) {
            return chain.proceed(originRequest);
        }

        Request request = setParams(originRequest);

        return chain.proceed(request);
    }


    private String appendSigned2QueryMap(Map<String, String> paramMap) {
        return buildRequestSign(paramMap);
    }

    /**
     * The joined value string is passed with the app key to MD5.sign. The result goes into the
     * query or form and, through getAndAddToken, into the header tokens.
     */
    private String buildRequestSign(Map<String, String> paramMap) {
        String params = createLinkStringByValue(paramMap);
        return MD5.sign(params, GameModel.getAppKey());
    }

    /**
     * Keys are sorted in natural String order and only the values are joined, with no separators
     * and no keys. Example: {b=2, a=1, item_name=x} sorts to a, b, item_name, skips item_name and
     * yields "12".
     */
    private String createLinkStringByValue(Map<String, String> paramsMap) {
        List<String> keys = new ArrayList<>(paramsMap.keySet());
        Collections.sort(keys);
        StringBuilder prestr = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (key == null)
                continue;

            if (!key.equalsIgnoreCase(ITEM_NAME) && !key.equalsIgnoreCase(ITEM_DESC)) {
                String value = paramsMap.get(key);
                prestr.append(value);
            }
        }
        return prestr.toString();
    }


    /**
     * 携带至head中的 参数配置基本与sign的配置一致, 唯独请求头中的sign例外, 多注入至header 的importantKey
     */
    private void getAndAddToken(String sign, Request.Builder builder) {
        // The provider answers CustomRules from GameModel at call time. Without sdkConfig it
        // reports rule version 0 and a null rule.
        final CustomRules customRules = new CustomRules(new SimpleProvider() {

            @Override
            public String getUdid() {
                return GameModel.getUdid();
            }

            @Override
            public String getDeviceInfo() {
                return GameModel.getDp();
            }

            @Override
            public int getVersion() {
                return (GameModel.sdkConfig != null) ? GameModel.sdkConfig.getConfigCrulesVersion() : 0;
            }

            @Override
            public String getRule() {
                return (GameModel.sdkConfig != null) ? GameModel.sdkConfig.getConfigCrules() : null;
            }

            @Override
            public String getCdid() {
                return GameModel.getChannelId();
            }
        });

        HashMap<String, String> headers = new HashMap<>();
        // The header-side sign is the app key followed by the computed sign, unlike the bare sign
        // placed in the query or form.
        headers.put(SIGN, GameModel.getAppKey() + sign);
        headers.put("gameID", GameModel.getAppId());
        headers.put("serviceID", GameModel.getServerId());
        headers.put("importantKey", GameModel.getAppKey());
        headers.put("bdid", GameModel.getAdExt());

        // Only entries with both a non-null name and a non-null value become headers, and a null
        // map adds none. addHeader appends, so a header that already exists is kept alongside the
        // new one.
        Map<String, String> tokens = customRules.getTokens(headers);
        if (tokens != null) {
            for (Map.Entry<String, String> entry : tokens.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }

        if (!TextUtils.isEmpty(GameModel.getOneSdkVersion())) {
            builder.addHeader(ONE_SDK_VERSION, GameModel.getOneSdkVersion());
        }
    }

    /**
     * A new map is built on every call, so timestamp holds the current milliseconds and the sign
     * differs from one request to the next. Null values are kept here and dropped later by
     * setParams.
     */
    private Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(GAME_ID, GameModel.getAppId());
        params.put(SERVER_ID, GameModel.getServerId());
        params.put(MERCHANT_ID, GameModel.getMerchantId());
        params.put(APP_VER, GameModel.getAppVer());
        params.put(SDK_VER, PlatformConstant.getSdkVersion());
        params.put(CHANNEL_ID, GameModel.getChannelId());
        params.put(PLATFORM, GameModel.getPlatform());
        params.put(PLATFORM_TYPE, GameModel.getPlatformType());
        params.put(NET, GameModel.getNet());
        params.put(OPERATORS, GameModel.getOperators());
        params.put(MODEL, GameModel.getModel());
        params.put(PF_VER, GameModel.getPfVer());
        params.put(UDID, GameModel.getUdid());
        params.put(DP, GameModel.getDp());
        params.put(ADID, GameModel.getAdid());

        params.put(LANG, GameModel.getLang());
        params.put(SDK_LOG_TYPE, GameModel.getSdkLogType());
        params.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        params.put(AD_EXT, GameModel.getAdExt());
        params.put(IS_ROOT, GameModel.getIsRoot());

        params.put(WEB_CODE, WEB_CODE_VALUE);

        return params;
    }

    private Request setParams(Request request) {
        Request.Builder commonRequestBuilder = request.newBuilder();

        // Both headers are added for every method, including methods that receive no parameters or
        // sign.
        commonRequestBuilder.addHeader(USER_AGENT, NetConstants.getUserAgent());
        commonRequestBuilder.addHeader(API_VERSION, NetConstants.getApiVersion());

        if (METHOD_GET.equals(request.method())) {
            HttpUrl.Builder paramBuilder = request.url().newBuilder();

            Map<String, String> commonParams = getCommonParams();
            for (Map.Entry<String, String> commonParam : commonParams.entrySet()) {
                if (commonParam.getKey() != null && commonParam.getValue() != null) {
                    // addEncodedQueryParameter treats these values as already encoded.
                    paramBuilder.addEncodedQueryParameter(commonParam.getKey(), commonParam.getValue());
                }
            }

            HttpUrl url = paramBuilder.build();

            // The sign input is read back from the built URL, so it covers both the caller's query
            // parameters and the common ones, in decoded form. For a repeated name, queryParameter
            // returns only its first value.
            Set<String> querys = url.queryParameterNames();
            Map<String, String> valueMap = new HashMap<>();
            for (String key : querys) {
                valueMap.put(key, url.queryParameter(key));
            }

            String sign = appendSigned2QueryMap(valueMap);

            paramBuilder.addEncodedQueryParameter(SIGN, sign);
            commonRequestBuilder.url(paramBuilder.build());

            getAndAddToken(sign, commonRequestBuilder);
        } else if (METHOD_POST.equals(request.method())) {
            FormBody.Builder paramForm = new FormBody.Builder();
            // Only a FormBody's fields are copied. For any other body type, the new form holds
            // just the common parameters.
            if (request.body() instanceof FormBody) {
                FormBody requestBody = (FormBody) request.body();
                for (int i = 0; i < requestBody.size(); i++) {
                    String key = requestBody.encodedName(i);
                    String value = requestBody.encodedValue(i);

                    if (key != null && value != null) {
                        paramForm.addEncoded(key, value);
                    }
                }
            }

            Map<String, String> commonParams = getCommonParams();
            for (Map.Entry<String, String> commonParam : commonParams.entrySet()) {
                if (commonParam.getKey() != null && commonParam.getValue() != null) {
                    paramForm.addEncoded(commonParam.getKey(), commonParam.getValue());
                }
            }

            FormBody body = paramForm.build();

            // Decoded names and values feed the sign. When a name repeats, the later field
            // overwrites the earlier one in the map.
            Map<String, String> valueMap = new HashMap<>();
            for (int i = 0; i < body.size(); i++) {
                valueMap.put(body.name(i), body.value(i));
            }

            String sign = appendSigned2QueryMap(valueMap);

            // The sign is added to the same builder that already holds every earlier field, and
            // the form is rebuilt so the posted body includes it.
            paramForm.addEncoded(SIGN, sign);

            commonRequestBuilder.post(paramForm.build());
            getAndAddToken(sign, commonRequestBuilder);
        }

        return commonRequestBuilder.build();
    }

}
