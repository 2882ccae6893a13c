/*
 * Requests of the data collection client: load the network config, fetch a config, send a
 * heartbeat, and probe a base URL for its HTTP status.
 */
package com.gs.android.dc.api;

import android.content.Context;

import com.gs.android.dc.domain.model.DataUpModel;

import java.io.IOException;

import okhttp3.OkHttpClient;

public interface IAPI {
    void getCDNData(Context context);

    void getConfig(Context context, DataUpModel dataUpModel, APICallback callback);

    void heartBeat(DataUpModel dataUpModel);

    int sniff(OkHttpClient client, String baseUrl) throws IOException;
}
