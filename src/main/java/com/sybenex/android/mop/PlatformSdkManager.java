/*
 * Gathers platform-level SDK operations behind a lazily created singleton: session-authenticated
 * API calls, web pages in an in-app dialog or an external browser, SSO login URLs, runtime
 * permission checks, theme access and a stored SDK version history. Session-bound calls read the
 * stored session first. On an HTTP error, they pass the response through checkSessionError before
 * reporting to the caller's NcCallback. SSO flows fetch an authn token through AuthManager, then
 * getSsoUrl makes the target page, with theme and locale params, the return URL of the login
 * endpoint. Results from a fragment or activity return through callbacks registered with
 * InternalCallbackHelper before that UI starts.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.RequestPermissionFragment;
import com.sybenex.android.mop.utils.EncUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.UriBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import androidx.core.content.PermissionChecker;

public class PlatformSdkManager extends BaseManager {

    /**
     * Sentinel outside the 0–3 method codes, so a name that matched no case can be detected after
     * the switch.
     */
    private static final int INVALID_HTTP_METHOD = -9999;
    private static final String KEY_ADID = "adid";
    private static final String KEY_ADID_PERMISSION = "has_adid_permission";
    private static final String VALUE_SDK_NCMOP = "ncmop";
    private static final String VALUE_OS_ANDROID = "android";

    private static PlatformSdkManager mInstance = null;

    private static final String TAG = PlatformSdkManager.class.getSimpleName();
    /**
     * Upper bound on entries kept by checkAndUpdateSdkVersionHistory; entries beyond it are
     * trimmed, oldest first.
     */
    private static final int MAX_OF_VERSION_HISTORY = 5;

    /**
     * Filled only from the advertising-id callback in getCachedAdid; stays null until that
     * callback has run.
     */
    private String mCachedAdid;
    /**
     * Boxed so that null can mean not yet known, as distinct from false.
     */
    private Boolean mCachedAdidPermission;

    /**
     * Lazily creates the single instance; the class lock is taken only while mInstance is still
     * null.
     */
    public static PlatformSdkManager get() {
        if (mInstance == null) {
            synchronized (PlatformSdkManager.class) {
                if (mInstance == null) {
                    mInstance = new PlatformSdkManager();
                }
            }
        }

        return mInstance;
    }

    private PlatformSdkManager() {
    }

    /**
     * Sends a request for resource with the stored session as the access token. An empty session
     * goes to logoutInternalWithCallback, and no request is made. On success the response data is
     * passed to callback. On failure the response first goes through checkSessionError and only
     * then becomes an error result for meta's API domain.
     */
    void callApi(final String method, final String resource, JSONObject params, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();

        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        int httpMethod = INVALID_HTTP_METHOD;
        JSONObject queryParams = null;
        // HTTP method codes: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
        switch (method.toLowerCase()) {
            // GET leaves queryParams null, so params is not passed to the request for this method.
            case "get":
                httpMethod = 0;
                break;
            case "post":
                httpMethod = 1;
                queryParams = params;
                break;
            case "put":
                httpMethod = 2;
                queryParams = params;

                break;
            case "delete":
                httpMethod = 3;
                queryParams = params;
                break;
            default:
                queryParams = params;
                break;
        }

        // An unrecognised method name leaves httpMethod at INVALID_HTTP_METHOD, and the callback
        // is told INVALID_PARAMETER; no request is sent.
        if (httpMethod == INVALID_HTTP_METHOD) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        NcHttpRequest request = new NcHttpRequest(httpMethod, resource, queryParams, token, 33,
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        NcJSONObject data = httpResponse.getData();
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(data));
                        }
                    }

                    @Override
                    public void onError(HttpResponse httpResponse) {
                        // The caller's callback runs only once checkSessionError has completed
                        // with the response.
                        checkSessionError(httpResponse, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse httpResponse) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), httpResponse));
                                }
                            }
                        }, meta);
                    }
                });

        request.execute(meta);
    }

    void setTheme(int theme, JSONObject jsonObject) {
        NcStyle.get().setColor(theme, jsonObject);
    }

    void getTheme(final NcCallback callback, MetaData meta) {
        NcStyle.get().toJsonString(callback, meta);
    }

    /**
     * Replaces a stored multinational country code that matches no MultinationalCountryCodeType
     * with the GLOBAL code; an empty or missing code is left as it is.
     */
    void migrateCountryCodeType() {
        String countryCode = NcPreference.getMultinationalLoginCountryCode();
        if (!TextUtils.isEmpty(countryCode) && !validCountryCode(countryCode)) {
            NcPreference.putMultinationalLoginCountryCode(MultinationalCountryCodeType.GLOBAL.getCountryCode());
        }
    }

    /**
     * Scans every enum constant and returns TRUE on the first exact, case-sensitive match.
     */
    private Boolean validCountryCode(String countryCode) {
        for (MultinationalCountryCodeType type : MultinationalCountryCodeType.values()) {
            if (type.getCountryCode().equals(countryCode)) {
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    void openWebView(Activity activity, String url, boolean useSso, boolean chromeCustomTabs, NcCallback callback, MetaData meta) {
        String oldSafeUrl = (url == null) ? "" : url;
        String safeUrl = TextUtils.isEmpty(Uri.parse(oldSafeUrl).getScheme()) ? "http://" + oldSafeUrl : oldSafeUrl;

        if (chromeCustomTabs) {
            openExternalBrowser(activity, safeUrl, useSso, callback, meta);
        } else {
            openInAppBrowserUsingDialogFragment(activity, safeUrl, useSso, callback, meta);
        }
    }

    /**
     * Delivers an SSO login URL leading to redirectUrl as the "url" field of a success result. An
     * empty stored session fails at once with INVALID_SESSION and makes no network call. Otherwise
     * an authn token is fetched for the PLAYNC app id and handed to getSsoUrl.
     */
    void generateSsoUrl(final String redirectUrl, final NcCallback callback, final MetaData meta) {
        String session = NcPreference.getSession();

        if (TextUtils.isEmpty(session)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
            return;
        }

        AuthManager.get().authnToken(NcEnvironment.get().getPlayncAppId(), new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                String authnToken = httpResponse.getData().optString("authn_token");

                NcJSONObject data = new NcJSONObject();
                data.put("url", getSsoUrl(authnToken, redirectUrl));
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse httpResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), httpResponse));
                        }
                    }
                }, meta);
            }
        }, meta);
    }

    /**
     * With useSso, an authn token is fetched first, and the browser opens the SSO login URL that
     * returns to urlPath; a token failure is reported directly, without checkSessionError. Without
     * SSO, the browser opens urlPath with the theme and locale params appended.
     */
    private void openExternalBrowser(final Activity activity, final String urlPath, boolean useSso, final NcCallback callback, final MetaData meta) {
        final String path = urlPath;

        if (useSso) {
            AuthManager.get().authnToken(NcEnvironment.get().getPlayncAppId(), new BaseHttpRequest.Listener() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    String authnToken = httpResponse.getData().optString("authn_token");
                    String ssoUrl = getSsoUrl(authnToken, path);
                    startExternalBrowser(activity, ssoUrl, callback, meta);
                }

                @Override
                public void onError(HttpResponse httpResponse) {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), httpResponse));
                    }
                }
            }, meta);
        } else {
            String requestUrl = UriBuilder.create()
                    .path(path)
                    .param(getWebExtraParams())
                    .toString();

            startExternalBrowser(activity, requestUrl, callback, meta);
        }
    }

    /**
     * The OPEN_WEB_VIEW callback is registered before the fragment is shown, so the dialog's
     * result has a receiver. The dialog signals success with args[0] true; on false, args[1] is
     * read as the HttpResponse that becomes the error result.
     */
    private void openInAppBrowserUsingDialogFragment(final Activity activity, final String url,
                                                     final boolean useSso, final NcCallback callback,
                                                     final MetaData meta) {
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW, new InternalCallback() {
            @Override
            public Object callback(Object... args) {
                LogUtils.d(TAG, "openInAppBrowserUsingDialogFragment callback");
                NcResult result = NcResultBuilder.buildSuccess();
                boolean resultValue = (boolean) args[0];
                if (!resultValue) {
                    HttpResponse httpResponse = (HttpResponse) args[1];
                    result = NcResultBuilder.buildError(meta.getApiDomain(), httpResponse);
                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
                return null;
            }
        });


        NcWebViewDialogFragment fragment = NcWebViewDialogFragment.newInstance(
                50,
                0,
                url,
                useSso,
                meta);
        fragment.show(activity.getFragmentManager(), NcWebViewFragment.class.getSimpleName());
    }

    /**
     * Success is reported as soon as startActivity returns, not when the page loads. Any exception
     * from parsing or starting the intent, such as no app handling ACTION_VIEW, is reported as
     * BROWSER_NOT_FOUND.
     */
    void startExternalBrowser(Activity activity, String url, NcCallback callback, MetaData meta) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildSuccess());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "start activity : %s", e.getMessage());
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.BROWSER_NOT_FOUND));
            }
        }
    }

    /**
     * Adds the running SDK version to the stored history only when it differs from the stored
     * current version, keyed by the current time.
     */
    void checkAndUpdateSdkVersionHistory() {
        String currentSdkVersion = NcPreference.getCurrentSdkVersion();
        if (TextUtils.equals(NcPlatformSdk.getSdkVersionInternal(), currentSdkVersion)) {
            return;
        }

        NcPreference.putCurrentSdkVersion(NcPlatformSdk.getSdkVersionInternal());

        LongSparseArray<String> history = NcPreference.getSdkVersionHistory();
        history.put(System.currentTimeMillis(), NcPlatformSdk.getSdkVersionInternal());

        // LongSparseArray keeps keys in ascending order, so index 0 holds the earliest timestamp.
        // With 6 entries, diff is 1, and one removeAt(0) drops the oldest, leaving 5.
        int diff = history.size() - MAX_OF_VERSION_HISTORY;
        if (diff > 0) {
            for (int i = 0; i < diff; ++i) {
                history.removeAt(0);
            }
        }

        NcPreference.putSdkVersionHistory(history);
    }

    /**
     * Returns the cached advertising id and starts a lookup when none is cached. The field is set
     * only inside the callback, so this returns null unless getAdvertisingIdInternal has already
     * called back; later calls return the cached value.
     */
    public String getCachedAdid() {
        if (mCachedAdid == null) {
            NcUtil.getAdvertisingIdInternal(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    mCachedAdid = result.getData().optString(KEY_ADID);
                }
            });
        }

        return mCachedAdid;
    }

    /**
     * Works like getCachedAdid: the permission flag is cached from the callback, and null means
     * the check has not completed yet.
     */
    public Boolean getCachedAdidPermission() {
        if (mCachedAdidPermission == null) {
            Utils.hasAdidPermission(NcPlatformSdk.getApplicationContext(), new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    mCachedAdidPermission = result.getData().optBoolean(KEY_ADID_PERMISSION);
                }
            });
        }

        return mCachedAdidPermission;
    }

    /**
     * Params appended to opened web pages: the current theme type name in lower case and the SDK
     * language code, each as a one-element array.
     */
    public Map<String, String[]> getWebExtraParams() {
        String languageCode = NcPlatformSdk.getLanguageCodeInternal();

        Map<String, String[]> params = new HashMap<>();
        params.put("theme", new String[]{NcStyle.get().getThemeType().getTypeName().toLowerCase()});
        params.put("locale", new String[]{languageCode});

        return params;
    }

    /**
     * Builds query params for customer-service pages: fixed sdk, version, os, appId and appVersion
     * entries, plus an encrypted adid entry when an advertising id is already cached.
     */
    public Map<String, String[]> getWebExtraParamsForCustomerService() {
        Map<String, String[]> params = new HashMap<>();
        String cachedAdid = PlatformSdkManager.get().getCachedAdid();

        String languageCode = NcPlatformSdk.getLanguageCodeInternal();
        if (languageCode != null) {
            languageCode = NcPlatformSdk.getLanguageCodeInternal();
        }

        String isoDateString = Utils.getFullDateTimeForDateFormat(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");

        String created = null;
        try {
            // The timestamp is URL-encoded before it goes into the key=value plaintext below.
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice.
            created = URLEncoder.encode(isoDateString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException", e);
        }

        // Without a cached id no adid param is sent; since getCachedAdid may still be waiting on
        // its callback, an early call can leave it out.
        if (!TextUtils.isEmpty(cachedAdid)) {
            String data = "created=" + created + "&adidResult=true&adid=" + cachedAdid;
            String encryptedAdid = null;
            try {
                // The query-style plaintext is encrypted with the embedded public key, and the
                // ciphertext is URL-encoded before being stored. Any failure is logged and only
                // the adid entry is left out; the other params are still returned.
                encryptedAdid = EncUtils.encrypt(data, EncUtils.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDl10D5x2KYanX5UtWHIzc+GrYqv1HggMTnzQykH3d3bVOZQrzS6nKgPl2F5z0yinrQo11UziucwqTob/bvz+GX7e0PoLDXLKxsosNNR1zXf0b+FSfzEX0fvhHlDeAJHU1nINjNaxbygsHHwkhqx6562E3l/7JSVkir3zf+vDmr9wIDAQAB"));
                params.put(KEY_ADID, new String[]{URLEncoder.encode(encryptedAdid, "UTF-8")});
            } catch (Exception exception) {
                LogUtils.e(TAG, "Encrypt Exception", exception);
            }
        }

        params.put("sdk", new String[]{VALUE_SDK_NCMOP});
        params.put("version", new String[]{NcPlatformSdk.getSdkVersionInternal()});
        params.put("os", new String[]{VALUE_OS_ANDROID});
        params.put("appId", new String[]{NcPlatformSdk.getAppIdInternal()});
        params.put("appVersion", new String[]{NcPlatformSdk.getAppVersionInternal()});

        return params;
    }

    /**
     * Makes path plus the theme and locale params the return URL. The authn token and that return
     * URL are URL-encoded, then added as params next to the app id.
     */
    String getSsoUrl(String authnToken, String path) {
        String safeAuthToken = null;
        String safeReturnUrl = null;
        try {
            String returnUrl = UriBuilder.create()
                    .path(path)
                    .param(getWebExtraParams())
                    .toString();

            safeAuthToken = URLEncoder.encode(authnToken, "UTF-8");
            safeReturnUrl = URLEncoder.encode(returnUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
        }

        // The endpoint is the configured login API base with "/login/sso" appended.
        String ssoUrl = String.format("%s%s", NcEnvironment.get().getLoginApiUrl(), "/login/sso");
        String requestUrl = UriBuilder.create()
                .path(ssoUrl)
                .param("app_id", NcPlatformSdk.getAppIdInternal())
                .param("authn_token", safeAuthToken)
                .param("return_url", safeReturnUrl)
                .toString();

        // the full request URL carries the authn token, so only the endpoint is logged
        LogUtils.d(TAG, "sso requestUrl: " + ssoUrl);

        return requestUrl;
    }

    /**
     * Reports success when all given permissions are granted and otherwise starts the request
     * flow. Apps targeting below API 23 (M) get the lower-API success result without any check,
     * and a NoSuchMethodError during the check is treated the same way. If starting the request
     * throws IllegalArgumentException, the result is INVALID_PERMISSION; any other exception gives
     * UNKNOWN.
     */
    void checkPermissions(final Activity activity, final String permission[], final NcCallback callback, MetaData meta) {
        if (Build.VERSION_CODES.M > NcDeviceUtils.getTargetSdkVersion(activity)) {
            if (callback != null) {
                callback.onCompleted(RequestPermissionFragment.buildSuccessLowerApi23());
            }

            return;
        }

        try {
            boolean isAllGranted = true;
            for (String onePermission : permission) {
                // stops checking without changing the result
                if (TextUtils.isEmpty(onePermission)) {
                    break;
                }

                // POST_NOTIFICATIONS is a runtime permission only from API 33. On older devices,
                // it is skipped and checking goes on with the next entry.
                if (Build.VERSION.SDK_INT < 33 && (onePermission.equals("android.permission.POST_NOTIFICATIONS") || onePermission.equals("NOTIFICATIONS"))) {
                    continue;
                }

                // "NOTIFICATIONS" is an accepted alias, mapped to the platform permission name
                // before the check.
                if (onePermission.equals("NOTIFICATIONS")) onePermission = "android.permission.POST_NOTIFICATIONS";

                int permissionGranted = PermissionChecker.checkSelfPermission(activity, onePermission);
                if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }

            if (isAllGranted) {
                if (callback != null) {
                    // The original array is passed back, including any notification entries
                    // skipped on older devices.
                    callback.onCompleted(RequestPermissionFragment.buildSuccessAllGrantedPermission(permission));
                }

                return;
            }
        } catch (NoSuchMethodError error) {
            if (callback != null) {
                callback.onCompleted(RequestPermissionFragment.buildSuccessLowerApi23());
            }

            return;
        }

        try {
            requestPermission(activity, permission, callback);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PERMISSION));
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.UNKNOWN));
            }
        }
    }

    /**
     * Registers the REQUEST_PERMISSIONS callback before starting the activity that hosts
     * RequestPermissionFragment, which receives the permissions under "extra_key_permissions". The
     * callback's args[0] is the NcResult handed to the caller.
     */
    private static void requestPermission(final Activity activity, final String permissions[], final NcCallback callback) {
        InternalCallback internalCallback = new InternalCallback() {
            @Override
            public Object callback(Object... args) {
                if (callback != null) {
                    // An exception thrown by the caller's callback is caught and logged here, so
                    // it does not propagate into the code that delivered the result.
                    try {
                        callback.onCompleted((NcResult) args[0]);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Exception : ", e);
                    }
                }
                return null;
            }
        };
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.REQUEST_PERMISSIONS, internalCallback);

        Bundle bundle = new Bundle();
        bundle.putStringArray("extra_key_permissions", permissions);

        Utils.startNcActivity(activity, RequestPermissionFragment.class, bundle);
    }
}
