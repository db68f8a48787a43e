package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ContentSharingFragment;
import com.sybenex.android.mop.internal.DeviceResourceFragment;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nc 모바일 플랫폼 SDK의 유틸 API 를 구현한 클래스
 */
public class NcUtil {

    private static final String TAG = "NcUtil";

    /**
     * 현재 앱이 동작하고 있는 디바이스가 안드로이드 에뮬레이터인지 여부를 판단하는 함수. <br>
     *
     * @return {@code boolean} 현재는 항상 false <br>
     */
    public static boolean checkAndroidEmulator() {
        return checkAndroidEmulator(null);
    }

    /**
     * 현재 앱이 동작하고 있는 디바이스가 안드로이드 에뮬레이터인지 여부를 판단하는 함수. <br>
     * 검증만 수행하고 결과는 항상 false 입니다.
     *
     * @param metaData 외부에서 호출 한 path, pid, tid 를 전달하기 위한 파라미터
     * @return {@code boolean} 현재는 항상 false <br>
     */
    public static boolean checkAndroidEmulator(MetaData metaData) {
        // The no-argument overload passes null here, and MetaData.get is relied on to supply an
        // instance to attach the API info to.
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "checkAndroidEmulator", NcDomain.NcUtil_CheckAndroidEmulator);

        Validate validate = new Validate(metaData);
        // The validation result is ignored; the method returns false whether or not validation
        // passes.
        validate.isValid();

