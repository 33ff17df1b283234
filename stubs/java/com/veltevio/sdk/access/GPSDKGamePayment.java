package com.veltevio.sdk.access;

/** Part of the channel SDK stand-in (stubs/): a plain replacement of the channel sign-in and billing SDK. */
public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public float mItemOrigPrice;
    public float mItemPrice;
    public String mItemId;
    public int mItemCount;
    public String mSerialNumber;
    public String mReserved;
    public android.app.Activity mCurrentActivity;
    public String mPlayerNickName;
    public String mPlayerId;
    public String mServerId;
    public String mServerName;
    public float mRate;
    public String mExt;
}
