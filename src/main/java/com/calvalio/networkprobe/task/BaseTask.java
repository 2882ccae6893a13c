package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

/**
 * Probes one host: onProbeOneHostStart, then onProbeOneHostFinish on success, or a ping of the host
 * and onProbeOneHostError on failure. A failed host does not stop the action.
 */
abstract class BaseTask implements ITask {
    static final int TIMEOUT = 10 * 1000;
    private static final int PING_TIMEOUT = 3 * 1000;

    protected final RealAction action;
    protected final ProbeRequest request;

    BaseTask(RealAction action, ProbeRequest request) {
        this.action = action;
        this.request = request;
    }

    /**
     * Sets the success msg and whatever addresses and costs it learns; throws on failure.
     */
    protected abstract void probe(ProbeResponse response) throws Exception;

    @Override
    public void execute() throws Exception {
        InternalProbeListener listener = action.getInternalProbeListener();
        listener.onProbeOneHostStart(request);
        ProbeResponse response = new ProbeResponse(request);
        long start = System.currentTimeMillis();
        try {
            probe(response);
            response.result = true;
        } catch (Exception e) {
            LogUtil.e("NetstatCheck", "[probe]" + request.getPath() + "-->" + e);
            response.result = false;
            response.msg = e.toString();
        }
        response.totalCost = (int) (System.currentTimeMillis() - start);
        if (response.result) {
            listener.onProbeOneHostFinish(response);
        } else {
            ping(response);
            listener.onProbeOneHostError(response);
        }
    }

    /**
     * Resolves the host name and reports the lookup to the listener.
     */
    protected List<InetAddress> resolve(ProbeResponse response) throws IOException {
        long start = System.currentTimeMillis();
        List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(hostName()));
        response.inetAddressList = addresses;
        action.getInternalProbeListener().onDnsForHost(request.host, addresses, (int) (System.currentTimeMillis() - start));
        return addresses;
    }

    /**
     * A GET of request's address, with scheme + "://" put in front when it has none.
     */
    protected Request buildRequest(String scheme) {
        String path = request.getPath();
        return new Request.Builder().url(path.contains("://") ? path : scheme + "://" + path).build();
    }

    /**
     * The host name of request.host, which may be a URL such as "https://host:443/path".
     */
    private String hostName() {
        if (!request.host.contains("://")) {
            return request.host;
        }
        try {
            String host = new URI(request.host).getHost();
            return host != null ? host : request.host;
        } catch (Exception e) {
            return request.host;
        }
    }

    private void ping(ProbeResponse response) {
        long start = System.currentTimeMillis();
        try {
            InetAddress address = InetAddress.getByName(hostName());
            response.pingInetAddress = address;
            response.pingResult = address.isReachable(PING_TIMEOUT);
        } catch (IOException e) {
            response.pingResult = false;
        }
        response.pingCost = (int) (System.currentTimeMillis() - start);
    }
}
