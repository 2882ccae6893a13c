/*
 * Holds a shared static counter and string helpers around a native library that is loaded once,
 * when the class is first used. Encoding, decoding, tokens and version come from native code; the
 * Java methods only combine the counter with their arguments.
 */
package com.base.crules;

import java.util.HashMap;
import java.util.Map;

public class CustomRules {
    public static long ref = 0L;
    private final IProvider mProvider;

    static {
        System.loadLibrary("custom_rules");
    }

    public CustomRules(IProvider provider) {
        this.mProvider = provider;
    }

    public static native String getVersion();


    /**
     * Joins the counter and both strings with semicolons, for example ref 5 with "a" and "b" gives
     * "5;a;b".
     */
    public String buildSignature(String str, String str2) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ref).append(";").append(str).append(";").append(str2);
        return stringBuffer.toString();
    }

    /**
     * Returns the sum without storing it, so the counter stays unchanged.
     */
    public long addToRef(int i) {
        return ref + ((long) i);
    }

    /**
     * An argument of 0 throws ArithmeticException, because long remainder by zero is not defined.
     */
    public long remainderRef(int i) {
        return ref % ((long) i);
    }

    public native String decodeStr(String str);

    public native String encodeStr(String str);

    public native Map<String, String> getTokens(HashMap<String, String> hashMap);

    public interface IProvider {
        String getCdid();

        String getDeviceInfo();

        String getID();

        String getRule();

        String getUdid();

        int getVersion();
    }
}
