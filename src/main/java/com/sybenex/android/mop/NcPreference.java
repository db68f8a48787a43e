/*
 * Wraps the private SharedPreferences file "ncmop" in static getters and setters, opening it
 * through NcPlatformSdk's application context on every call. Plain values are stored as strings,
 * except the consent mode, which is an int. The saved-user list is kept as one JSON array string
 * and the version history as one JSON object string keyed by decimal numbers; each is rebuilt on
 * read and rewritten whole on change. Writes use apply, so later reads in this process see them at
 * once while the disk write happens in the background.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK 가 기기에 남기는 값(SharedPreferences "ncmop"): 세션, 저장된 사용자 목록, 기기 id, SDK 버전 이력,
 * 정책 동의, 마케팅 정보
 */
public class NcPreference {
    private static final String NAME = "ncmop";
    private static final String KEY_SESSION = "session";
    private static final String KEY_SESSION_SECRET = "session_secret";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_GUEST_TOKEN = "guest_token";
    private static final String KEY_TEMP_TRANSFER_LOGIN_TYPE = "temp_transfer_account_login_type";
    private static final String KEY_USER_LIST = "user_list";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_MAP_DEVICE_ID = "map_device_id";
    private static final String KEY_DEVICE_AUTH_DID = "device_auth_did";
    private static final String KEY_SCV_DEVICE_ID = "scv_device_id";
    private static final String KEY_ANDROID_EMULATOR_NAME = "android_emulator_name";
    private static final String KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE = "multinational_login_country_code";
    private static final String KEY_CURRENT_SDK_VERSION = "current_sdk_version";
    private static final String KEY_SDK_VERSION_HISTORY = "sdk_version_history";
    private static final String KEY_GDPR_CONSENT_MODE = "gdpr_consent_mode";
    private static final String KEY_MARKETING_INFO = "marketing_info";

    /**
     * Needs the application context set first, by NcPlatformSdk.initialize or
     * setApplicationContext; with none, this call throws NullPointerException.
     */
    private static SharedPreferences prefs() {
        return NcPlatformSdk.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Absent keys read as null.
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        // Putting a null value removes the key, as SharedPreferences defines for putString.
        prefs().edit().putString(key, value).apply();
    }

    public static String getSession() { return get(KEY_SESSION); }
    public static void putSession(String session) { put(KEY_SESSION, session); }
    public static void putSessionSecret(String secret) { put(KEY_SESSION_SECRET, secret); }
    public static String getUserId() { return get(KEY_USER_ID); }
    public static void putUserId(String userId) { put(KEY_USER_ID, userId); }
    public static String getGameAccountId() { return get("game_account_id"); }
    public static void putGameAccountId(String gameAccountId) { put("game_account_id", gameAccountId); }
    public static String getLoginType() { return get(KEY_LOGIN_TYPE); }
    public static void putLoginType(String loginType) { put(KEY_LOGIN_TYPE, loginType); }
    public static void removeGuestToken() { prefs().edit().remove(KEY_GUEST_TOKEN).apply(); }
    public static String getTempTransferAccountLoginType() { return get(KEY_TEMP_TRANSFER_LOGIN_TYPE); }
    public static String getDeviceId() { return get(KEY_DEVICE_ID); }
    public static void putDeviceId(String id) { put(KEY_DEVICE_ID, id); }
    public static String getMapDeviceId() { return get(KEY_MAP_DEVICE_ID); }
    public static void putMapDeviceId(String id) { put(KEY_MAP_DEVICE_ID, id); }
    public static String getDeviceAuthDid() { return get(KEY_DEVICE_AUTH_DID); }
    public static void putDeviceAuthDid(String id) { put(KEY_DEVICE_AUTH_DID, id); }
    public static String getScvDeviceId() { return get(KEY_SCV_DEVICE_ID); }
    public static void putScvDeviceId(String id) { put(KEY_SCV_DEVICE_ID, id); }
    public static String getAndroidEmulatorName() { return get(KEY_ANDROID_EMULATOR_NAME); }
    public static String getMultinationalLoginCountryCode() { return get(KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE); }
    public static void putMultinationalLoginCountryCode(String code) { put(KEY_MULTINATIONAL_LOGIN_COUNTRY_CODE, code); }
    public static String getCurrentSdkVersion() { return get(KEY_CURRENT_SDK_VERSION); }
    public static void putCurrentSdkVersion(String version) { put(KEY_CURRENT_SDK_VERSION, version); }
    /**
     * Before any consent is stored, this reads -1, the UNKNOWN status.
     */
    public static int getGdprConsentMode() { return prefs().getInt(KEY_GDPR_CONSENT_MODE, NcPolicyConsentValue.UNKNOWN.getStatus()); }
    public static void putGdprConsentMode(int mode) { prefs().edit().putInt(KEY_GDPR_CONSENT_MODE, mode).apply(); }

