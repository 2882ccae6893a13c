/*
 * Picks the task class that probes one request, based on its protocol code.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.request.ProbeRequest;

public class TaskManager {

    /**
     * @return null for a protocol that has no task (e.g. 4), which the action skips
     */
    public static ITask getTask(RealAction action, ProbeRequest request) {
        // 1 is an HTTP GET, 2 a TCP connect, 3 a UDP round trip, 5 a websocket open and 6 a full
        // download. Every other code, including negative ones, gives null.
        switch (request.protocol) {
            case 1:
                return new HttpTask(action, request);
            case 2:
                return new TcpTask(action, request);
            case 3:
                return new UdpTask(action, request);
            case 5:
                return new WebSocketTask(action, request);
            case 6:
                return new DownloadTask(action, request);
            default:
                return null;
        }
    }
}
