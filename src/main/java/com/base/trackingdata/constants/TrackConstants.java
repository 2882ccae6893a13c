package com.base.trackingdata.constants;

public class TrackConstants {
    /**
     * LogService app_id and log_topic, taken from the delegate by Track.init.
     */
    public static String APPID;
    public static String TOPICID;
    /**
     * Topic of the network probe logs, which are told apart by this page name.
     */
    public static final String TOPIC_ID_PROBE_NETWORK = "probe-network-log";
    public static final String PROBE_NETWORK_EVENT_ID = "probe_network";
}
