package com.tencent.grobot.biz.xy;

/**
 * Login ticket of an XY session, as the page gets it from getUserInfo.
 */
public class XYLoginInfo {
    public int ticketType;
    public String appId = "";
    public String token = "";
    public String sig = "";
    public String openId = "";
    public String source = "";
    public int loginType;
    public int enc;
    public long timestamp;
    public int msdkChannelId;
    public int msdkGameId;
    public String msdkToken = "";
    public String msdkSigKey = "";
}
