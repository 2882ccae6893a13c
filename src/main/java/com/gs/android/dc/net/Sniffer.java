package com.gs.android.dc.net;

import com.gs.android.dc.api.API;
import com.gs.android.dc.api.APPContext;
import com.gs.android.dc.api.NetworkAPI;
import com.gs.android.dc.domain.model.Timeout;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Probes base URLs with a short timeout to find one that answers.
 */
public class Sniffer {

    /**
     * Returns the first index from fromIndex on whose verify path answers 200. If none does, the
     * last index is returned, so the caller makes its final attempt there.
     */
    public int sniff(int fromIndex, ArrayList<String> hosts) {
        Timeout timeout = APPContext.getInstance().getSniffTimeout();
        OkHttpClient client = NetworkAPI.enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false))
                .build();
        for (int i = fromIndex; i < hosts.size(); i++) {
            try {
                if (API.getInstance().sniff(client, hosts.get(i)) == 200) {
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hosts.size() - 1;
    }
}
