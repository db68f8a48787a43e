/*
 * Holds the parameters of an XY session and carries them across a Parcel. Fields start with
 * defaults such as source "xy_sdk", systemId 1 and regionId 1. Public accessors expose the fields,
 * and only gameId and oriented have setters. moduleId and moduleName are derived from oriented and
 * gameId; the business code uses them for cache paths, preference keys and the pack id. Subclasses
 * supply openid, loginInfo and userInfo.
 */
package com.tencent.grobot.biz.xy;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.grobot.biz.Session;

public abstract class XYBaseSession extends Session {
    protected String gameId = "";
    protected String source = "xy_sdk";
    protected int systemId = 1;
    protected int platId;
    protected int areaId;
    protected int regionId = 1;
    protected String partitionId = "";
    protected String roleId = "";
    protected String sig = "";
    protected String appid = "";
    @Deprecated
    protected String msdkEncodeParam = "";
    protected String headerUrlStr = "";
    protected String userName = "";
    protected String question = "";
    protected int enc;
    protected int loginType;
    protected String accessToken = "";
    protected String gameCode = "";
    /**
     * Read by the business code, where 1 selects the test loaders and the test report host.
     */
    protected int debug = 0;// 0：正式，1：测试
    protected int debugLog = 0;// 0，关闭，1：调试日志开，默认关
    protected String ext = "";
    protected String scene = "";
    protected int msdkEnv = 0;
    protected String oriented = "";
    /**
     * Parceled like the other fields; the accessor returns true only for the value 1.
     */
    protected int tbsDisable = 0;//0表示不禁用，1表示禁用

    public XYBaseSession() {
    }

    public void gameId(String gameId) {
        this.gameId = gameId;
    }


    /**
     * Lists the session's fields followed by the parent's text. tbsDisable is not included.
     */
    @Override
    public String toString() {
        return "XYBaseSession{" +
                "gameId='" + gameId + '\'' +
                ", source='" + source + '\'' +
                ", systemId=" + systemId +
                ", platId=" + platId +
                ", areaId=" + areaId +
                ", regionId=" + regionId +
                ", partitionId='" + partitionId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", sig='" + sig + '\'' +
                ", appid='" + appid + '\'' +
                ", msdkEncodeParam='" + msdkEncodeParam + '\'' +
                ", headerUrlStr='" + headerUrlStr + '\'' +
                ", userName='" + userName + '\'' +
                ", question='" + question + '\'' +
                ", enc=" + enc +
                ", loginType=" + loginType +
                ", accessToken='" + accessToken + '\'' +
                ", gameCode='" + gameCode + '\'' +
                ", debug=" + debug +
                ", debugLog=" + debugLog +
                ", ext='" + ext + '\'' +
                ", scene='" + scene + '\'' +
                ", msdkEnv=" + msdkEnv +
                ", oriented='" + oriented + '\'' +
                "} " + super.toString();
    }

    public void oriented(String oriented) {
        this.oriented = oriented;
    }

    /**
     * The parent's fields are written first, then these fields in a fixed order.
     * XYBaseSession(Parcel) must read the same order and types; any change here needs the same
     * change there, or later fields are read as the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null written here reads back as null, not as the empty-string default.
        dest.writeString(gameId);
        dest.writeString(source);
        dest.writeInt(systemId);
        dest.writeInt(platId);
        dest.writeInt(areaId);
        dest.writeInt(regionId);
        dest.writeString(partitionId);
        dest.writeString(roleId);
        dest.writeString(sig);
        dest.writeString(appid);
        dest.writeString(msdkEncodeParam);
        dest.writeString(headerUrlStr);
        dest.writeString(userName);
        dest.writeString(question);
        dest.writeInt(enc);
        dest.writeInt(loginType);
        dest.writeString(accessToken);
        dest.writeString(gameCode);
        dest.writeInt(debug);
        dest.writeInt(debugLog);
        dest.writeString(ext);
        dest.writeString(scene);
        dest.writeInt(msdkEnv);
        dest.writeString(oriented);
        dest.writeInt(tbsDisable);
    }

    public String gameId() {
        return gameId;
    }

    public String oriented() {
        return oriented;
    }

    /**
     * Reads the parent's part first, then each field in exactly the order writeToParcel writes it.
     * Strings and ints must stay at the same positions.
     */
    public XYBaseSession(Parcel in) {
        super(in);
        gameId = in.readString();
        source = in.readString();
        systemId = in.readInt();
        platId = in.readInt();
        areaId = in.readInt();
        regionId = in.readInt();
        partitionId = in.readString();
        roleId = in.readString();
        sig = in.readString();
        appid = in.readString();
        msdkEncodeParam = in.readString();
        headerUrlStr = in.readString();
        userName = in.readString();
        question = in.readString();
        enc = in.readInt();
        loginType = in.readInt();
        accessToken = in.readString();
        gameCode = in.readString();
        debug = in.readInt();
        debugLog = in.readInt();
        ext = in.readString();
        scene = in.readString();
        msdkEnv = in.readInt();
        oriented = in.readString();
        tbsDisable = in.readInt();
    }

    public abstract XYLoginInfo loginInfo();

    public abstract XYUserInfo userInfo();

    public abstract String openid();

    public String accessToken() {
        return accessToken;
    }

    public String appid() {
        return appid;
    }

    public int areaId() {
        return areaId;
    }

    public int debug() {
        return debug;
    }

    public int debugLog() {
        return debugLog;
    }

    public int enc() {
        return enc;
    }

    public String ext() {
        return ext;
    }

    public String gameCode() {
        return gameCode;
    }

    public String headerUrlStr() {
        return headerUrlStr;
    }

    public int loginType() {
        return loginType;
    }

    /**
     * With no orientation the id is "GRobotSDK"; for example, oriented "land" gives
     * "GRobotSDK_land". The business code builds local file paths, asset paths and preference keys
     * from it, so each orientation has its own cache.
     */
    @Override
    public String moduleId() {
        return (TextUtils.isEmpty(oriented) ? "GRobotSDK" : "GRobotSDK_" + oriented);
    }

    /**
     * The game id doubles as the module name, which is used when the core is initialized and the
     * session closed.
     */
    @Override
    public String moduleName() {
        return gameId();
    }

    public String msdkEncodeParam() {
        return msdkEncodeParam;
    }

    public int msdkEnv() {
        return msdkEnv;
    }

    public String partitionId() {
        return partitionId;
    }

    public int platId() {
        return platId;
    }

    public String question() {
        return question;
    }

    public int regionId() {
        return regionId;
    }

    public String roleId() {
        return roleId;
    }

    public String scene() {
        return scene;
    }

    public String sig() {
        return sig;
    }

    public String source() {
        return source;
    }

    public int systemId() {
        return systemId;
    }

    /**
     * Only the value 1 disables; 0 and any other value leave it enabled.
     */
    public boolean tbsDisable(){
        return tbsDisable == 1;
    }

    public String userName() {
        return userName;
    }

}
