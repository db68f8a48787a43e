/*
 * Turns the JSON string handed to the SDK into a Parcelable session and maps it onto the login and
 * user records the rest of the SDK reads. parse fills both the fields declared here and fields
 * inherited from XYBaseSession, and loginInfo and userInfo read them back through accessors.
 * writeToParcel and the Parcel constructor must move the same fields in the same order, each after
 * the base class has handled its own part, so that a session survives being passed as a
 * Parcelable.
 */
package com.tencent.grobot.biz.xy;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.grobot.biz.SessionsException;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk与游戏方约定的解析入参
 */
public class XYSession extends XYBaseSession {

    private static final String TAG = "XYSession";
    /**
     * Filled from the JSON key "openId"; checkValuePassed requires it to be non-empty.
     */
    private String openid = "";
    /**
     * Read from "timeStamp" and copied into XYLoginInfo only when the ticket type is not 6.
     */
    private int timestamp;
    private int shareVoice = 0; // 是否有分享权，1为有
    /**
     * sceneCode and heroId are read from keys of the same name and are only stored, parceled and
     * returned by their getters here.
     */
    private int sceneCode = 0;
    private int heroId = 0;
    // QQ开放平台分配的用来唯一标识该渠道的渠道号（默认为0）
    private int msdkChannelId = 0;
    /**
     * Read from "msdkGameId"; passed into loginInfo for ticket type 6 and turned into a string in
     * userInfo.
     */
    private int msdkGameId = 0;
    /**
     * msdkSigKey and msdkToken come from the keys "msdkSigKey" and "token" and reach XYLoginInfo
     * only for ticket type 6.
     */
    private String msdkSigKey = "";
    private String msdkToken = "";
    /**
     * A value of 3 selects ticket type 3 when neither login flag is set; any other value selects
     * 6.
     */
    private int msdkVer = 0;
    /**
     * Set only when the JSON value is exactly 1; in loginInfo isQQLogin takes priority over
     * isWXLogin.
     */
    private boolean isQQLogin = false;
    private boolean isWXLogin = false;
    private String greeting = "";

