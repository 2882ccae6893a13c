/*
 * Carries the measurements and details of one HTTP request, filled by the event listener or by the
 * interceptor and then exported for reporting. Timing fields hold milliseconds from
 * System.currentTimeMillis. toJSONObject feeds batched success reports and flush, while toMap
 * feeds single failure reports; both emit every value as a string. Fields describing the error
 * side are exported only when isSuccess is false.
 */
package com.base.apm.network;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRecordBean {
    public long callStartTime;//访问开始时间
    public long totalCost;//总共耗时
    public long dnsCost;//DNS解析耗时
    public long connectCost;//链接耗时
    public long upCost;//上行耗时
    public long requestHeaderCost;//Header请求耗时
    public long requestBodyCost;//Body上传耗时

    /**
     * An absolute timestamp, not a duration, unlike the other timing fields.
     */
    public long responseTime;//开始接收返回的时间
    public long responseHeaderCost;//返回Header 耗时
    public long responseBodyCost;//返回Body耗时
    public long downCost;//下行耗时
    /**
     * Chooses the reporting path: true records are batched, false ones are sent alone and carry
     * the error fields on export.
     */
    public boolean isSuccess;

    /**
     * Full request URL, exported only for failed requests.
     */
    public String url;
    public String host;//请求的endpoint
    public String path;//请求的path
    public String query;
    public String method;//请求方法
    public boolean isHttps;//是否是强加密请求
    public String requestHeaders;
    public String protocol;//请求版本信息

    /**
     * The three address fields are set only by the interceptor when a connection is available, and
     * appear only in toString, not in either export.
     */
    public String hostName;//服务端主机名
    public String canonicalHostName;//域名服务返回的域名
    public String hostIp;//	域名的IP

    /**
     * The interceptor stores -1 here when no response object exists.
     */
    public int code;//请求的错误返回码
    public String message;//请求的错误信息

    public String errorMsg;//请求的错误log
    public boolean isRedirect;//是否进行过重定向
    /**
     * Set by the listener's connectFailed; exported only for failures.
     */
    public boolean isConnectFailed;
    public String responseHeaders;

    /**
     * Taken by the listener from a request_id or requestId form field or query parameter; the
     * interceptor leaves it null.
     */
    public String requestId;

    /**
     * org.json drops a key whose value is null, so an unset host or path is simply absent from the
     * object rather than written as null.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isSuccess", String.valueOf(isSuccess));
            jsonObject.put("host", host);
            jsonObject.put("path", path);
            jsonObject.put("method", method);
            jsonObject.put("protocol", protocol);
            jsonObject.put("requestId", requestId);
            jsonObject.put("isRedirect", String.valueOf(isRedirect));
            jsonObject.put("isHttps", String.valueOf(isHttps));
            jsonObject.put("callStartTime", String.valueOf(callStartTime));
            jsonObject.put("totalCost", String.valueOf(totalCost));
            jsonObject.put("dnsCost", String.valueOf(dnsCost));
            jsonObject.put("requestHeaderCost", String.valueOf(requestHeaderCost));
            jsonObject.put("requestBodyCost", String.valueOf(requestBodyCost));
            jsonObject.put("upCost", String.valueOf(upCost));
            jsonObject.put("responseHeaderCost", String.valueOf(responseHeaderCost));
            jsonObject.put("responseTime", String.valueOf(responseTime));
            jsonObject.put("responseBodyCost", String.valueOf(responseBodyCost));
            jsonObject.put("downCost", String.valueOf(downCost));
            jsonObject.put("connectCost", String.valueOf(connectCost));
            // Error details and header text are added only for failed requests, so a success entry
            // holds at most the 19 timing and identity keys above.
            if (!isSuccess) {
                jsonObject.put("url", url);
                jsonObject.put("query", query);
                jsonObject.put("requestHeaders", requestHeaders);
                jsonObject.put("code", String.valueOf(code));
                jsonObject.put("message", message);
                jsonObject.put("errorMsg", errorMsg);
                jsonObject.put("responseHeaders", responseHeaders);
                jsonObject.put("isConnectFailed", String.valueOf(isConnectFailed));
            }
        } catch (JSONException e) {
            // The failure is only printed; the caller still gets the object with the keys put so
            // far.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String toJsonString() {
        return toJSONObject().toString();
    }

    /**
     * Same keys and values as toJSONObject, but a HashMap keeps null values, so an unset host
     * appears as a key mapped to null.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("isSuccess", String.valueOf(isSuccess));
        map.put("host", host);
        map.put("path", path);
        map.put("method", method);
        map.put("protocol", protocol);
        map.put("requestId", requestId);
        map.put("isRedirect", String.valueOf(isRedirect));
        map.put("isHttps", String.valueOf(isHttps));
        map.put("callStartTime", String.valueOf(callStartTime));
        map.put("totalCost", String.valueOf(totalCost));
        map.put("dnsCost", String.valueOf(dnsCost));
        map.put("requestHeaderCost", String.valueOf(requestHeaderCost));
        map.put("requestBodyCost", String.valueOf(requestBodyCost));
        map.put("upCost", String.valueOf(upCost));
        map.put("responseHeaderCost", String.valueOf(responseHeaderCost));
        map.put("responseTime", String.valueOf(responseTime));
        map.put("responseBodyCost", String.valueOf(responseBodyCost));
        map.put("downCost", String.valueOf(downCost));
        map.put("connectCost", String.valueOf(connectCost));
        if (!isSuccess) {
            map.put("url", url);
            map.put("query", query);
            map.put("requestHeaders", requestHeaders);
            map.put("code", String.valueOf(code));
            map.put("message", message);
            map.put("errorMsg", errorMsg);
            map.put("responseHeaders", responseHeaders);
            map.put("isConnectFailed", String.valueOf(isConnectFailed));
        }
        return map;
    }

    /**
     * Includes the address fields but not requestId or responseTime; header strings appear as
     * stored, with sensitive values already masked by both producers.
     */
    @Override
    public String toString() {
        return "RequestRecordBean{" +
            "callStartTime=" + callStartTime +
            ", totalCost=" + totalCost +
            ", dnsCost=" + dnsCost +
            ", connectCost=" + connectCost +
            ", upCost=" + upCost +
            ", requestHeaderCost=" + requestHeaderCost +
            ", requestBodyCost=" + requestBodyCost +
            ", responseHeaderCost=" + responseHeaderCost +
            ", responseBodyCost=" + responseBodyCost +
            ", downCost=" + downCost +
            ", isSuccess=" + isSuccess +
            ", url='" + url + '\'' +
            ", host='" + host + '\'' +
            ", path='" + path + '\'' +
            ", query='" + query + '\'' +
            ", method='" + method + '\'' +
            ", isHttps=" + isHttps +
            ", requestHeaders='" + requestHeaders + '\'' +
            ", protocol='" + protocol + '\'' +
            ", hostName='" + hostName + '\'' +
            ", canonicalHostName='" + canonicalHostName + '\'' +
            ", hostIp='" + hostIp + '\'' +
            ", code=" + code +
            ", message='" + message + '\'' +
            ", errorMsg='" + errorMsg + '\'' +
            ", isRedirect=" + isRedirect +
            ", isConnectFailed=" + isConnectFailed +
            ", responseHeaders='" + responseHeaders + '\'' +
            '}';
    }
}
