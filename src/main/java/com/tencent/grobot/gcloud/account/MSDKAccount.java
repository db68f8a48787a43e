package com.tencent.grobot.gcloud.account;

/**
 * The player's MSDK login as the game hands it over (JNIManager.getMSDKAccount): channel 1
 * WeChat, 2 QQ.
 */
public class MSDKAccount {
    public static MSDKAccount sAccount;

    public int channelID;
    public String openID = "";
    public String token = "";
}
