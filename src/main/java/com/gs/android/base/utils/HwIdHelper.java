package com.gs.android.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.base.commonlib.buvid.PhoneIdHelper;
import com.gs.android.base.model.UDIDModel;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The SDK's device id (udid). It is made once and kept by UDIDModel, so it survives app restarts
 * (and, where shared storage may be used, reinstalls).
 */
public class HwIdHelper {

    /**
     * Returns the kept udid, or makes one from the hardware id and the Android id (a random id in
     * place of a missing Android id) and keeps it.
     */
    public static String getUdid(Context context) {
        UDIDModel udidModel = new UDIDModel(context);
        String udid = udidModel.getCachedUDID();
        if (TextUtils.isEmpty(udid)) {
            String androidId = PhoneIdHelper.getAndroidId(context);
            if (TextUtils.isEmpty(androidId) || !com.base.commonlib.buvid.HwIdHelper.isValidAndroidId(androidId)) {
                androidId = UUID.randomUUID().toString();
            }
            String seed = com.base.commonlib.buvid.HwIdHelper.getHwId(context) + "|" + androidId;
            udid = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
            udidModel.saveUdid(udid);
        }
        return udid;
    }
}
