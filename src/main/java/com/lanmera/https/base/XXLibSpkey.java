/*
 * Shared-preferences file name and key under which DeviceInfoV2 caches the channel id.
 */
package com.lanmera.https.base;

public class XXLibSpkey {
    public static final String XX_LIB_SP_NAME = "xx_lib_sp_settings";
    public static final String XXLIB_SP_CHANNEL_ID = "XXLIB_SP_CHANNEL_ID";
}
