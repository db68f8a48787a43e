package com.tencent.grobot.biz.xy;

/**
 * Player and game of an XY session, as the page gets them from getUserInfo.
 */
public class XYUserInfo {
    public String msdkGameId = "";
    public String gameId = "";
    public String partitionId = "";
    public String roleId = "";
    public int systemId;
    public int platId;
    public int areaId;
    public int regionId;
    public String hreadUrlStr = "";
    public String userName = "";
    public String gameCode = "";
    public String question = "";
    public String ext = "";
    public String scene = "";
}
