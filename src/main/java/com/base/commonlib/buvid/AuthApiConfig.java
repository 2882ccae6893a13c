package com.base.commonlib.buvid;

public class AuthApiConfig {
   /**
    * Package names of the apps whose shared buvid copies Reader may read, as a JSON array. No app
    * is listed here.
    */
   private static final String RELATIVE_APPS = "[]";

   public static String getRelativeAppsString() {
      return RELATIVE_APPS;
   }
}
