/*
 * Keeps the server addresses, app identifiers and on/off switches the SDK reads at run time in one
 * process-wide instance returned by get. load sets all fourteen fields in one pass. For each key,
 * read picks the raw string from the settings map or, failing that, from the manifest meta-data,
 * and load converts it to a string, int or boolean. The getters only return what the last load
 * stored. Before any load, the strings are null except the empty icon type, pgId is 0 and every
 * flag is false.
 */
package com.sybenex.android.mop;

import android.content.Context;

import java.util.Map;

/**
 * 서버 주소와 스위치. 호스트가 {@link NcPlatformSdk#initialize} 에 넘긴 설정에서, 없으면 매니페스트의
 * 같은 이름의 meta-data 에서 읽는다.
 */
public class NcEnvironment {
    public static final String API_URL = "api_url";
    public static final String LOGIN_WEB_URL = "login_web_url";
    public static final String LOGIN_API_URL = "login_api_url";
    public static final String THIRDPARTY_AUTH_WEB_URL = "thirdparty_auth_web_url";
    public static final String DEVICE_MANAGEMENT_URL = "device_management_url";
    public static final String PHONE_NUMBER_MANAGEMENT_URL = "phone_number_management_url";
    public static final String PLAYNC_APP_ID = "plaync_app_id";
    public static final String PLAYSTATION_NETWORK_ENVIRONMENT = "playstation_network_environment";
    public static final String NP_EMAIL_ICON_TYPE = "np_email_icon_type";
    public static final String PG_ID = "pg_id";
    public static final String IMMERSIVE_MODE = "immersive_mode";
    public static final String NOTCH_SCREEN = "notch_screen";
    public static final String BASED_ON_USER_ID = "based_on_user_id";
    public static final String ENABLE_LOG = "enable_log";

    /**
     * Created eagerly with the class, so get never returns null; calling load again overwrites
     * every field.
     */
    private static final NcEnvironment instance = new NcEnvironment();

    private String apiUrl;
    private String loginWebUrl;
    private String loginApiUrl;
    private String thirdpartyAuthWebUrl;
    private String deviceManagementUrl;
    private String phoneNumberManagementUrl;
    private String playncAppId;
    private String playstationNetworkEnvironment;
    private String npEmailIconType = "";
    private int pgId;
    private boolean immersiveModeEnabled;
    private boolean notchScreen;
    private boolean basedOnUserId;
    private boolean currentEnableLog;

    public static NcEnvironment get() {
        return instance;
    }

    void load(Context context, Map<String, String> settings) {
        apiUrl = read(context, settings, API_URL);
        loginWebUrl = read(context, settings, LOGIN_WEB_URL);
        loginApiUrl = read(context, settings, LOGIN_API_URL);
        thirdpartyAuthWebUrl = read(context, settings, THIRDPARTY_AUTH_WEB_URL);
        deviceManagementUrl = read(context, settings, DEVICE_MANAGEMENT_URL);
        phoneNumberManagementUrl = read(context, settings, PHONE_NUMBER_MANAGEMENT_URL);
        playncAppId = read(context, settings, PLAYNC_APP_ID);
        playstationNetworkEnvironment = read(context, settings, PLAYSTATION_NETWORK_ENVIRONMENT);
        String iconType = read(context, settings, NP_EMAIL_ICON_TYPE);
        // A missing icon type is stored as the empty string, matching the field's initial value,
        // so getNpEmailIconType never returns null.
        npEmailIconType = iconType == null ? "" : iconType;
        String pg = read(context, settings, PG_ID);
        // An absent pg_id gives 0. A present value must be a decimal integer such as "12" (giving
        // 12); otherwise Integer.parseInt throws NumberFormatException out of load, and the fields
        // after this one keep their old values.
        pgId = pg == null ? 0 : Integer.parseInt(pg);
        // Boolean.parseBoolean is true only for "true" in any letter case; null, "1" or "yes" all
        // give false, so an absent switch is off.
        immersiveModeEnabled = Boolean.parseBoolean(read(context, settings, IMMERSIVE_MODE));
        notchScreen = Boolean.parseBoolean(read(context, settings, NOTCH_SCREEN));
        basedOnUserId = Boolean.parseBoolean(read(context, settings, BASED_ON_USER_ID));
        currentEnableLog = Boolean.parseBoolean(read(context, settings, ENABLE_LOG));
    }

    private static String read(Context context, Map<String, String> settings, String key) {
        // This uses containsKey rather than a null check, so a key present with a null value
        // returns null and does not fall back to the manifest; a null settings map sends every key
        // to the manifest.
        if (settings != null && settings.containsKey(key)) return settings.get(key);
        return Utils.getMetaDataFromManifest(context, key);
    }

    public String getApiUrl() { return apiUrl; }
    public String getLoginWebUrl() { return loginWebUrl; }
    public String getLoginApiUrl() { return loginApiUrl; }
    public String getThirdpartyAuthWebUrl() { return thirdpartyAuthWebUrl; }
    public String getDeviceManagementUrl() { return deviceManagementUrl; }
    public String getPhoneNumberManagementUrl() { return phoneNumberManagementUrl; }
    public String getPlayncAppId() { return playncAppId; }
    public String getPlaystationNetworkEnvironment() { return playstationNetworkEnvironment; }
    public String getNpEmailIconType() { return npEmailIconType; }
    public int getPgId() { return pgId; }
    public boolean isImmersiveModeEnabled() { return immersiveModeEnabled; }
    public boolean isNotchScreen() { return notchScreen; }
    public boolean isBasedOnUserId() { return basedOnUserId; }
    public boolean getCurrentEnableLog() { return currentEnableLog; }
}
