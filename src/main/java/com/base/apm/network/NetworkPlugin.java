/*
 * Plugin that carries the network trace configuration so reporting code can look it up through
 * Skynet.
 */
package com.base.apm.network;

import android.app.Application;

import com.base.apm.plugin.Plugin;
import com.base.apm.plugin.PluginListener;

public class NetworkPlugin extends Plugin {

    private NetworkTraceConfig networkTraceConfig;

    public NetworkPlugin(NetworkTraceConfig networkTraceConfig) {
        this.networkTraceConfig = networkTraceConfig;

    }

    public NetworkTraceConfig getNetworkTraceConfig() {
        return networkTraceConfig;
    }

    @Override
    public void init(Application application, PluginListener pluginListener) {
        super.init(application, pluginListener);
    }

    @Override
    public void stop() {
        super.stop();
        // Sends success records still waiting for aggregation as one issue, on the calling thread,
        // so stopping does not drop them.
        ReportHelper.flush();
    }
}
