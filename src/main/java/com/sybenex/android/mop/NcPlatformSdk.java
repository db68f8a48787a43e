package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Nc 모바일 플랫폼 SDK 의 시작점. 게임이 가장 먼저 {@link #initialize} 를 호출해 앱 정보, 서버 설정, 언어를
 * 넘긴다. 다른 API 는 초기화 전에는 NOT_INITIALIZED 를 돌려준다.
 */
public class NcPlatformSdk {
    private static final String TAG = "NcPlatformSdk";
    private static final String SDK_VERSION = "1.0.0";

    private static Context applicationContext;
    private static boolean initialized;
    private static String appId = "";
    private static String appSignature = "";
    private static String appVersion = "";
    private static String languageCode = Locale.getDefault().getLanguage();

    /**
     * SDK 를 초기화한다.
     *
     * @param context      앱의 context
     * @param appId        NC 앱 아이디
     * @param appSignature API 요청의 JWT 에 서명할 RSA 개인키 (PKCS#8, Base64)
     * @param appVersion   게임의 버전
     * @param languageCode 화면과 API 에 쓸 언어 코드 (예: "ko", "en")
     * @param environment  서버 주소와 스위치 ({@link NcEnvironment} 의 키). 없는 키는 매니페스트 meta-data 에서 읽는다
     * @param callback     결과를 전달할 callback
     */
    public static void initialize(Context context, String appId, String appSignature, String appVersion,
                                  String languageCode, Map<String, String> environment, NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "initialize", NcDomain.Undefined);
        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("appId", appId));
        validate.addValidator(new NotEmptyValidator("appSignature", appSignature));
        if (!validate.isValid()) {
            return;
        }

        applicationContext = context.getApplicationContext();
        NcPlatformSdk.appId = appId;
        NcPlatformSdk.appSignature = appSignature;
        NcPlatformSdk.appVersion = appVersion == null ? "" : appVersion;
        NcEnvironment.get().load(applicationContext, environment);
        setLanguageCodeInternal(applicationContext, languageCode == null ? Locale.getDefault().getLanguage() : languageCode);

        PlatformSdkManager.get().migrateCountryCodeType();
        PlatformSdkManager.get().checkAndUpdateSdkVersionHistory();
        initialized = true;
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppIdInternal() {
        return appId;
    }

    public static String getAppSignatureInternal() {
        return appSignature;
    }

    public static String getAppVersionInternal() {
        return appVersion;
    }

    public static String getSdkVersionInternal() {
        return SDK_VERSION;
    }

    public static String getCountryCodeInternal() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCodeInternal() {
        return languageCode;
    }

    public static void setLanguageCodeInternal(String languageCode) {
        setLanguageCodeInternal(applicationContext, languageCode);
    }

    /**
     * 언어를 바꾸고, ResourceUtils 가 그 언어의 리소스를 쓰게 한다.
     */
    public static void setLanguageCodeInternal(Context context, String languageCode) {
        NcPlatformSdk.languageCode = languageCode;
        if (context != null) {
            ResourceUtils.setResource(context);
        }
    }

    public static void openWebView(Activity activity, String url, boolean useSso, boolean customTabs, NcCallback callback) {
        openWebView(activity, url, useSso, customTabs, callback, null);
    }

    /**
     * 웹 페이지를 연다. customTabs 이면 외부 브라우저로, 아니면 SDK 의 웹뷰 화면으로 연다.
     */
    public static void openWebView(Activity activity, String url, boolean useSso, boolean customTabs, NcCallback callback,
                                   MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "openWebView", NcDomain.Undefined);
        callback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("url", url));
        if (!validate.isValid()) {
            return;
        }
        PlatformSdkManager.get().openWebView(activity, url, useSso, customTabs, callback, metaData);
    }

    /**
     * 런타임 권한 하나를 확인하고, 없으면 사용자에게 요청한다.
     */
    public static void checkRuntimePermission(Activity activity, String permission, NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "checkRuntimePermission", NcDomain.NcPlatformSdk_CheckRuntimePermissions);
        callback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("permission", permission));
        if (!validate.isValid()) {
            return;
        }
        PlatformSdkManager.get().checkPermissions(activity, new String[]{permission}, callback, metaData);
    }
}
