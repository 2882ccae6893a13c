package com.base.trackingdata.common;

/**
 * Supplies the host's ids and settings. Track reads each value when it needs it, so later changes
 * are picked up.
 */
public interface TrackBaseInfoDelegate {
    String getMerchantId();

    String getGameId();

    String getUdid();

    String getChannelId();

    String getServerId();

    String getUid();

    String getOSVersion();

    String getModel();

    String getBrand();

    String getSdkVer();

    String getSdkType();

    String getAdid();

    String getBdid();

    String getGameOpenId();

    String getBuvid();

    String getReportUrl();

    String getConfigUrl();

    String getProductId();

    String getLogTopicId();

    String getLogAppId();

    boolean enableReport();
}
