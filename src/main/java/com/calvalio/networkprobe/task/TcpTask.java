/*
 * Checks TCP reachability by resolving the host, then opening a socket to the port and closing it
 * at once.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP connect to the first resolved address of host:port.
 */
class TcpTask extends BaseTask {

    TcpTask(RealAction action, ProbeRequest request) {
        super(action, request);
    }

    @Override
    protected void probe(ProbeResponse response) throws Exception {
        // Only the first address is tried; a failed lookup throws and fails the probe.
        InetAddress address = resolve(response).get(0);
        // Timing starts after the lookup, so connectCost excludes DNS time while totalCost
        // includes it.
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, request.port), TIMEOUT);
        }
        response.connectCost = (int) (System.currentTimeMillis() - start);
        response.inetAddress = address;
        response.msg = "Connect Success";
    }
}