    /**
     * 저장된 사용자 목록. 각 항목은 user_id, game_account_id, login_name, user_name, login_type, session,
     * session_secret, login_custom_params 를 가진다.
     */
    public static List<JSONObject> getUserList() {
        List<JSONObject> users = new ArrayList<>();
        String stored = get(KEY_USER_LIST);
        // Absent or empty storage gives an empty, modifiable list rather than null.
        if (TextUtils.isEmpty(stored)) return users;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) users.add(array.getJSONObject(i));
        } catch (JSONException e) {
            // On malformed data the entries parsed so far are returned: for "[{...},5]" the first
            // object is kept, and the non-object stops the loop.
            return users;
        }
        return users;
    }

    /**
     * 같은 user_id 의 항목을 바꾸거나 맨 앞에 넣는다.
     */
    public static void putUser(JSONObject user) {
        List<JSONObject> users = getUserList();
        // The given user goes first, and the others follow in their old order minus any with the
        // same user_id: [A,B,C] with a new B becomes [B,A,C]. optString yields "" for a missing
        // user_id, so a user without one displaces every other entry that also lacks it.
        JSONArray array = new JSONArray().put(user);
        for (JSONObject one : users) {
            if (!TextUtils.equals(one.optString(KEY_USER_ID), user.optString(KEY_USER_ID))) array.put(one);
        }
        put(KEY_USER_LIST, array.toString());
    }

    public static void removeUser(String userId) {
        JSONArray array = new JSONArray();
        for (JSONObject one : getUserList()) {
            // optString never returns null, so removeUser(null) matches nothing; an unknown id
            // leaves the entries as they were, though the list is still rewritten.
            if (!TextUtils.equals(one.optString(KEY_USER_ID), userId)) array.put(one);
        }
        put(KEY_USER_LIST, array.toString());
    }

    public static LongSparseArray<String> getSdkVersionHistory() {
        LongSparseArray<String> history = new LongSparseArray<>();
        String stored = get(KEY_SDK_VERSION_HISTORY);
        if (TextUtils.isEmpty(stored)) return history;
        try {
            JSONObject json = new JSONObject(stored);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                // Keys must parse as longs; a non-numeric key throws NumberFormatException, and
                // the entries read before it are returned. LongSparseArray keeps its keys
                // ascending whatever order they were stored in.
                history.put(Long.parseLong(key), json.getString(key));
            }
        } catch (JSONException | NumberFormatException e) {
            return history;
        }
        return history;
    }

    public static void putSdkVersionHistory(LongSparseArray<String> history) {
        JSONObject json = new JSONObject();
        try {
            // Keys are written as decimal strings so getSdkVersionHistory can parse them back; if
            // a put throws JSONException, nothing is saved and the earlier history stays.
            for (int i = 0; i < history.size(); i++) json.put(String.valueOf(history.keyAt(i)), history.valueAt(i));
        } catch (JSONException e) {
            return;
        }
        put(KEY_SDK_VERSION_HISTORY, json.toString());
    }

    /**
     * 저장된 마케팅 정보 JSON. 없으면 빈 문자열.
     */
    public static String getMarketingInfo() {
        String stored = get(KEY_MARKETING_INFO);
        // Returns the raw JSON string written by putMarketingInfo, or "" when nothing is stored or
        // after removeMarketingInfo.
        return stored == null ? "" : stored;
    }

    public static void putMarketingInfo(Map<String, String> marketingInfo) {
        put(KEY_MARKETING_INFO, new JSONObject(marketingInfo).toString());
    }

    public static void removeMarketingInfo() {
        prefs().edit().remove(KEY_MARKETING_INFO).apply();
    }
}
