/*
 * Builds and runs the signed POSTs for config and heartbeat, and the plain GET used to probe a
 * base URL. Each POST takes the best host from APPContext's list, adds an MD5 signature of the
 * parameter values to the body, and adds the headers returned by CustomRules. It then runs on a
 * fresh OkHttpClient with the common timeouts through NetworkExecutor. enableTls12OnPreLollipop
 * adapts any client builder so that older Android versions negotiate TLS 1.2.
 */
package com.gs.android.dc.api;

import android.os.Build;
import android.util.Log;

import com.base.crules.CustomRules;
import com.base.crules.SimpleProvider;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.MD5;
import com.gs.android.dc.domain.model.HttpMethod;
import com.gs.android.dc.domain.model.RuntimeThread;
import com.gs.android.dc.domain.model.SchemaHostList;
import com.gs.android.dc.domain.model.Timeout;
import com.gs.android.dc.net.MultiDomainInterceptor;
import com.gs.android.dc.net.NetworkExecutor;
import com.gs.android.dc.net.RequestBuilder;
import com.gs.android.dc.net.Tls12SocketFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class NetworkAPI {

    /**
     * Values are joined in ascending key order with no separators, and the keys themselves are
     * left out. The joined text is signed with the app key. For example, {b:"2", a:"1"} gives "12"
     * before signing, and a null value appends "null".
     */
    private String buildRequestSign(Map<String,String>params){
        List<String> kList = new ArrayList<>(params.keySet());
        Collections.sort(kList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0;i<kList.size();i++){
            sb.append(params.get(kList.get(i)));
        }
        return MD5.sign(sb.toString(), GameModel.getAppKey());
    }

    /**
     * Enable TLS1.2 on OkHttpClientBuilder when device runs Android 4.1 ~ 5.0.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Covers API levels 16 through 21; newer versions return the builder as it was passed in.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                                TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust store.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp takes one X509 trust manager together with the socket factory, so any
                // other result aborts through the catch below.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, new TrustManager[]{trustManager}, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Ordered from strictest to loosest, so OkHttp can fall back to the compatible TLS
                // spec or to cleartext for hosts that need them.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    /**
     * Token names and values come from CustomRules. It is fed the rule text and version from
     * sdkConfig, which are null and 0 when sdkConfig is absent, and identifiers from GameModel.
     */
    private void getAndAddToken(String sign,RequestBuilder builder){
        CustomRules config = new CustomRules(new SimpleProvider() {

            @Override
            public String getRule() {
                String rule = null;
                if (GameModel.sdkConfig != null) {
                    rule = GameModel.sdkConfig.getConfigCrules();
                }
                return rule;
            }

            @Override
            public int getVersion() {

                int version = 0;
                if(GameModel.sdkConfig!=null){
                    version = GameModel.sdkConfig.getConfigCrulesVersion();
                }

                return version;
            }

            @Override
            public String getCdid() {
                return GameModel.getChannelId();
            }

            @Override
            public String getUdid() {
                return GameModel.getUdid();
            }

            @Override
            public String getDeviceInfo() {
                return GameModel.getDp();
            }

        });


        HashMap<String, String> options = new HashMap<String, String>();

        // The sign option is the app key followed by the request signature, not the signature
        // alone.
        options.put("sign",GameModel.getAppKey()+sign);
        options.put("gameID",GameModel.getAppId());
        options.put("serviceID",GameModel.getServerId());
        options.put("importantKey",GameModel.getAppKey());
        options.put("bdid",GameModel.getAdExt());
        Map<String, String> tokens = config.getTokens(options);
        // A null result adds no headers, and entries with a null key or value are skipped.
        if(tokens != null){
            for(Map.Entry<String,String> token : tokens.entrySet()){
                if(token.getKey() != null && token.getValue() != null){
                    builder.addHeader(token.getKey(),token.getValue());
                }
            }
        }


    }

    public void getConfig(Map<String,String>params,APICallback response){//域名是动态创建的
        SchemaHostList list = APPContext.getInstance().getSchemaHostList();
        String url = list.bestSchemaHost()+"/app/time/conf";

        // When is0914PlatForm is true, the path gains a /heartbeat prefix.
        if(GameModel.getCurrentPlatform().is0914PlatForm()) {
            url = list.bestSchemaHost()+"/heartbeat/app/time/conf";
        }
        NetworkExecutor mNetworkExecutor = new NetworkExecutor.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, response)
                .build();
        // The signature is computed before sign is put into params, so it never covers itself.
        // params is the caller's map and keeps the added entry.
        String sign = buildRequestSign(params);
        params.put("sign",sign);
        RequestBuilder builder = new RequestBuilder()
                .baseUrl(url)
                .method(HttpMethod.POST)
                .parameters(params);

        // The headers need the signature, so they are added after signing and before build.
        getAndAddToken(sign, builder);

        Request request = builder.build();

        Timeout timeout = APPContext.getInstance().getCommonTimeout();
        // A new client is built for each call with the common timeouts, and retries on connection
        // failure are turned off.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new MultiDomainInterceptor());

        OkHttpClient client = NetworkAPI.enableTls12OnPreLollipop(clientBuilder).build();
        mNetworkExecutor.execute(client,request);
    }
    public void sdkHotConfig(APICallback response){
    }
    public void heartBeat(Map<String,String>params,APICallback response){//域名是动态创建的
        SchemaHostList list = APPContext.getInstance().getSchemaHostList();
        String url = list.bestSchemaHost()+"/app/global/time/heartbeat";
        if(GameModel.getCurrentPlatform().is0914PlatForm()) {
            url = list.bestSchemaHost()+"/heartbeat/app/global/time/heartbeat";
        }
        NetworkExecutor mNetworkExecutor = new NetworkExecutor.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, response)
                .build();
        String sign = buildRequestSign(params);
        RequestBuilder builder = new RequestBuilder();
        // Same order as getConfig: the signature is computed first, then added to the body.
        params.put("sign",sign);
        builder
                .baseUrl(url)
                .method(HttpMethod.POST)
                .parameters(params);

        getAndAddToken(sign, builder);

        Request request = builder.build();
        Timeout timeout = APPContext.getInstance().getCommonTimeout();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new MultiDomainInterceptor());
        OkHttpClient client = NetworkAPI.enableTls12OnPreLollipop(clientBuilder).build();
        mNetworkExecutor.execute(client,request);
    }


    /**
     * Uses the caller's client, so the sniff timeouts apply only if that client was built with
     * them. The call is synchronous, and an IOException reaches the caller.
     */
    public int sniff(OkHttpClient client,String baseUrl) throws IOException {
        String uriPath = baseUrl + "/app/verify.channel";
        String probeUrl = null;
        if(GameModel.getCurrentPlatform().is0914PlatForm()) {
            probeUrl = baseUrl + "/heartbeat/app/verify.channel";
        }else{
            probeUrl = uriPath;
        }
        Request request = new RequestBuilder()
                .baseUrl(probeUrl)
                .method(HttpMethod.GET)
                .build();
        Response response = client.newCall(request)
                .execute();
        // Only the status line is read; closing releases the body and the connection.
        response.close();
        // Returns the HTTP status code, which the Response still holds after it is closed.
        return response.code();
    }

}
