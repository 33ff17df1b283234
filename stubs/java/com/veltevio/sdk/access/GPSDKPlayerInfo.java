package com.veltevio.sdk.access;

/** Part of the channel SDK stand-in (stubs/): a plain replacement of the channel sign-in and billing SDK. */
public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public String mPartyName;
    public String mGameVipLevel;
    public String mExt;
    public float mBalance;
}
