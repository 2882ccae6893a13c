package com.base.commonlib.udid;

import com.base.commonlib.buvid.MiscHelper;

import java.io.File;

/**
 * The CID of the built-in eMMC storage.
 */
public class MmcId {
    /**
     * Returns "" when the device has no readable eMMC CID.
     */
    public static String getMyMmmcId() {
        return MiscHelper.fileGetLine(new File("/sys/block/mmcblk0/device/cid"));
    }
}
