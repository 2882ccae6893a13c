package com.gs.android.base.platform;

import android.content.Context;

/**
 * What differs between the publishing platforms: payment channels, platform flags, the mail-send
 * path and the APM ids. The pay channels other than Google and the 0914 flag are off unless a
 * platform turns them on.
 */
public interface IPlatform {

    String getPlatformName();

    boolean isGooglePay();

    default boolean isMycardPay() {
        return false;
    }

    default boolean isHuaweiPay() {
        return false;
    }

    default boolean isOfficialPay() {
        return false;
    }

    boolean is8877PlatForm();

    boolean is9626PlatForm();

    boolean is9966PlatForm();

    default boolean is0914PlatForm() {
        return false;
    }

    String getMailSendUrl();

    String getApmLogAppId();

    String getApmLogTopicId();

    String getApmProductId();

    String getLoginTip(Context context);
}