    /**
     * 解析字符串并生成对象
     *
     * @param encodedString 解析的json字符串
     * @return 解析后的对象, 解析失败时返回已解析出部分字段的对象
     * @throws SessionsException
     */
    public static XYSession parse(String encodedString) throws SessionsException {

        // Created before parsing so the caller always gets an object back; any field not set below
        // keeps its initializer or base default.
        XYSession session = new XYSession();
        // 将字符串解析为JSON
        try {
            // The opt getters used below return defaults rather than throwing, so text that is not
            // a JSON object fails here, before any field is set.
            JSONObject json = new JSONObject(encodedString);

            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // leaves the field at its default; the same guard repeats for every key below.
            if (!json.isNull("gameId")) {
                session.gameId = json.optString("gameId", "");
            }

            if (!json.isNull("platId")) {
                // optInt coerces numeric strings, so "platId":"2" gives 2, while a non-numeric
                // value gives 0.
                session.platId = json.optInt("platId");
            }

            if (!json.isNull("systemId")) {
                // The fallback 1 applies only when the key is present but cannot be converted to
                // an int, because absent or null keys skip this branch.
                session.systemId = json.optInt("systemId", 1);
            }

            if (!json.isNull("areaId")) {
                session.areaId = json.optInt("areaId");
            }

            if (!json.isNull("partitionId")) {
                session.partitionId = json.optString("partitionId", "");
            }

            if (!json.isNull("roleId")) {
                session.roleId = json.optString("roleId", "");
            }

            if (!json.isNull("sig")) {
                session.sig = json.optString("sig", "");
            }

            if (!json.isNull("appId")) {
                // The JSON key "appId" feeds the field appid; several later keys also differ from
                // their fields, such as "channelId", "token" and "notbs".
                session.appid = json.optString("appId", "");
            }

            if (!json.isNull("openId")) {
                session.openid = json.optString("openId", "");
            }

            if (!json.isNull("timeStamp")) {
                session.timestamp = json.optInt("timeStamp");
            }
            if (!json.isNull("msdkEncodeParam")) {
                session.msdkEncodeParam = json.optString("msdkEncodeParam", "");
            }

            if (!json.isNull("headerUrlStr")) {
                session.headerUrlStr = json.optString("headerUrlStr", "");
            }

            if (!json.isNull("question")) {
                session.question = json.optString("question", "");
            }

            if (!json.isNull("enc")) {
                session.enc = json.optInt("enc");
            }
            if (!json.isNull("loginType")) {
                session.loginType = json.optInt("loginType");
            }
            if (!json.isNull("accessToken")) {
                session.accessToken = json.optString("accessToken", "");
            }

            if (!json.isNull("gameCode")) {
                session.gameCode = json.optString("gameCode", "");
            }

            if (!json.isNull("shareVoice")) {
                session.shareVoice = json.optInt("shareVoice");
            }
            if (!json.isNull("debug")) {
                session.debug = json.optInt("debug");
            }
            if (!json.isNull("debugLog")) {
                session.debugLog = json.optInt("debugLog");
            }
            if (!json.isNull("openNB")) {
                // Flags read this way (openNB, qqLogin, wxLogin, newActivity, isLandscape) are
                // true only for the value 1; 2 or the string "true" count as false.
                session.debugNB(json.optInt("openNB") == 1);
            }
            if (!json.isNull("sceneCode")) {
                session.sceneCode = json.optInt("sceneCode");
            }
            if (!json.isNull("heroId")) {
                session.heroId = json.optInt("heroId");
            }
            if (!json.isNull("ext")) {
                session.ext = json.optString("ext", "");
            }
            if (!json.isNull("scene")) {
                session.scene = json.optString("scene", "");
            }

            if (!json.isNull("msdkGameId")) { // 需要转数字
                session.msdkGameId = json.optInt("msdkGameId");
            }

            if (!json.isNull("channelId")) {
                session.msdkChannelId = json.optInt("channelId");
            }

            if (!json.isNull("msdkSigKey")) {
                session.msdkSigKey = json.optString("msdkSigKey",
                        "");
            }

            if (!json.isNull("token")) {
                session.msdkToken = json.optString("token",
                        "");
            }

            if (!json.isNull("msdkVer")) {
                session.msdkVer = json.optInt("msdkVer");
            }
            if (!json.isNull("qqLogin")) {
                session.isQQLogin = json.optInt("qqLogin") == 1;
            }
            if (!json.isNull("wxLogin")) {
                session.isWXLogin = json.optInt("wxLogin") == 1;
            }
            if (!json.isNull("newActivity")) {
                session.isNewActivity(json.optInt("newActivity") == 1);
            }

            if (!json.isNull("greeting")) {
                session.greeting = json.optString("greeting",
                        "");
            }

            if (!json.isNull("oriented")) {
                // Every value is stored through oriented(); only "hz" and "vt" also set landscape
                // mode, and other strings leave it unchanged.
                String orientationType = json.optString("oriented", "");
                session.oriented(orientationType);

                if (!TextUtils.isEmpty(orientationType)) {
                    if ("hz".equals(orientationType)) {
                        session.isLandscape(true);
                    } else if ("vt".equals(orientationType)) {
                        session.isLandscape(false);
                    }
                }
            }

            // Runs after "oriented", so an explicit isLandscape wins: "oriented":"hz" together
            // with "isLandscape":0 ends with isLandscape(false).
            if (!json.isNull("isLandscape")) {
                session.isLandscape(json.optInt("isLandscape") == 1);
            }
            if (!json.isNull("msdkEnv")) {
                session.msdkEnv = json.optInt("msdkEnv");
            }
            if (!json.isNull("notbs")) {
                session.tbsDisable = json.optInt("notbs", 0);
            }

        } catch (JSONException e) {
            TLog.d(TAG, "parse failed." + e);
        }

        return session;
    }

    /**
     * Builds the login record, and the ticket type decides which extra fields are filled. Ticket 1
     * is chosen when isQQLogin is set, even if isWXLogin is too; 2 for isWXLogin alone; otherwise
     * 3 when msdkVer is 3 and 6 for anything else. Example: both flags false and msdkVer 0 give
     * ticket 6, so the msdk game id, channel id, token and signing key are copied and timestamp is
     * not.
     */
    @Override
    public XYLoginInfo loginInfo() {
        XYLoginInfo info = new XYLoginInfo();
        info.appId = appid();
        info.token = accessToken(); // accessToken
        info.sig = sig();
        info.loginType = loginType();

        info.enc = enc(); // 登录信息加密算法
        if (isQQLogin()){
            info.ticketType = 1; // QQToken
        } else if (isWXLogin()){
            info.ticketType = 2;
        } else {
            info.ticketType = msdkVer() == 3 ?
                    3 :
                    6; // 默认
        }

        info.openId = openid();
        info.source = source();

        if (info.ticketType == 6) {
            info.msdkGameId = msdkGameId();
            info.msdkChannelId = msdkChannelId();
            info.msdkToken = msdkToken();
            info.msdkSigKey = msdkSigKey();
        } else {
            info.enc = enc(); // 登录信息加密算法
            info.openId = openid();
            // Ticket types 1, 2 and 3 carry the timestamp instead of the msdk credentials.
            info.timestamp = timestamp();
        }

        return info;
    }

