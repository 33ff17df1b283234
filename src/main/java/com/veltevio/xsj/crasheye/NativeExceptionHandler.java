package com.veltevio.xsj.crasheye;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Java side of the native crash handler. No native library ships here, so the data that native
 * crash reports would carry is kept in this map.
 */
public class NativeExceptionHandler {

    private static final NativeExceptionHandler sInstance = new NativeExceptionHandler();

    private final Map<String, String> mNativeData = new ConcurrentHashMap<String, String>();

    public static NativeExceptionHandler getInstance() {
        return sInstance;
    }

    public void setNativeData(String key, String value) {
        mNativeData.put(key, value);
    }
}
