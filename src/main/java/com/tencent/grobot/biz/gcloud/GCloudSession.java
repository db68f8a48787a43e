/*
 * Session for GCloud logins, which adds itop account fields to the base session. parse fills it
 * from JSON, where a missing or null key leaves the current value. Several itop fields and appId
 * fall back to MSDKIniConfig and MSDKAccount.sAccount, so those must be set up before parse is
 * called. loginInfo picks its ticket type from itopGameId, and userInfo copies profile fields.
 * Parcel writing and reading must use the same field order.
 */
package com.tencent.grobot.biz.gcloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYLoginInfo;
import com.tencent.grobot.biz.xy.XYUserInfo;
import com.tencent.grobot.gcloud.account.MSDKAccount;
import com.tencent.grobot.gcloud.account.MSDKIniConfig;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GCloudSession extends XYBaseSession {
    private static final String TAG = "GCloudSession";

    /**
     * These defaults stay when neither the JSON nor an MSDK fallback supplies a value.
     */
    private int itopChannelId = 0;
    private int itopGameId = 0;
    private String itopSigKey = "";
    private String itopOpenId = "";
    private String itopToken = "";

    private String voiceType = "";

    public int itopChannelId() {
        return itopChannelId;
    }

    public int itopGameId() {
        return itopGameId;
    }

    /**
     * Routes openid to the itop open id, so code keyed by openid(), such as the pack loaders, uses
     * it.
     */
    @Override
    public String openid() {
        return itopOpenId();
    }

    public String itopOpenId() {
        return itopOpenId;
    }

    public String itopSigKey() {
        return itopSigKey;
    }

    public String itopToken() {
        return itopToken;
    }

    public String voiceType() {
        return voiceType;
    }

    public GCloudSession() {
    }

    @Override
    public boolean checkValuePassed() {
        return !TextUtils.isEmpty(gameId()) && !TextUtils.isEmpty(itopOpenId());
    }

    /**
     * Any JSONException is only logged and the session is returned as filled so far. Text that is
     * not a JSON object therefore yields all defaults and fails checkValuePassed. isNull is true
     * for both absent and explicit-null keys, so both are skipped.
     */
    public static GCloudSession parse(String text) throws SessionsException {
        GCloudSession session = new GCloudSession();
        try {
            JSONObject object = new JSONObject(text);
            if (!object.isNull("gameId")) {
                session.gameId = object.optString("gameId", "");
            }
            if (!object.isNull("platId")) {
                session.platId = object.optInt("platId");
            }
            if (!object.isNull("systemId")) {
                // The fallback 1 applies only when the key is present but not numeric, for example
                // "systemId":"abc".
                session.systemId = object.optInt("systemId", 1);
            }
            if (!object.isNull("areaId")) {
                session.areaId = object.optInt("areaId");
            }
            if (!object.isNull("partitionId")) {
                session.partitionId = object.optString("partitionId", "");
            }
            if (!object.isNull("roleId")) {
                session.roleId = object.optString("roleId", "");
            }
            if (!object.isNull("sig")) {
                session.sig = object.optString("sig", "");
            }
            if (!object.isNull("appId")) {
                session.appid = object.optString("appId", "");
            } else {
                // Used only when appId is absent: channel 1 takes the WeChat app id and channel 2
                // the QQ app id, each only if non-empty. Any other channel leaves appid unchanged.
                if (MSDKAccount.sAccount != null && MSDKAccount.sAccount.channelID > 0) {
                    if (MSDKAccount.sAccount.channelID == 1 && !TextUtils.isEmpty(
                            MSDKIniConfig.wxAppId())) {
                        session.appid = MSDKIniConfig.wxAppId();
                    } else if (MSDKAccount.sAccount.channelID == 2 && !TextUtils.isEmpty(
                            MSDKIniConfig.qqAppId())) {
                        session.appid = MSDKIniConfig.qqAppId();
                    }
                }
            }
            if (!object.isNull("msdkEncodeParam")) {
                session.msdkEncodeParam = object.optString("msdkEncodeParam", "");
            }
            if (!object.isNull("headerUrlStr")) {
                session.headerUrlStr = object.optString("headerUrlStr", "");
            }
            if (!object.isNull("question")) {
                session.question = object.optString("question", "");
            }
            if (!object.isNull("enc")) {
                session.enc = object.optInt("enc");
            }
            if (!object.isNull("loginType")) {
                session.loginType = object.optInt("loginType");
            }
            if (!object.isNull("accessToken")) {
                session.accessToken = object.optString("accessToken", "");
            }
            if (!object.isNull("gameCode")) {
                session.gameCode = object.optString("gameCode", "");
            }
            if (!object.isNull("debug")) {
                session.debug = object.optInt("debug");
            }
            if (!object.isNull("debugLog")) {
                session.debugLog = object.optInt("debugLog");
            }
            if (!object.isNull("itopGameId")) {
                session.itopGameId = object.optInt("itopGameId");
            } else {
                // A gameID of -1 from the config means none, so itopGameId stays 0, and loginInfo
                // then uses ticket type 3.
                if (MSDKIniConfig.gameID() != -1) {
                    session.itopGameId = MSDKIniConfig.gameID();
                }
            }
            if (!object.isNull("itopChannelId")) {
                session.itopChannelId = object.optInt("itopChannelId");
            }
            if (!object.isNull("itopSigKey")) {
                session.itopSigKey = object.optString("itopSigKey", "");
            } else {
                if (!TextUtils.isEmpty(MSDKIniConfig.gameKey())) {
                    session.itopSigKey = MSDKIniConfig.gameKey();
                }
            }
            if (!object.isNull("itopOpenId")) {
                session.itopOpenId = object.optString("itopOpenId", "");
            } else {
                // This fallback lets a JSON without itopOpenId still pass checkValuePassed, if the
                // MSDK account has an open id.
                if (MSDKAccount.sAccount != null && !TextUtils.isEmpty(MSDKAccount.sAccount.openID)) {
                    session.itopOpenId = MSDKAccount.sAccount.openID;
                }
            }
            if (!object.isNull("itopToken")) {
                session.itopToken = object.optString("itopToken", "");
            } else {
                if (MSDKAccount.sAccount != null && !TextUtils.isEmpty(MSDKAccount.sAccount.token)) {
                    session.itopToken = MSDKAccount.sAccount.token;
                }
            }
            if (!object.isNull("openNB")) {
                // Only the value 1 enables NB debug mode. Any other number disables it.
                session.debugNB(object.optInt("openNB") == 1);
            }
            if (!object.isNull("ext")) {
                session.ext = object.optString("ext", "");
            }
            if (!object.isNull("scene")) {
                session.scene = object.optString("scene", "");
            }
            if (!object.isNull("newActivity")) {
                session.isNewActivity(object.optInt("newActivity") == 1);
            }
            if (!object.isNull("voiceType")) {
                session.voiceType = object.optString("voiceType", "");
            }
            if(!object.isNull("oriented")) {
                String oriented = object.optString("oriented", "");
                session.oriented(oriented);
                // "hz" means landscape and "vt" means portrait. Other values are stored but leave
                // orientation unchanged.
                if (!TextUtils.isEmpty(oriented)) {
                    if ("hz".equals(oriented)) {
                        session.isLandscape(true);
                    } else if ("vt".equals(oriented)) {
                        session.isLandscape(false);
                    }
                }
            }
            // Applied after oriented, so it wins: {"oriented":"hz","isLandscape":0} ends up
            // portrait.
            if(!object.isNull("isLandscape")) {
                session.isLandscape(object.optInt("isLandscape") == 1);
            }
            if (!object.isNull("msdkEnv")) {
                session.msdkEnv = object.optInt("msdkEnv");
            }
            if (!object.isNull("notbs")) {
                // Passed by GCloudBusiness to WebViews.init as its TBS-disable setting.
                session.tbsDisable = object.optInt("notbs", 0);
            }

        } catch (JSONException e) {
            TLog.d(TAG, "parse failed." + e);
        }

        return session;
    }

    @Override
    public XYLoginInfo loginInfo() {
        XYLoginInfo loginInfo = new XYLoginInfo();
        // Ticket type 6 is used when itopGameId > 0, otherwise 3. With 6, token stays the access
        // token and the msdk fields are added. With 3, token is overwritten with itopToken, and
        // loginType and enc are set. Example: itopGameId 0 gives type 3 with token = itopToken.
        loginInfo.ticketType = (itopGameId() > 0) ? 6 : 3;
        loginInfo.appId = appid();
        loginInfo.token = accessToken();
        loginInfo.sig = sig();
        loginInfo.openId = itopOpenId();

        if (loginInfo.ticketType == 6) {
            loginInfo.msdkToken = itopToken();
            loginInfo.msdkChannelId = itopChannelId();
            loginInfo.msdkGameId = itopGameId();
            loginInfo.msdkSigKey = itopSigKey();

        } else {
            loginInfo.token = itopToken();
            loginInfo.loginType = loginType();
            loginInfo.enc = enc();
        }

        return loginInfo;
    }

    @Override
    public String toString() {
        return "GCloudSession{" +
                ", itopGameId=" + itopGameId +
                ", itopSigKey='" + itopSigKey + '\'' +
                ", itopOpenId='" + itopOpenId + '\'' +
                ", itopToken='" + itopToken + '\'' +
                ", voiceType='" + voiceType + '\'' +
                "} " + super.toString();
    }

    @Override
    public XYUserInfo userInfo() {
        XYUserInfo xyUserInfo = new XYUserInfo();
        // The numeric game id is sent as text, so the default 0 becomes "0".
        xyUserInfo.msdkGameId = String.valueOf(itopGameId());
        xyUserInfo.gameId = gameId();
        xyUserInfo.partitionId = partitionId();
        xyUserInfo.systemId = systemId();
        xyUserInfo.roleId = roleId();
        xyUserInfo.platId = platId();
        xyUserInfo.areaId = areaId();
        xyUserInfo.hreadUrlStr = headerUrlStr();
        xyUserInfo.userName = userName();
        xyUserInfo.gameCode = gameCode();
        xyUserInfo.question = question();
        xyUserInfo.ext = ext();
        xyUserInfo.scene = scene();
        return xyUserInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, then the six fields here, in the exact order the Parcel
        // constructor reads them. Reordering either side corrupts every field that follows.
        super.writeToParcel(dest, flags);
        dest.writeInt(itopChannelId);
        dest.writeInt(itopGameId);
        dest.writeString(itopSigKey);
        dest.writeString(itopOpenId);
        dest.writeString(itopToken);
        dest.writeString(voiceType);
    }

    /**
     * Required for Parcelable. It rebuilds the session through the Parcel constructor.
     */
    public static final Parcelable.Creator<GCloudSession> CREATOR = new Parcelable.Creator<GCloudSession>() {

        @Override
        public GCloudSession createFromParcel(Parcel source) {
            return new GCloudSession(source);
        }

        @Override
        public GCloudSession[] newArray(int size) {
            return new GCloudSession[size];
        }
    };

    public GCloudSession(Parcel in) {
        // Reads in the same order as writeToParcel: channel id, game id, sig key, open id, token,
        // voice type.
        super(in);
        itopChannelId = in.readInt();
        itopGameId = in.readInt();
        itopSigKey = in.readString();
        itopOpenId = in.readString();
        itopToken = in.readString();
        voiceType = in.readString();
    }
}