    @Override
    public String toString() {
        // Lists this class's fields and then appends the base class's own toString.
        return "XYSession{" +
                "openid='" + openid + '\'' +
                ", timestamp=" + timestamp +
                ", shareVoice=" + shareVoice +
                ", sceneCode=" + sceneCode +
                ", heroId=" + heroId +
                ", msdkChannelId=" + msdkChannelId +
                ", msdkGameId=" + msdkGameId +
                ", msdkSigKey='" + msdkSigKey + '\'' +
                ", msdkToken='" + msdkToken + '\'' +
                ", msdkVer=" + msdkVer +
                ", isQQLogin=" + isQQLogin +
                ", isWXLogin=" + isWXLogin +
                ", greeting='" + greeting + '\'' +
                "} " + super.toString();
    }

    /**
     * Copies the profile-related fields into XYUserInfo; msdkGameId becomes its decimal string, so
     * an unset id is sent as "0".
     */
    @Override
    public XYUserInfo userInfo() {
        XYUserInfo userInfo = new XYUserInfo();
        userInfo.msdkGameId = String.valueOf(msdkGameId());
        userInfo.gameId = gameId();
        userInfo.partitionId = partitionId();
        userInfo.roleId = roleId();
        userInfo.systemId = systemId();
        userInfo.platId = platId();
        userInfo.areaId = areaId();
        userInfo.hreadUrlStr = headerUrlStr();
        userInfo.userName = userName();
        userInfo.gameCode = gameCode();
        userInfo.question = question();
        userInfo.ext = ext();
        userInfo.scene = scene();
        return userInfo;
    }

    public XYSession() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first, and the Parcel constructor reads everything back in exactly this
        // order, so a new field must be added at the same position in both places.
        super.writeToParcel(out, flags);
        out.writeString(openid);
        out.writeInt(timestamp);
        out.writeInt(shareVoice);
        out.writeInt(sceneCode);
        out.writeInt(heroId);
        out.writeInt(msdkChannelId);
        out.writeInt(msdkGameId);
        out.writeString(msdkSigKey);
        out.writeString(msdkToken);
        out.writeInt(msdkVer);
        // Booleans travel as 1 or 0 to match the == 1 test when they are read.
        out.writeInt(isQQLogin ? 1 : 0);
        out.writeInt(isWXLogin ? 1 : 0);
        out.writeString(greeting);
    }

    public XYSession(Parcel in) {
        // super(in) must run first so the base class consumes its fields before the reads below.
        super(in);
        openid = in.readString();
        timestamp = in.readInt();
        shareVoice = in.readInt();
        sceneCode = in.readInt();
        heroId = in.readInt();
        msdkChannelId = in.readInt();
        msdkGameId = in.readInt();
        msdkSigKey = in.readString();
        msdkToken = in.readString();
        msdkVer = in.readInt();
        isQQLogin = in.readInt() == 1;
        isWXLogin = in.readInt() == 1;
        greeting = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild a session from a Parcel; both methods simply
     * delegate to the Parcel constructor or an array allocation.
     */
    public static final Parcelable.Creator<XYSession> CREATOR = new Parcelable.Creator<XYSession>() {
        @Override
        public XYSession createFromParcel(Parcel in) {
            return new XYSession(in);
        }

        @Override
        public XYSession[] newArray(int size) {
            return new XYSession[size];
        }
    };


    @Override
    public String openid() {
        return openid;
    }

    public int timestamp() {
        return timestamp;
    }

    /**
     * Passes only when both gameId and openid are non-empty; TextUtils.isEmpty also treats null as
     * empty.
     */
    @Override
    public boolean checkValuePassed() {
        if (TextUtils.isEmpty(gameId()) || TextUtils.isEmpty(openid())) {
            return false;
        }

        return true;
    }

    public int shareVoice() {
        return shareVoice;
    }
    public int sceneCode() {
        return sceneCode;
    }

    public int heroId() {
        return heroId;
    }

    public int msdkChannelId() {
        return msdkChannelId;
    }

    public int msdkGameId() {
        return msdkGameId;
    }

    public String msdkSigKey() {
        return msdkSigKey;
    }

    public String msdkToken() {
        return msdkToken;
    }

    public int msdkVer() {
        return msdkVer;
    }

    public boolean isQQLogin() {
        return isQQLogin;
    }

    public boolean isWXLogin() {
        return isWXLogin;
    }

    public String greeting() {
        return greeting;
    }
}
