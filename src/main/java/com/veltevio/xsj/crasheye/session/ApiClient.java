/*
 * Supplies the fixed API version header string that MergeSession.toJsonLine places before every
 * uploaded session batch.
 */
package com.veltevio.xsj.crasheye.session;

/**
 * API 客户端控制类型
 */
public class ApiClient {
  // API版本号 -- 2
  public static final String API_REQUEST_HEADER_STRING = "#{\"api_version\":2}#";

  public static String getApiRequestHeaderString(){
    return API_REQUEST_HEADER_STRING;
  }
}
