/*
 * Retries a failing OkHttp request against other scheme/host entries from the shared
 * SchemaHostList and records the one that answers. The first attempt uses the request as given.
 * After a non-200 response or an IOException, the Sniffer picks the next index into a snapshot of
 * the active list, and withSchemaHost rewrites the request to that entry. A 200 response moves the
 * matching entry, if any, to the head of its scheme's list, so later requests start there.
 */
package com.gs.android.dc.net;

import android.net.Uri;
import android.text.TextUtils;

import com.gs.android.dc.api.APPContext;
import com.gs.android.dc.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MultiDomainInterceptor implements Interceptor {

    /**
     * Swaps only the scheme and host of the URL, so the path and query carry over; an empty
     * schemaHost leaves the request unchanged.
     */
    private Request withSchemaHost(String schemaHost, Request request) {
        if (!TextUtils.isEmpty(schemaHost)) {
            Uri schemaHostUri = Uri.parse(schemaHost);
            if (schemaHostUri != null) {
                HttpUrl httpUrl = request.url().newBuilder()
                        .scheme(schemaHostUri.getScheme())
                        .host(schemaHostUri.getHost()).build();
                request = request.newBuilder().url(httpUrl).build();
            }
        }
        return request;
    }

    private Response proceed(Chain chain) throws IOException {
        SchemaHostList schemaHostList = APPContext.getInstance().getSchemaHostList();
        Sniffer sniffer = new Sniffer();
        // Taken once per call, so list changes made meanwhile do not shift the indexes used here.
        ArrayList<String> hosts = schemaHostList.getSchemaHostList();
        Request request = chain.request();
        int i = 0;
        do {
            try {
                Response response = chain.proceed(request);
                if (response.code() == 200) {
                    HttpUrl httpUrl = request.url();
                    schemaHostList.sortSchemaHosts(httpUrl.scheme(), httpUrl.host());
                    return response;
                } else {
                    // With an empty or one-entry list there is no other entry to try, so the first
                    // failing response is returned as is.
                    if (i < (hosts.size() - 1)) {
                        // Closed before retrying, because this response is discarded.
                        response.close();
                        i = sniffer.sniff(++i, hosts);
                        request = withSchemaHost(hosts.get(i), request);
                    } else {
                        return response;
                    }
                }
            } catch (IOException e) {
                if (i < (hosts.size() - 1)) {
                    i = sniffer.sniff(++i, hosts);
                    request = withSchemaHost(hosts.get(i), request);
                } else {
                    // Once the last index is reached, the latest network error goes to the caller.
                    throw e;
                }
            }
        } while (i < hosts.size());
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceed(chain);
    }
}
