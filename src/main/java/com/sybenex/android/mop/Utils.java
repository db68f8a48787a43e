/*
 * Static helpers for an Android SDK: URL and query encoding, date, size, currency and duration
 * formatting, device, locale and network lookups, hashing, string masking, cookie clearing, window
 * system-UI setup, and launching store pages or fragment-hosting activities. Many methods catch
 * their own exceptions, log them and return null or a default value instead of throwing. A few
 * share state held elsewhere: the device ID and SDK version history in NcPreference, SDK identity
 * from NcPlatformSdk for the user agent, and per-domain API locks in ApiStatus. checkApiStatusBusy
 * takes a domain's lock, and the callback built by wrapForReleaseApiStatusBusy releases it once
 * the result arrives.
 */
package com.sybenex.android.mop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ApiStatus;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String KEY_IP_ADDRESS = "IpAddress";
    /**
     * Log tag shared by every LogUtils and Log call in this class.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Percent-encodes a string as UTF-8 and returns null if the charset lookup fails. For example,
     * "a b+c" becomes "a%20b%2Bc". The literal '+' is already %2B before the replacement runs, so
     * only the '+' that stands for a space is rewritten.
     */
    public static String UrlEncode(String s) {
        String text = null;
        try {
            text = URLEncoder.encode(s, "utf-8");
            // URLEncoder does form encoding and writes spaces as '+', so they are swapped for %20
            // here.
            text = text.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UrlEncode UnsupportedEncodingException : ", e);
        }
        return text;
    }

    /**
     * Converts the map with mapToJson, so a null or empty map leaves the URL unchanged.
     */
    public static String addParameterToUrl(@NonNull String url, @Nullable Map<String, String> params) {
        return addParameterToUrl(url, mapToJson(params));
    }

    /**
     * Appends every key of the JSON object as key=value, with each value URL-encoded in UTF-8 and
     * values taken as strings through optString. For example, a URL with no query plus {a:"x y"}
     * gains "?a=x+y".
     */
    public static String addParameterToUrl(@NonNull String url, @Nullable JSONObject params) {
        if (params == null || params.length() == 0) {
            return url;
        }
        StringBuffer buffer = new StringBuffer(url);
        // With no query yet, a '?' starts one. Otherwise the existing query is continued with '&'.
        if (Uri.parse(url).getQuery() == null) {
            buffer.append("?");
        } else {
            // A URL whose text already ends in '&' or '?' gets no second separator.
            char la = buffer.toString().charAt(buffer.toString().length() - 1);
            if (la != '&' && la != '?')
                buffer.append("&");
        }

        String k;
        int size = params.length();
        Iterator<String> it = params.keys();
        int i = 0;
        while (it.hasNext()) {
            k = it.next();
            try {
                // Only the value is encoded here, and this encoder writes a space as '+', unlike
                // UrlEncode.
                buffer.append(k).append("=").append(URLEncoder.encode(params.optString(k), "UTF-8"));

                // The counter against the key count keeps a trailing '&' off the last pair.
                if (i < size-1)
                    buffer.append("&");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
            }
            ++i;
        }
        return buffer.toString();
    }

    /**
     * Returns true when ApiStatus.tryLock reports that the domain is already taken. In that case
     * the callback, if any, receives a TOO_BUSY error naming the holding domain. Returns false
     * when the caller may proceed. The method is synchronized on the class, so two calls cannot
     * interleave between the lock attempt and the error report.
     */
    static synchronized boolean checkApiStatusBusy(NcDomain domain, NcCallback callback) {
        Pair<NcDomain, Boolean> pair = ApiStatus.tryLock(domain);
        // tryLock's pair holds the domain that occupies the lock and whether this attempt got it.
        if (pair.second == Boolean.FALSE) {
            LogUtils.d(TAG, "checkApiStatusBusy Warning : Api is running.");
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(
                        domain.getCode(), NcError.Error.TOO_BUSY, pair.first.name().concat(" is too busy.")));
            }
            return true;
        }
        return false;
    }

    /**
     * Expires every cookie stored for the given domain. It rewrites each name with an empty value
     * and an expiry in the past, then asks CookieManager to drop expired cookies.
     */
    public static void clearCookiesForDomain(String domain) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(NcPlatformSdk.getApplicationContext());
        // Flushes the legacy sync manager first, so the cookie string read below reflects the
        // current store.
        cookieSyncManager.sync();
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = cookieManager.getCookie(domain);
        if (cookie == null) {
            return;
        }
        String[] cookies = cookie.split(";");
        for (String cookieAtom : cookies) {
            String[] cookieItems = cookieAtom.split("=");
            if (cookieItems.length > 0) {
                // For "a=1; b=2" the names "a" and "b" are rewritten. A segment without '=' is
                // still used whole as the name.
                cookieManager.setCookie(domain, cookieItems[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
            }
        }
        cookieManager.removeExpiredCookie();
    }

    /**
     * Formats an amount given in millionths of a currency unit as a localized currency string.
     * "3000000" with USD gives a whole 3 with scale 0, and "1500000" gives 1.50. The amount must
     * be an integer string, or Long.parseLong throws.
     */
    public static String convertCurrencySymbolWithAmount(String currencyCode, String amount) {
        BigDecimal bd = new BigDecimal(amount);
        BigDecimal million = new BigDecimal(String.valueOf(1000000));
        String currencyCodeText;

        // Whole units keep scale 0, so the formatter prints no fraction digits.
        if ((Long.parseLong(amount) % 1000000) == 0L) {
            bd = bd.divide(million, 0);
        } else {
            // The rounding mode argument 0 is BigDecimal.ROUND_UP, so for example 1234567 becomes
            // 1.24.
            bd = bd.divide(million, 2, 0);
        }
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        numberFormat.setCurrency(Currency.getInstance(currencyCode));
        // The minimum fraction digits follow the scale chosen above, so 1.50 keeps its trailing
        // zero.
        numberFormat.setMinimumFractionDigits(bd.scale());

        currencyCodeText = numberFormat.format(bd);

        return currencyCodeText;
    }

    /**
     * Parses an HTTP-style date with English day and month names and a zone name, and returns null
     * on any parse failure.
     */
    public static synchronized Date convertRFC1123ToDate(String dateString) {
        Date date = null;
        // Locale.US keeps English names parsable whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

        try {
            date = format.parse(dateString);
        } catch (Exception e) {
            LogUtils.e(TAG, "convertRFC1123ToDate Exception : ", e);
        }
        return date;
    }

    /**
     * Renders a byte count with integer division, so 1536 gives "1KB" and 3221225472 gives "3GB".
     * The KB branch needs strictly more than 1024, so 1024 itself and all smaller or negative
     * values get a "B" suffix, as in "1024B".
     */
    public static String convertSizeToReducedSizeString(long bytes) {
        String size = String.valueOf(bytes);

        if ( bytes > 1024 && bytes < 1048576) { // KB
            size = bytes/1024 + "KB";
        } else if (bytes >= 1048576 && bytes < 1073741824) { // MB
            size = bytes/1024/1024 + "MB";
        } else if (bytes >= 1073741824) { // GB
            size = bytes/1024/1024/1024 + "GB";
        } else {
            size += "B";
        }
        return size;
    }

    /**
     * Parses text with a caller-given pattern in the default locale and time zone, and returns
     * null if the pattern or the text fails.
     */
    public static synchronized Date convertStringToDate(String dateString, String inputFormat) {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat);
        try {
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            date = simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            LogUtils.e(TAG, "convertStringToDate Exception : ", e);
        }
        return date;
    }

    /**
     * Parses timestamps like yyyy-MM-dd'T'HH:mm:ss.SSS followed by a numeric zone offset, and
     * returns null on failure.
     */
    public static synchronized Date convertUtcToDate(String dateString) {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            // GMT is the formatter's zone, but the offset parsed from the text decides the
            // instant.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            LogUtils.e(TAG, "convertUtcToDate Exception : ", e);
        }
        return date;
    }

    /**
     * Formats milliseconds as HH:mm:ss. For example, 3723000 ms gives 1 h, 2 min and 3 s, so
     * "01:02:03". Hours are not wrapped at 24, so 100 hours or more print three or more digits.
     */
    public static String formatDuration(long time) {
        String durationText;
        // The minutes already counted in whole minutes are subtracted to leave only the seconds
        // remainder. The next line does the same with hours to get the minutes remainder.
        long sec = (TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        long min = (TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)));
        long hour = TimeUnit.MILLISECONDS.toHours(time);
        // Each part gets a zero prefix when below 10. The explicit "00" branch gives the same
        // result for zero.
        durationText = (hour == 0 ? "00"
                :( hour < 10 ? (String.valueOf("0"+hour)) : (String.valueOf(hour))))
                + ":"
                + (min == 0 ? "00"
                :(min < 10 ? (String.valueOf("0"+min)) : (String.valueOf(min))))
                + ":"
                + (sec == 0 ? "00"
                : (sec < 10 ? (String.valueOf("0"+sec)) : (String.valueOf(sec))));
        return durationText;
    }

    /**
     * Returns an upper-case country code, or null for a null context. The network country of the
     * SIM's operator is tried first, with the system locale's country as the fallback.
     */
    public static String getCountryCode(Context context) {
        if (context == null) {
            return null;
        }
        String networkCountryIso = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                int simState = mTelephonyMgr.getSimState();
                // The network country is read only when a SIM is present and its state is known.
                if (simState != TelephonyManager.SIM_STATE_ABSENT
                        && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                    networkCountryIso = mTelephonyMgr.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getCountryCode Exception : ", e);
        }
        try{
            if (TextUtils.isEmpty(networkCountryIso)) {
                // An empty or missing network value falls back to the system configuration's
                // locale.
                networkCountryIso = Resources.getSystem().getConfiguration().locale.getCountry();
            }
            // Exceptions from the fallback or the upper-casing are logged, and whatever value was
            // reached is returned.
            networkCountryIso = networkCountryIso.toUpperCase();
        }catch (Exception e) {
            LogUtils.e(TAG, "getCountryCode Exception : ", e);
        }
        return networkCountryIso;
    }

    /**
     * Builds "NCMop/<sdk> (<appId>/<appVersion>; mop_android; <language>; <country>)". Language
     * and country start from the default locale and are replaced by the SDK's own values when
     * those calls succeed.
     */
    public static String getCustomUserAgent() {
        String language = Locale.getDefault().getLanguage().toString();
        String country = Locale.getDefault().getCountry().toString();
        try {
            // If the country call throws after the language call succeeded, the SDK language is
            // kept together with the locale country.
            language = NcPlatformSdk.getLanguageCodeInternal();
            country = NcPlatformSdk.getCountryCodeInternal();
        } catch (Exception e) {
            LogUtils.e(TAG, "getCustomUserAgent Exception : ", e);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("NCMop/").append(NcPlatformSdk.getSdkVersionInternal());
        sb.append(" (");
        sb.append(NcPlatformSdk.getAppIdInternal())
                .append("/").append(NcPlatformSdk.getAppVersionInternal());
        sb.append("; ").append(Utils.getDeviceModel());
        sb.append("; ").append(language);
        sb.append("; ").append(country);
        sb.append(")");

        return sb.toString();
    }

    /**
     * Prefixes the SDK user agent with the WebView's own user agent and a space when settings are
     * available. Otherwise only the SDK user agent is returned.
     */
    public static String getCustomUserAgentForWebView(WebView webView) {

        StringBuffer sb = new StringBuffer();

        if(webView != null && (webView.getSettings() != null)) {
            sb.append(webView.getSettings().getUserAgentString());
            sb.append(" ");
        }
        sb.append(Utils.getCustomUserAgent());

        return sb.toString();
    }

    /**
     * Returns a stable device ID. A stored ID is reused. Otherwise a name-based UUID is derived
     * from the Android ID, and a random UUID is used when derivation fails. The result is
     * persisted so later calls skip the derivation.
     */
    public static String getDeviceGuid(Context context) {

        String deviceId = NcPreference.getDeviceId();
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            String id;

            id = androidId;
            // When the Android ID equals this fixed value, 64 random bits rendered in hex replace
            // it before hashing.
            if("9774d56d682e549c".equals(androidId)) {
                SecureRandom random = new SecureRandom();
                id = new BigInteger(64, random).toString(16);
            }
            // nameUUIDFromBytes is deterministic, so the same Android ID always gives the same
            // UUID. A null Android ID throws here and leaves deviceId empty.
            deviceId = UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        // The random UUID covers a failed derivation, so a non-empty ID is always stored and
        // returned.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        NcPreference.putDeviceId(deviceId);

        return deviceId;
    }

    public static String getDeviceModel() {
        return "mop_android";
    }

    /**
     * Returns total device RAM in bytes as reported by ActivityManager.MemoryInfo.totalMem.
     */
    public static long getDeviceMemorySize(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    /**
     * Fixed millisecond-precision pattern with Locale.US, so digits and separators do not vary
     * with the device locale.
     */
    public static String getFullDateTime(long millis) {
        return getFullDateTimeForDateFormat(millis, "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    public static String getFullDateTimeForDateFormat(long millis, String dateFormat) {
        return getFullDateTimeForDateFormat(millis, dateFormat, null);
    }

    /**
     * Returns the name of the first account of type "com.google", or null when there is none.
     */
    public static String getGoogleAccount(Context context) {
        Account[] accountList = AccountManager.get(context).getAccountsByType("com.google");
        if (accountList == null || accountList.length == 0) {
            return null;
        }
        return accountList[0].name;
    }

    /**
     * Returns the host part of an absolute URL, or null when java.net.URL rejects the text.
     */
    public static String getHost(String url)
    {
        String parsedHost = null;
        try {
            URL parsedURL = new URL(url);
            parsedHost = parsedURL.getHost();
        }
        catch (MalformedURLException e) {
            LogUtils.d(TAG, "getHost Exception : %s", e.getMessage());
        }

        return parsedHost;
    }

    /**
     * Resolves the local host name through InetAddress, and returns null on UnknownHostException.
     */
    public static String getHostName() {
        String hostName = null;
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            hostName = inetAddress.getHostName();
        } catch (UnknownHostException e) {
            LogUtils.e(TAG, "UnknownHostException : ", e);
        }
        return hostName;
    }

    public static String getIpAddress(Context context) {
            return "127.0.0.1";
    }

    /**
     * Turns maps, lists, JSONObject, JSONArray and Bundle values into JSON text. Any other object
     * goes through String.valueOf, and null input returns null.
     */
    public static String getJsonEscapedString(Object dataForEscape) {
        String escapedString  = null;
        if (dataForEscape == null) {
            return escapedString;
        }
        if (dataForEscape instanceof Map<?,?>) {
            escapedString = new JSONObject((Map<?,?>)dataForEscape).toString().replaceAll("\"", "\\\"");
        } else if (dataForEscape instanceof  List) {
            escapedString = new JSONArray((List<?>)dataForEscape).toString().replaceAll("\"", "\\\"");
        } else if (dataForEscape instanceof  JSONObject) {
            escapedString = ((JSONObject)dataForEscape).toString().replaceAll("\"", "\\\"");
        } else if (dataForEscape instanceof  JSONArray) {
            escapedString = ((JSONArray)dataForEscape).toString().replaceAll("\"", "\\\"");
        } else if (dataForEscape instanceof  Bundle) {
            Bundle bundle = (Bundle)dataForEscape;
            JSONObject bundleToJson = new JSONObject();

            // Each bundle entry is copied on its own, so a value JSONObject rejects drops only
            // that key.
            for (String key: bundle.keySet()) {
                try {
                    bundleToJson.put(key, bundle.get(key));
                } catch (JSONException e) {
                    // Do not handle this exception
                }
            }
            escapedString = bundleToJson.toString().replaceAll("\"", "\\\"");
        } else {
            escapedString = String.valueOf(dataForEscape);
        }
        return escapedString;
    }

    public static String getLocalIpAddress() {
        return "127.0.0.1";
    }

    public static String getMacAddress(Context context, boolean isWifi) {
        return "127.0.0.1";
    }

    /**
     * Reads an application meta-data entry and returns its value as a string whatever its stored
     * type, or null when the bundle or the key is missing or the lookup fails.
     */
    public static String getMetaDataFromManifest(@NonNull Context context, @NonNull String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            if (bundle != null) {
                Object obj = bundle.get(key);

                if (obj != null)
                    value = String.valueOf(obj);
                else
                    value = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return value;
    }

    /**
     * Looks up a MIME type from the URL's file extension with MimeTypeMap.
     * "application/octet-stream" is used only when no extension value comes back at all.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            type = "application/octet-stream";
        }
        return type;
    }

    /**
     * Returns the GSM signal strength as a string on API 28 and above. Below that, or on any
     * error, it returns "0".
     */
    public static String getMobileNetworkStrength(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mobileStrength = "0";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SignalStrength signalStrength = mTelephonyMgr.getSignalStrength();
                if(signalStrength != null) {
                    mobileStrength = String.valueOf(signalStrength.getGsmSignalStrength());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getMobileNetworkStrength exception: ", e);
        }
        return mobileStrength;
    }

    /**
     * Returns the trimmed network operator name, or null when the context or the telephony service
     * is missing or the lookup throws.
     */
    public static String getNetworkOperatorName(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "Context cannot not be null.");
            return null;
        }
        String operatorName = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager == null) {
                return null;
            }
            operatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e(TAG, "getNetworkOperatorName Exception : ", e);
        }
        return operatorName != null ? operatorName.trim() : operatorName;
    }

    /**
     * Returns the SDK version stored just before the latest one in the history, or null when fewer
     * than two entries exist.
     */
    public static String getPreviousSdkVersion() {
        final LongSparseArray<String> sdkVersionHistory = NcPreference.getSdkVersionHistory();
        // LongSparseArray keeps entries ordered by key, so index size-2 is the entry with the
        // second-highest key.
        return (sdkVersionHistory.size() > 1) ? sdkVersionHistory.valueAt(sdkVersionHistory.size() - 2) : null;
    }

    /**
     * Builds a lower-case hex string of exactly the requested length from java.util.Random
     * integers. A length of 0 gives "".
     */
    public static String getRandomHexString(int length) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        // Integer.toHexString yields 1 to 8 characters per call, so several ints may be needed
        // before the cut.
        while (sb.length() < length) {
            sb.append(Integer.toHexString(r.nextInt()));
        }
        return sb.toString().substring(0, length).toLowerCase();
    }

    /**
     * Resolves a content URI to the value of MediaStore's DATA column in its first row. Returns
     * null when the query gives no cursor or reading fails, and closes the cursor in both cases.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String filePath = null;
        CursorLoader loader = new CursorLoader(context, contentUri, null, null, null, null);
        // loadInBackground runs the query on the calling thread, so this call blocks.
        Cursor cursor = loader.loadInBackground();

        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            } catch (Exception e) {
                LogUtils.e(TAG, "Cursor Exception: " , e);
            }
            finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Looks up the platform's "status_bar_height" dimension and returns its pixel size, or 0 when
     * the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Formats the default zone's current offset, daylight saving included, as ±HH:mm.
     */
    static String getTimeZoneOffset() {
        final TimeZone tz = TimeZone.getDefault();
        final Calendar instance = GregorianCalendar.getInstance(tz);
        final int offset = tz.getOffset(instance.getTimeInMillis());
        // +19800000 ms gives 5 hours and 330 % 60 = 30 minutes. For −12600000 both parts come out
        // negative, and abs turns them into 3 and 30.
        final String format = String.format(Locale.US, "%02d:%02d", Math.abs(offset / 3600000), Math.abs((offset / 60000) % 60));
        // The sign comes from the raw offset, so "-03:30" and "+05:30" are both produced
        // correctly.
        final String timeZoneOffset = (offset >= 0 ? "+" : "-").concat(format);
        LogUtils.d(TAG, "getTimeZoneOffset{timeZoneOffset=%s}", timeZoneOffset);
        return timeZoneOffset;
    }

    /**
     * Converts dp to whole pixels with the display metrics of the locale-adjusted context. At
     * density 2.0, 16 dp gives 32 px.
     */
    public static int dpToPx(@NonNull Context context, @FloatRange(from = 0) float dp) {
        final Context localeContext = ResourceUtils.getLocaleContext(context);
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, localeContext.getResources().getDisplayMetrics()));
    }

    /**
     * Debug text with the current SDK version and the history array's toString output on two
     * lines.
     */
    public static String getCurrentAndHistorySdkVersion() {
        String currentSdkVersion = NcPreference.getCurrentSdkVersion();
        LongSparseArray<String> sdkVersionHistory = NcPreference.getSdkVersionHistory();

        return "CurrentSdkVersion: " + currentSdkVersion
                + "\nSdkVersionHistory: " + sdkVersionHistory;
    }

    /**
     * Asks for the advertising ID info on a pool thread and reports through the callback on the
     * main thread whether limit ad tracking is off, under "has_adid_permission".
     */
    static void hasAdidPermission(Context context, NcCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            // Any failure, including Play services being absent or repairable, ends in the false
            // fallback below.
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    LogUtils.d(TAG, "isLimitAdTrackingEnabled = " + adInfo.isLimitAdTrackingEnabled());
                    // The result is true only when the user has not limited ad tracking.
                    return !adInfo.isLimitAdTrackingEnabled();
                } catch (IOException e) {
                    LogUtils.w(TAG, "IOException : ", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtils.w(TAG, "GooglePlayServicesNotAvailableException : ", e);
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtils.w(TAG, "GooglePlayServicesRepairableException : ", e);
                }  catch (Exception e) {
                    LogUtils.w(TAG, "Exception : ", e);
                }
                return false;
            }

            // Runs on the main thread. The result is always reported as a success, even when the
            // lookup failed and the value is false.
            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    NcJSONObject jsonObject = new NcJSONObject();
                    jsonObject.put("has_adid_permission", result);
                    callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false only when a process with foreground importance lists this app's package.
     * Otherwise, including on any exception, it returns true.
     */
    public static boolean isAppIsInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo tasks : processes) {
                if (tasks.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String s : tasks.pkgList) {
                        if (s.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isAppIsInBackground Exception", e);
        }
        return true;
    }

    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Joins elements with the delimiter between them, so {"a","b"} with "," gives "a,b" and an
     * empty array gives "". Returns null for a null array or any failure.
     */
    public static String joinStringArray(String[] stringArray, String delimiter) {
        if (stringArray == null) return null;
        try {
            StringBuilder builder = new StringBuilder();
            int length = stringArray.length;

            for (int index = 0; index < length; ++index) {
                builder.append(stringArray[index]);
                if (index < length - 1) {
                    builder.append(delimiter);
                }
            }
            return builder.toString();
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Copies the strings in order into a new JSONArray, and returns an empty array for null.
     */
    public static JSONArray listToJson(@Nullable List<String> list) {
        JSONArray jsonArray = new JSONArray();
        if (list == null) {
            return jsonArray;
        }
        for (String item : list) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    /**
     * Copies each entry into a new JSONObject, iterating the keys as strings. A null map gives an
     * empty object, and an entry JSONObject rejects is skipped after printing its stack trace.
     */
    public static JSONObject mapToJson(@Nullable Map map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null) {
            return jsonObject;
        }
        Set<String> keys = map.keySet();
        for (String k: keys) {
            try {
                jsonObject.put(k, map.get(k));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Replaces middle characters with '*' by length: "ab"→"a*", "abc"→"a*c", "abcd"→"a**d",
     * "abcde"→"a***e". Strings of 0 or 1 character are returned unchanged.
     */
    public static String masking(String inputString) {
        StringBuilder sb = new StringBuilder(inputString);
        int cardLengt = inputString.length();
        if (cardLengt > 1) {

            switch (cardLengt)
            {
                case 2:
                case 3:
                    sb.setCharAt(1, '*');
                    break;
                case 4:
                    sb.setCharAt(2, '*');
                    sb.setCharAt(1, '*');
                    break;
                case 5:
                    sb.setCharAt(3, '*');
                    sb.setCharAt(2, '*');
                    sb.setCharAt(1, '*');
                    break;
                // From six characters on, the three characters before the last two are hidden, so
                // "1234567890" becomes "12345***90".
                default:
                    sb.setCharAt(cardLengt-3, '*');
                    sb.setCharAt(cardLengt-4, '*');
                    sb.setCharAt(cardLengt-5, '*');
                    break;
            }
        }
        return sb.toString();
    }

    public static String maskingEmail(String inputString) {
        int getIdx = inputString.indexOf('@');
        String emailId = inputString.substring(0, getIdx);
        String domain = inputString.substring(getIdx);
        return masking(emailId) + domain;
    }

    public static Map<String, Object> transformJsonObjectToMap(JSONObject jsonObject) throws JSONException {
        return JsonUtils.INSTANCE.toMap(jsonObject);
    }

    public static List<Object> transformJsonArrayToList(JSONArray jsonArray) throws JSONException {
        return JsonUtils.INSTANCE.toList(jsonArray);
    }

    /**
     * Logs text in 300-character pieces by recursing on the rest. A 650-character message logs as
     * 300, 300 and 50 characters. Null is logged as "null".
     */
    public static void printLongMessage(String longMessage){

        if (longMessage == null) longMessage = "null";

        if(longMessage.length()>300){
            LogUtils.d(TAG,longMessage.substring(0,300));
            printLongMessage(longMessage.substring(300,longMessage.length()));
        }else {
            LogUtils.d(TAG,longMessage);
        }
    }

    /**
     * Syncs the legacy cookie manager and then removes every WebView cookie, logging any failure.
     */
    public static void removeAllCookies() {
        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(NcPlatformSdk.getApplicationContext());
            cookieSyncManager.sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * Sets the cutout mode on API 28 and above. NEVER is used when the environment reports a notch
     * screen, and SHORT_EDGES otherwise.
     */
    public static void setNotchScreen(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (NcEnvironment.get().isNotchScreen()) {
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            else {
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    /**
     * immersive 모드를 사용하고, Back Key / Touch 시에만 interactive 할 수 있도록 함.
     * Applying Fullscreen mode as Immersive mode, and There is interaction for nav bar by Back Key / Touch
     *
     * @param window
     */
    public static void setSystemUI(Window window, boolean isFullScreen) {
        // No window means nothing to change.
        if (window == null)
            return;

        if (isFullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    int hideType = WindowInsets.Type.statusBars();
                    // On API 30 only the status bar is hidden and the decor keeps fitting system
                    // windows. Later versions hide system and navigation bars and let content draw
                    // under them.
                    if (Build.VERSION.SDK_INT != 30) // Android 11 (API 30)
                    {
                        window.setDecorFitsSystemWindows(false);
                        hideType = WindowInsets.Type.systemBars() | WindowInsets.Type.navigationBars();
                    }
                    controller.hide(hideType);
                    // Hidden bars reappear briefly when the user swipes from an edge.
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                View decor = window.peekDecorView();
                if (decor != null) {
                    int options = decor.getSystemUiVisibility();
                    // Before API 30 the same effect uses sticky immersive flags, added to the
                    // decor's current flags so other bits survive.
                    options |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    decor.setSystemUiVisibility(options);
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            // A transparent background keeps the window color from showing where bars were hidden.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Leaving fullscreen on API 30 and above makes the decor fit system windows again and
            // shows the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(true);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null)
                    controller.show(WindowInsets.Type.systemBars());
            } else {
                View decor = window.peekDecorView();
                if (decor != null) {
                    // The fullscreen and immersive flags set by an earlier fullscreen call are
                    // cleared, and the layout flags are OR-ed into the existing ones.
                    int options = decor.getSystemUiVisibility();
                    options &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    options |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decor.setSystemUiVisibility(options);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Opens this app's own store page.
     */
    public static void showAppStore(Activity activity) {
        showAppStore(activity, activity.getPackageName());
    }

    /**
     * Builds a market URL for an installed store app and a web URL as fallback. An empty package
     * name does nothing.
     */
    public static void showAppStore(Activity activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        String marketUrl = "market://details?id=" + packageName;
        String playStoreUrl = "https://play.google.com/store/apps/details?id=" + packageName;

        showAppStoreInternal(activity, marketUrl, playStoreUrl);
    }

    /**
     * If both URLs are empty, the call falls back to this app's own store page.
     */
    public static void showAppStore(Activity activity, String urlForApplications, String urlForBrowser) {
        if (TextUtils.isEmpty(urlForApplications) && TextUtils.isEmpty(urlForBrowser)) {
            showAppStore(activity);
        } else {
            showAppStoreInternal(activity, urlForApplications, urlForBrowser);
        }
    }

    /**
     * Starts a VIEW intent in a new task with the app URL, or with the browser URL when the app
     * URL is empty. If starting it throws, for example because no app handles the scheme, it
     * retries once with the browser URL and logs a second failure.
     */
    private static void showAppStoreInternal(Activity activity, String urlForApplications, String urlForBrowser) {
        if (TextUtils.isEmpty(urlForApplications) && TextUtils.isEmpty(urlForBrowser)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(!TextUtils.isEmpty(urlForApplications) ? Uri.parse(urlForApplications) : Uri.parse(urlForBrowser));
            activity.startActivity(intent);
        } catch (Exception ignore) {
            try {
                intent.setData(Uri.parse(urlForBrowser));
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception ", e);
            }
        }
    }

    /**
     * Opens the fragment in NcActivity with no extra data.
     */
    public static <T extends Fragment> void startNcActivity(@NonNull Activity activity, @NonNull Class<T> targetClass) {
        startNcActivity(activity, targetClass, null);
    }

    /**
     * Launches NcSingleTopActivity with the fragment class name and optional bundle as extras. The
     * keys are the same as in startNcActivity.
     */
    public static <T extends Fragment> void startNcSingleTopActivity(@NonNull Activity activity, @NonNull Class<T> targetClass, @Nullable Bundle data) {
        Intent i = new Intent(activity, NcSingleTopActivity.class);
        i.putExtra("extra_fragment_name", targetClass.getName());
        if (data != null) {
            i.putExtra("extra_fragment_data", data);
        }
        activity.startActivity(i);
        // Zero animations make the new activity appear without a transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Computes HMAC-SHA256 with a UTF-8 key over the ASCII bytes of the value. Returns 64
     * lower-case hex characters, or null on failure.
     */
    public static String toHmacSHA256(String value, String key) {
        String type = "HmacSHA256";
        String digestHex = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), type);
            Mac mac = Mac.getInstance(type);
            mac.init(keySpec);

            byte[] rawHmac = mac.doFinal(value.getBytes("ASCII"));

            StringBuffer hexdigest = new StringBuffer();
            for (int i = 0; i < rawHmac.length; i++) {
                // A byte below 0x10 gives one hex digit, so a '0' is added first, turning 0x0a
                // into "0a".
                String hexChar = Integer.toHexString(rawHmac[i] & 0xff);
                if(hexChar.length() == 1)
                    hexdigest.append('0');

                hexdigest.append(hexChar);
            }
            return hexdigest.toString().toLowerCase();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException", e);
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "InvalidKeyException", e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "NoSuchAlgorithmException", e);
        }
        return digestHex;
    }

    /**
     * Hashes the value's default-charset bytes with MD5 into 32 hex characters. Returns null for a
     * null value or a missing algorithm.
     */
    public static String toMD5(String value) {

        String digestHex = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(value.getBytes());
            byte[] bytes = md5.digest();

            StringBuffer md5hex = new StringBuffer();

            for(int i = 0; i < bytes.length; i++)
            {
                // Adding 0x100 forces three hex digits and substring(1) drops the first, so 0x0a
                // becomes "10a" and then "0a".
                md5hex.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            digestHex = md5hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return digestHex;
    }

    /**
     * Same scheme as toMD5 with SHA-256, giving 64 hex characters, or null on a null value or a
     * missing algorithm.
     */
    public static String toSHA256(String value) {

        String digestHex = null;

        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(value.getBytes());
            byte[] bytes = sha256.digest();

            StringBuffer sha256hex = new StringBuffer();

            for(int i = 0; i < bytes.length; i++)
            {
                sha256hex.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            digestHex = sha256hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        return digestHex;
    }

    /**
     * Formats the instant with the pattern, using the default locale when locale is null.
     */
    public static synchronized String getFullDateTimeForDateFormat(long millis, String dateFormat, Locale locale) {

        SimpleDateFormat simpleDateFormat = null;
        if (locale == null)
            simpleDateFormat = new SimpleDateFormat(dateFormat);
        else
            simpleDateFormat = new SimpleDateFormat(dateFormat, locale);

        return simpleDateFormat.format(new Date(millis));
    }

    /**
     * Formats the date with the pattern in the default locale and time zone.
     */
    public static synchronized String convertDateFormat(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Starts NcActivity with the fragment class name under "extra_fragment_name" and the optional
     * bundle under "extra_fragment_data". Like the single-top variant, it has no transition
     * animation.
     */
    public static <T extends Fragment> void startNcActivity(@NonNull Activity activity, @NonNull Class<T> targetClass, @Nullable Bundle data) {
        Intent i = new Intent(activity, NcActivity.class);
        i.putExtra("extra_fragment_name", targetClass.getName());
        if (data != null) {
            i.putExtra("extra_fragment_data", data);
        }
        activity.startActivity(i);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Wraps a callback so the domain's ApiStatus lock is released when the result arrives. This is
     * the counterpart to the lock taken in checkApiStatusBusy.
     */
    static NcCallback wrapForReleaseApiStatusBusy(@NonNull final NcDomain domain, @Nullable final NcCallback callback) {
        return new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                // Releasing before forwarding means the callback can start another call on the
                // same domain without being reported as busy.
                ApiStatus.releaseLock(domain);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
    }
}
