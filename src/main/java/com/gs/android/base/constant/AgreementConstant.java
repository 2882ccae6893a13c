package com.gs.android.base.constant;

/**
 * Agreement states of the current process, 1 = agreed and 0 = not. PreLoginContractsActivity
 * sets them from the terms page; setNightPushEnabled sends all four to the server.
 */
public class AgreementConstant {

    public static int ENABLE__NIGHT_AGREEMENT_STATUS = 0;
    public static int ENABLE__USER_AGREEMENT_STATUS = 0;
    public static int ENABLE__PRIVACY_AGREEMENT_STATUS = 0;
    public static int ENABLE__THIRD_AGREEMENT_STATUS = 0;

    /**
     * Set after a new tourist account has been created in this process.
     */
    public static boolean isTouristFirstLogin = false;
}
