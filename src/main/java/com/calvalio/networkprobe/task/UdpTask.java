/*
 * Checks UDP reachability by resolving the host, sending a short datagram to the port and
 * requiring a reply within the timeout.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends one datagram to host:port; any datagram back within the timeout counts as reachable.
 */
class UdpTask extends BaseTask {
    private static final byte[] PROBE_DATA = "probe".getBytes(StandardCharsets.UTF_8);

    UdpTask(RealAction action, ProbeRequest request) {
        super(action, request);
    }

    @Override
    protected void probe(ProbeResponse response) throws Exception {
        InetAddress address = resolve(response).get(0);
        long start = System.currentTimeMillis();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Limits receive to 10 s. With no reply, receive throws SocketTimeoutException, which
            // fails the probe.
            socket.setSoTimeout(TIMEOUT);
            // Connecting a datagram socket only fixes its peer, so the packet below needs no
            // address and nothing is sent yet.
            socket.connect(address, request.port);
            socket.send(new DatagramPacket(PROBE_DATA, PROBE_DATA.length));
            // A longer reply is cut to 512 bytes but still counts.
            byte[] buffer = new byte[512];
            socket.receive(new DatagramPacket(buffer, buffer.length));
        }
        // Covers the time from send to the first reply, so connectCost is the round trip without
        // DNS.
        response.connectCost = (int) (System.currentTimeMillis() - start);
        response.inetAddress = address;
        response.msg = "Receive Success";
    }
}