        return false;
    }

    /**
     * 현재 사용하고 있는 단말의 광고 고유 식별자(ADID) 정보를 API 결과 값으로 전달합니다.
     *
     * @param callback API 처리 결과를 전달할 callback
     */
    public static void getAdvertisingId(final Context context, NcCallback callback) {
        getAdvertisingId(context, callback, null);
    }

    /**
     * 현재 사용하고 있는 단말의 광고 고유 식별자(ADID) 정보를 API 결과 값으로 전달합니다.
     * 결과값의 {@code data} 에 {@code adid} 로 포함됩니다.
     *
     * @param callback API 처리 결과를 전달할 callback
     */
    public static void getAdvertisingId(final Context context, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getAdvertisingId", NcDomain.NcUtil_GetAdvertisingId);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid()) {
            return;
        }

        getAdvertisingIdInternal(context, callback);
    }

    static void getAdvertisingIdInternal(final Context context, final NcCallback callback) {
        // The advertising id lookup blocks, so it runs off the main thread. THREAD_POOL_EXECUTOR
        // lets it run in parallel instead of queuing behind other AsyncTasks on the serial
        // executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String advertisingId = "";

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    // Every failure path yields an empty string rather than an error. The callback
                    // therefore always receives a success result, possibly with adid "".
                    if (adInfo == null) {
                        return "";
                    }
                    advertisingId = adInfo.getId();

                    if (advertisingId == null) {
                        advertisingId = "";
                    }
                } catch (IOException e) {
                    LogUtils.w(TAG, "IOException : ", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtils.w(TAG, "GooglePlayServicesNotAvailableException : ", e);
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtils.w(TAG, "GooglePlayServicesRepairableException : ", e);
                } catch (Exception e) {
                    LogUtils.w(TAG, "Exception : ", e);
                }
                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // onPostExecute runs on the main thread. With a null callback the looked-up id is
                // simply discarded.
                if (callback != null) {
                    NcJSONObject data = new NcJSONObject();
                    data.put("adid", advertisingId);
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 사용자 단말에 저장되어 있는 전체 연락처 정보를 가져옵니다.
     *
     * @param callback API 처리 결과를 전달할 callback
     */
    public static void getAllDeviceContacts(final Activity activity, NcCallback callback) {
        getAllDeviceContacts(activity, callback, null);
    }

    /**
     * 사용자 단말에 저장되어 있는 전체 연락처 정보를 가져옵니다.
     *
     * @param callback API 처리 결과를 전달 할 callback
     */
    public static void getAllDeviceContacts(final Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getAllDeviceContacts", NcDomain.NcUtil_GetAllDeviceContacts);
        NcCustomDataCallback customDataCallback = ApiLogHelper.wrapCustomData(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        UtilManager.getAllDeviceContacts(activity, customDataCallback, metaData);
    }

    /**
     * 사용자 단말에 저장되어 있는 연락처 정보를 페이지 단위로 받아옵니다.
     *
     * @param pageIndex callback으로 결과를 전달받고자 하는 페이지 번호
     * @param pageSize  callback으로 전달받고자 하는 페이지 단위 크기
     * @param callback  API 처리 결과를 전달 할 callback
     */
    public static void getDeviceContacts(final Activity activity, final int pageIndex, final int pageSize,
                                         NcCallback callback) {
        getDeviceContacts(activity, pageIndex, pageSize, callback, null);
    }

    /**
     * 디바이스 모델명을 받아옵니다.
     *
     * @return {@code String} 모델명
     */
    public static String getDeviceModelName() {
        return getDeviceModelName(null);
    }

    /**
     * 사용자 단말에 저장되어 있는 연락처 정보를 페이지 단위로 받아옵니다.
     * {@code pageIndex} 또는 {@code pageSize} 가 0 이면 {@link NcError.Error#INVALID_PARAMETER} 에러를 전달 합니다.
     *
     * @param pageIndex callback으로 결과를 전달받고자 하는 페이지 번호
     * @param pageSize  callback으로 전달받고자 하는 페이지 단위 크기
     * @param callback  API 처리 결과를 전달 할 callback
     */
    public static void getDeviceContacts(final Activity activity, final int pageIndex, final int pageSize,
                                         NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getDeviceContacts", NcDomain.NcUtil_GetDeviceContacts);
        NcCustomDataCallback customDataCallback = ApiLogHelper.wrapCustomData(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // Only zero is rejected here. Negative values are not checked and go on to UtilManager
        // unchanged.
        if (pageIndex == 0 || pageSize == 0) {
            customDataCallback.onCompleted(NcResultBuilder.buildError(
                    metaData.getApiDomain(),
                    NcError.Error.INVALID_PARAMETER.getErrorCode(),
                    "pageIndex or pageSize is 0"), null);
            return;
        }

        UtilManager.getDeviceContacts(activity, pageIndex, pageSize, customDataCallback, metaData);
    }

    /**
     * 디바이스 모델명을 받아옵니다.
     *
     * @return 모델명을 {@code String}으로 전달 합니다. (현재는 "mop_android")
     */
    public static String getDeviceModelName(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getDeviceModelName", NcDomain.NcUtil_GetDeviceModelName);

        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            return null;
        }

        try {
            // The model name is a fixed string, not read from the device. The same value is logged
            // as the API result and returned.
            ApiLogManager.get().end("mop_android", metaData);
            return "mop_android";
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
            return null;
        }
    }

    /**
     * 사용자 단말에 저장되어 있는 이미지/영상 목록을 가져옵니다.
     *
     * @param activity activity
     * @param type 0 이면 사진, 1 이면 동영상
     * @param options 선택 사항, {@code image_size}, {@code image_format}(png, jpeg, jpg)
     * @param callback API 처리 결과를 전달 할 callback
     */
    public static void getDeviceResource(final Activity activity, final int type, final Map<String, Object> options,
                                         NcCallback callback) {
        getDeviceResource(activity, type, options, callback, null);
    }

    /**
     * 사용자 단말에 저장되어 있는 이미지/영상 목록을 가져옵니다.
     *
     * @param activity activity
     * @param type 0 이면 사진, 1 이면 동영상을 선택합니다.
     * @param options 선택 사항, {@code image_size} 이미지 크기 <br>
     *                {@code image_format} 이미지 형식 (png, jpeg, jpg 외의 값은 무시) <br>
     * @param callback API 처리 결과를 전달 할 callback <br>
     *                 {@code data}{@code type} 요청한 {@code type} 값<br>
     *                 {@code data}{@code resource} 선택한 사진 또는 영상 정보를 {@link java.lang.String} 으로 표시<br>
     * @param metaData path 값을 명시하거나, API 호출에 특별한 옵션이 필요한 경우서만 사용하세요. 그렇지 않은 경우 생략할 수 있습니다.
     */
    public static void getDeviceResource(final Activity activity,
                                         final int type,
                                         final Map<String, Object> options,
                                         final NcCallback callback,
                                         MetaData metaData) {
        final MetaData apiMetaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getDeviceResource", NcDomain.NcUtil_GetDeviceResource);

        NcCallback apiCallback = ApiLogHelper.wrap(callback, apiMetaData);

        final Validate validate = new Validate(apiCallback, apiMetaData);
        validate.setLog("type=%s, options=%s", type, options);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new RangeValidator("type", type).setMin(0).setMax(1));
        if (!validate.isValid()) {
            return;
        }

        // result callback
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                NcResult result;
                if ((boolean) params[0]) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", type);
                        data.put("resource", (String) params[1]);
                    } catch (JSONException e) {
                        // ignore
                    }
                    result = NcResultBuilder.buildSuccess(data);
                } else {
                    int errorCode = (int) params[1];
                    String errorMessage = (String) params[2];

                    result = NcResultBuilder.buildError(apiMetaData.getApiDomain(), errorCode, errorMessage);
                }
                // The wrapped callback may be null. In that case the result is built but not
                // delivered.
                if (apiCallback != null) {
                    apiCallback.onCompleted(result);
                }
                return null;
            }
        });

        Bundle bundle;
        bundle = new Bundle();
        int tempType = type;
        // 0(사진) 은 1000, 1(동영상) 은 1001 로 전달
        switch (type) {
            case 0:
                tempType = 1000;
                break;
            case 1:
                tempType = 1001;
                break;
            // Only values outside 0..1 reach this branch, and the RangeValidator above checks
            // exactly that range.
            default:
                tempType = 0;
                break;
        }
        bundle.putInt("type", tempType);
        // With null or empty options, the bundle carries only "type", with no image_size or
        // image_format keys.
        if (options != null && options.size() > 0) {
            if (type == 0 || type == 1) {
                Object tempImageSize = options.get("image_size");
                String tempImageFormat = (String) options.get("image_format");
                LogUtils.d(TAG, "temp ImageSize=%s, ImageFormat=%s", tempImageSize, tempImageFormat);
                // A missing image_size becomes 0. Any numeric value is accepted and truncated to an
                // int, e.g. Integer 512, Double 512.0 or the string "512". A non-numeric value is
                // reported as INVALID_PARAMETER.
                int imageSize;
                try {
                    imageSize = (tempImageSize == null) ? 0 : (tempImageSize instanceof Number)
                            ? ((Number) tempImageSize).intValue()
                            : (int) Double.parseDouble(tempImageSize.toString());
                } catch (NumberFormatException e) {
                    InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE,
                            false, NcError.Error.INVALID_PARAMETER.getErrorCode(), "invalid image_size");
                    return;
                }
                // The match is case-insensitive and covers the whole string: "PNG" is kept,
                // "image/png" is dropped. The kept value is stored with its original casing, not
                // lowercased.
                if (tempImageFormat != null && !tempImageFormat.toLowerCase().matches("png|jpeg|jpg")) {
                    tempImageFormat = null;
                }
                bundle.putInt("image_size", imageSize);
                bundle.putString("image_format", tempImageFormat);
            }
        }
        Utils.startNcActivity(activity, DeviceResourceFragment.class, bundle);
    }

    /**
     * 디바이스 시간대 정보를 받아옵니다.
     *
     * @return {@code String} 디바이스 시간대
     */
    public static String getTimeZoneOffset() {
        return getTimeZoneOffset(null);
    }

    /**
     * 사용자 디바이스 고유 id 조회 <br>
     *
     * @return 디바이스 고유 id 값 <br>
     */
    public static String getUniqueId() {
        return getUniqueId(null);
    }

    public static String getUniqueIdInternal() {
        // Application context 가 유효한지 먼저 확인
        if (NcPlatformSdk.getApplicationContext() == null) {
            LogUtils.w(TAG, "getUniqueId Error : Context is not initialized");
            return null;
        }

        String deviceId = NcPreference.getMapDeviceId();

        // An empty stored value counts as missing. A fresh random UUID is generated and saved, so
        // later calls return the same id until the preference is cleared.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            NcPreference.putMapDeviceId(deviceId);
        }
        return deviceId;
    }

    public static String getDeviceAuthDidInternal() {
        // Application context 가 유효한지 먼저 확인
        if (NcPlatformSdk.getApplicationContext() == null) {
            LogUtils.w(TAG, "getUniqueId Error : Context is not initialized");
            return null;
        }

        String deviceId = NcPreference.getDeviceAuthDid();

        // Same lazy-create rule as getUniqueIdInternal, but kept under its own preference key, so
        // this id is independent of the map device id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            NcPreference.putDeviceAuthDid(deviceId);
        }
        return deviceId;
    }

    public static String getScvDeviceId(final Context context) {
        // Application context 가 없으면 전달받은 context 로 설정
        if (NcPlatformSdk.getApplicationContext() == null) {
            NcPlatformSdk.setApplicationContext(context);
        }

        String deviceId = NcPreference.getScvDeviceId();

        // Stored under a separate key from the other two ids. An empty value triggers creation of
        // a new UUID.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            NcPreference.putScvDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * 디바이스 시간대 정보를 받아옵니다.
     *
     * @return {@code String} 디바이스 시간대를 {@code String} 형태로 전달 합니다.
     */
    public static String getTimeZoneOffset(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getTimeZoneOffset", NcDomain.NcUtil_GetTimeZoneOffset);

        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            return null;
        }

        String result = Utils.getTimeZoneOffset();

        ApiLogManager.get().end(result, metaData);

        return result;
    }

    /**
     * 사용자 디바이스의 고유 uuid 조회 <br>
     *
     * @param metaData path 값을 명시하거나, API 호출에 특별한 옵션이 필요한 경우서만 사용하세요. 그렇지 않은 경우 생략할 수 있습니다. <br>
     * @return 디바이스 고유 uuid 값 <br>
     */
    public static String getUniqueId(MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "getUniqueId", NcDomain.NcUtil_GetUniqueId);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        // Application context 가 유효한지 먼저 확인
        if (NcPlatformSdk.getApplicationContext() == null) {
            LogUtils.w(TAG, "getUniqueId Error : Context is not initialized");
            return null;
        }

        String deviceId = getUniqueIdInternal();
        ApiLogManager.get().end(deviceId, metaData);

        return deviceId;
    }

    /**
     * 모바일 앱의 설정 화면을 호출 API
     *
     * @param activity activity
     *
     * @param callback 설정 화면 실행 결과 전달용 Callback. callback success 이면 에러 없음, error 이면 에러 발생
     */
    @Deprecated
    public static void openAppSettings(Activity activity, NcCallback callback) {
        openAppSettings(activity, callback, null);
    }

    /**
     * 모바일 앱의 설정 화면을 호출 API
     *
     * @param activity activity
     * @param callback 설정 화면 실행 결과 전달용 Callback
     * @param metaData path 값을 명시하거나, API 호출에 특별한 옵션이 필요한 경우서만 사용하세요. 그렇지 않은 경우 생략할 수 있습니다.
     */
    @Deprecated
    public static void openAppSettings(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "openAppSettings", NcDomain.NcUtil_OpenAppSettings);

        NcCallback apiCallback = ApiLogHelper.wrap(callback, metaData);

        final Validate validate = new Validate(apiCallback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The end of the API log is recorded, and success is reported, before the settings screen
        // is started.
        ApiLogManager.get().end(metaData);

        if (apiCallback != null) {
            apiCallback.onCompleted(NcResultBuilder.buildSuccess());
        }

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 시스템 공유 팝업을 보여주는 함수 <br>
     *
     * @param {@code activity} 호출하는 activity {@link Activity} <br>
     * @param {@code encodedImage} 공유하고자 하는 이미지 파일의 base64 인코딩된 값 {@link java.lang.String} <br>
     * @param {@code callback} 실패 성공 여부 전달 {@link NcCallback} <br>
     */
    public static void shareImage(final Activity activity, String encodedImage, NcCallback callback) {
        shareImage(activity, encodedImage, callback, null);
    }

    /**
     * 시스템 공유 팝업을 보여주는 함수 <br>
     *
     * @param {@code activity} 호출하는 activity {@link Activity} <br>
     * @param {@code encodedImage} 공유하고자 하는 이미지 파일의 base64 인코딩된 값 {@link java.lang.String} <br>
     * @param {@code callback} 실패 성공 여부 전달 {@link NcCallback} <br>
     * @param metaData path 값을 명시하거나, API 호출에 특별한 옵션이 필요한 경우서만 사용하세요. 그렇지 않은 경우 생략할 수 있습니다.
     */
    public static void shareImage(final Activity activity, String encodedImage, NcCallback callback, MetaData metaData) {
        final MetaData apiMetaData = MetaData.get(metaData)
                .setApiInfo(TAG, "shareImage", NcDomain.NcUtil_ShareImage);

        NcCallback apiCallback = ApiLogHelper.wrap(callback, apiMetaData);

        final Validate validate = new Validate(apiCallback, apiMetaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("encodedImage", encodedImage));
        if (!validate.isValid()) {
            return;
        }

        // Null here means the Base64 text could not be decoded or the temp file could not be
        // created or written. All cases are reported as INVALID_PARAMETER.
        File file = createImageFile(encodedImage);
        if (file == null) {
            apiCallback.onCompleted(NcResultBuilder.buildError(
                    apiMetaData.getApiDomain(),
                    NcError.Error.INVALID_PARAMETER.getErrorCode(),
                    "Failed create generate image file"));
            return;
        }

        // insertImage returns the new content URI as a string, or null if the insert fails. That
        // URI is passed to the fragment and later used to delete the entry.
        final String imagePath = createImageFilePathOnMediaStore(activity, file);
        file.delete();
        if (imagePath == null) {
            apiCallback.onCompleted(NcResultBuilder.buildError(
                    apiMetaData.getApiDomain(),
                    NcError.Error.INVALID_PARAMETER.getErrorCode(),
                    "Failed to create image path"));
            return;
        }

        // Runs once sharing finishes. The MediaStore entry is deleted first, whatever the outcome.
        // A null params array is treated as success. Otherwise params[1] is the error code and
        // params[2] the message, and USER_CANCELED is also reported as success, not as an error.
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.SHARE_CONTENT, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                // The delete uses the content URI returned by MediaStore, not the temp file path.
                int result = activity.getContentResolver().delete(Uri.parse(imagePath), null, null);
                LogUtils.d(TAG, "delete file result : %s, %s", imagePath, result);

                if (params != null) {
                    int errorCode = (int) params[1];
                    if (errorCode != NcError.Error.USER_CANCELED.getErrorCode()) {
                        apiCallback.onCompleted(NcResultBuilder.buildError(
                                apiMetaData.getApiDomain(),
                                errorCode,
                                (String) params[2]));
                    } else {
                        apiCallback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                } else {
                    apiCallback.onCompleted(NcResultBuilder.buildSuccess());
                }
                return null;
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("type", "type_image");
        bundle.putString("image_path", imagePath);
        Utils.startNcActivity(activity, ContentSharingFragment.class, bundle);
    }

    /**
     * 시스템 공유 팝업을 보여주는 함수.<br>
     *
     * @param {@code activity} 호출하는 activity {@link Activity} <br>
     * @param {@code message} 공유하고자 하는 메시지 {@link java.lang.String} <br>
     * @param {@code url} 공유하고자 하는 링크 {@link java.lang.String} <br>
     * @param {@code callback} 실패 성공 여부 전달 {@link NcCallback} <br>
     */
    public static void shareLink(final Activity activity, String message, String url, NcCallback callback) {
        shareLink(activity, message, url, callback, null);
    }

    /**
     * 시스템 공유 팝업을 보여주는 함수.<br>
     *
     * @param {@code activity} 호출하는 activity {@link Activity} <br>
     * @param {@code message} 공유하고자 하는 메시지 {@link java.lang.String} <br>
     * @param {@code url} 공유하고자 하는 링크 {@link java.lang.String} <br>
     * @param {@code callback} 실패 성공 여부 전달 {@link NcCallback} <br>
     * @param metaData path 값을 명시하거나, API 호출에 특별한 옵션이 필요한 경우서만 사용하세요. 그렇지 않은 경우 생략할 수 있습니다.
     */
    public static void shareLink(final Activity activity, String message, String url, NcCallback callback, MetaData metaData) {
        final MetaData apiMetaData = MetaData.get(metaData)
                .setApiInfo(TAG, "shareLink", NcDomain.NcUtil_ShareLink);

        NcCallback apiCallback = ApiLogHelper.wrap(callback, apiMetaData);

        final Validate validate = new Validate(apiCallback, apiMetaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("message", message));
        validate.addValidator(new NotEmptyValidator("url", url));
        if (!validate.isValid()) {
            return;
        }

        // Same result rules as shareImage: null params or USER_CANCELED means success, and any
        // other code is passed through with params[2] as the message. Both methods register under
        // the SHARE_CONTENT id.
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.SHARE_CONTENT, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                if (params != null) {
                    int errorCode = (int) params[1];
                    if (errorCode != NcError.Error.USER_CANCELED.getErrorCode()) {
                        apiCallback.onCompleted(NcResultBuilder.buildError(
                                apiMetaData.getApiDomain(),
                                errorCode,
                                (String) params[2]));
                    } else {
                        apiCallback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                } else {
                    apiCallback.onCompleted(NcResultBuilder.buildSuccess());
                }
                return null;
            }
        });

        String linkUrl = url;

        // linkUrl is never null past this point, so the concatenation below cannot produce
        // "httpnull".
        if (linkUrl == null) {
            linkUrl = "";
        }

        // url에 scheme가 없을 경우 http 로 간주한다.
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            linkUrl = "http://" + linkUrl;
        }

        final Bundle bundle = new Bundle();
        bundle.putString("type", "type_link");
        bundle.putString("message", message);
        bundle.putString("link_url", linkUrl);
        Utils.startNcActivity(activity, ContentSharingFragment.class, bundle);
    }

    /**
     * 모바일 앱의 설정 화면을 호출 API v2 <br>
     *
     * @param {@code activity} 호출하는 activity {@link Activity} <br>
     * @param {@code targetType} 호출하는 설정 화면 {@link java.lang.String} <br>
     *                 "alarm" 이면 Android 12 이상에서 정확한 알람 설정 화면, 그 외에는 앱 상세 설정 화면 <br>
     * @param {@code callback} 설정 화면 실행 결과 전달용 Callback <br>
     */
    public static void openAppSettings(Activity activity, String targetType, NcCallback callback){
        openAppSettings(activity, targetType, callback, null);
    }

    /*
     * 모바일 앱의 설정 화면을 호출 API v2({@link #openAppSettings(Activity, String, NcCallback)})
     *
     * @param activity activity
     * @param targetType targetType
     * @param callback 설정 화면 실행 결과 전달용 Callback
     * @param metaData path 값을 명시하거나, API 호출에 특별한 옵션이 필요한 경우서만 사용하세요. 그렇지 않은 경우 생략할 수 있습니다.
     */
    public static void openAppSettings(Activity activity, String targetType, NcCallback callback, MetaData metaData){
        metaData = MetaData.get(metaData)
                .setApiInfo(TAG, "openAppSettings", NcDomain.NcUtil_OpenAppSettings);

        NcCallback apiCallback = ApiLogHelper.wrap(callback, metaData);

        // Normalized before the switch because switching on a null String throws
        // NullPointerException; null becomes "app". Lowercasing lets "ALARM" or "Alarm" match the
        // "alarm" case.
        String normalizedType = targetType == null ? "app" : targetType.toLowerCase();

        final Validate validate = new Validate(apiCallback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        ApiLogManager.get().end(metaData);

        switch (normalizedType) {
            case "alarm":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Success is reported before startActivity runs, so it means the request was
                    // issued. If startActivity throws, the caller has already been told it
                    // succeeded.
                    if (apiCallback != null) {
                        apiCallback.onCompleted(NcResultBuilder.buildSuccess());
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                    // The break sits inside the version check on purpose. Below Android 12 (S),
                    // control falls through into the "app" case and opens the app details screen
                    // instead. Moving the break out of the if would leave older devices with no
                    // screen and no callback.
                    break;
                }
                // Android 12 미만은 앱 상세 설정 화면으로 이동
            case "app":
            default:
                // Same ordering as the alarm branch: success is reported first, then the settings
                // screen is launched.
                if (apiCallback != null) {
                    apiCallback.onCompleted(NcResultBuilder.buildSuccess());
                }
                activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
        }
    }

    /**
     * 전달받은 BASE64 데이터를 파일로 생성
     */
    private static File createImageFile(String encodedImage) {
        OutputStream outputStream = null;
        byte[] data;
        try {
            // Malformed Base64 throws IllegalArgumentException. It is turned into a null return so
            // the caller can report an error instead of crashing.
            data = Base64.decode(encodedImage, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "generateImageFilePath Error-decode : ", e);
            return null;
        }
        File file = null;
        try {
            // Created in the default temp directory with a ".jpg" suffix, whatever format the
            // decoded bytes actually have.
            file = File.createTempFile("ncmop_share", ".jpg");
            // java.nio.file.Files is only available from API 26 (O), so older releases fall back
            // to FileOutputStream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                outputStream = Files.newOutputStream(file.toPath());
            } else {
                outputStream = new FileOutputStream(file);
            }
            outputStream.write(data);
        } catch (IOException e) {
            LogUtils.e(TAG, "generateImageFilePath Error-write : ", e);
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            // Closing happens in finally so the stream is released on both the success and the
            // IOException path.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "generateImageFilePath Error-close : ", e);
            }
        }
        return file;
    }

    /**
     * 파일을 MediaStore 시스템을 이용하여 URI 생성
     */
    private static String createImageFilePathOnMediaStore(Context context, final File file) {
        String imageUri = null;
        if (file != null) {
            try {
                imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), "Share Image", null);
            } catch (FileNotFoundException e) {
                LogUtils.e(TAG, "generateImageFilePath Error-insertImage : ", e);
            }
        }
        return imageUri;
    }

    private static String getAndroidEmulatorName() {
        LogUtils.d(TAG, "getAndroidEmulatorName");

        return NcPreference.getAndroidEmulatorName();
    }


}
