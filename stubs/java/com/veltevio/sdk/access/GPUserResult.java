package com.veltevio.sdk.access;

/** Part of the channel SDK stand-in (stubs/): a plain replacement of the channel sign-in and billing SDK. */
public class GPUserResult {
    public int mErrCode;
}
