package com.calvalio.networkprobe.request;

/**
 * One address to probe. protocol: 1 http, 2 tcp, 3 udp, 5 websocket, 6 download.
 */
public class ProbeRequest {
    public int protocol;
    public String host;
    public int port;

    public ProbeRequest(int protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    /**
     * host, with ":port" appended when a port is given.
     * e.g. ("127.0.0.1", 8080) gives "127.0.0.1:8080", ("http://127.0.0.1/a", 0) gives "http://127.0.0.1/a".
     */
    public String getPath() {
        return port > 0 ? host + ":" + port : host;
    }
}
