package com.base.commonlib.buvid;

/**
 * The buvid values kept on the device.
 */
public class PersistEnv {
   public String curBuvid;
   public String oldBuvid;
   public String buvid2;
}
