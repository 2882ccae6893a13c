package com.base.commonlib.udid;

import com.base.commonlib.buvid.MiscHelper;

import java.io.File;

/**
 * The serial number the device shows over USB.
 */
public class UsbId {
    /**
     * Returns "" when the serial cannot be read.
     */
    public static String getMyUsbId() {
        return MiscHelper.fileGetLine(new File("/sys/class/android_usb/android0/iSerial"));
    }
}
