/*
 * Process-wide mutable settings; HttpManager reads CP_APP_KEY at each call as its default key, so
 * it must be assigned before requests go out.
 */
package com.lanmera.https.base;

public class Config {
	
	public static int CP_APP_ID = 0; //appId
    public static String CP_APP_KEY = ""; //AppKey
    
    public static int PID = 0;
    public static int PAID = 0;
    public static int SUB_APP_ID =0;
    public static String SUB_APP_KEY="";
    
    
    public static String DEFAULT_CHANNEL_ID = "100";

}
