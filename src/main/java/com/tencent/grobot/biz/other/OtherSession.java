/*
 * Builds a module session from the game's JSON text through parse and carries it between
 * components as a Parcelable. parse fills the Session fields through Session's one-argument
 * methods, and fills this class's type and requestUrl directly. cacheUrl and cacheMd5 start empty
 * and change only through their setters. writeToParcel and the Parcel constructor handle this
 * class's four fields after the Session fields, in one fixed order.
 */
package com.tencent.grobot.biz.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionsException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic NB module opened by the game through OtherBusiness.open. Its JSON text holds
 * moduleId and moduleName (both needed), and may hold url, md5, params, type (0: url is the pack
 * itself; other: requestUrl answers with the pack), requestUrl, openNB, isLandscape and
 * newActivity (1 or 0). cacheUrl/cacheMd5 are the pack already on the device.
 */
public class OtherSession extends Session {
    private int type;
    private String requestUrl = "";
    private String cacheUrl = "";
    private String cacheMd5 = "";

    public OtherSession() {
    }

    public static OtherSession parse(String text) throws SessionsException {
        OtherSession session = new OtherSession();
        try {
            // Text that is not a JSON object throws JSONException here, which is rethrown as a
            // SessionsException that includes the text.
            JSONObject json = new JSONObject(text);
            session.moduleId(json.optString("moduleId", ""));
            session.moduleName(json.optString("moduleName", ""));
            session.url(json.optString("url", ""));
            session.md5(json.optString("md5", ""));
            session.params(json.optString("params", ""));
            session.type = json.optInt("type", 0);
            session.requestUrl = json.optString("requestUrl", "");
            // An absent openNB reads as 0, so debugNB is false unless the text holds exactly 1.
            session.debugNB(json.optInt("openNB") == 1);
            // isLandscape and newActivity are applied only when their keys are present, so an
            // absent key leaves Session's own value untouched instead of forcing false.
            if (json.has("isLandscape")) {
                session.isLandscape(json.optInt("isLandscape") == 1);
            }
            if (json.has("newActivity")) {
                session.isNewActivity(json.optInt("newActivity") == 1);
            }
        } catch (JSONException e) {
            throw new SessionsException("not a module session: " + text, e);
        }
        // This runs after the JSON is read because optString turns a missing key into "": text
        // such as {"moduleName":"x"} parses, but it is rejected here.
        if (TextUtils.isEmpty(session.moduleId()) || TextUtils.isEmpty(session.moduleName())) {
            throw new SessionsException("moduleId/moduleName is empty");
        }
        return session;
    }

    public int type() {
        return type;
    }

    public String requestUrl() {
        return requestUrl;
    }

    public String cacheUrl() {
        return cacheUrl;
    }

    public void cacheUrl(String url) {
        this.cacheUrl = url;
    }

    public String cacheMd5() {
        return cacheMd5;
    }

    public void cacheMd5(String md5) {
        this.cacheMd5 = md5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(requestUrl);
        dest.writeString(cacheUrl);
        dest.writeString(cacheMd5);
    }

    protected OtherSession(Parcel in) {
        super(in);
        // Reads back in writeToParcel's order; swapping two of the readString calls would silently
        // swap those strings.
        type = in.readInt();
        requestUrl = in.readString();
        cacheUrl = in.readString();
        cacheMd5 = in.readString();
    }

    public static final Parcelable.Creator<OtherSession> CREATOR = new Parcelable.Creator<OtherSession>() {
        @Override
        public OtherSession createFromParcel(Parcel in) {
            return new OtherSession(in);
        }

        @Override
        public OtherSession[] newArray(int size) {
            return new OtherSession[size];
        }
    };
}
