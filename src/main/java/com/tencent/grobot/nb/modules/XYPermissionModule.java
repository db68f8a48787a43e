/*
 * Lets Hippy scripts check, request and list this app's Android permissions. checkState and
 * requestPermission take an int type (1 means photo storage, any other value the microphone), call
 * VoiceDelegate or SavePhotoDelegate, and resolve 1 or 0. getPermission and setPermission take the
 * type as a string, map it through systemPermissions and resolve a HippyMap with "code" and
 * "permission_state", where 0 means granted. setPermission parks its promise in promiseCache when
 * it shows the system prompt, and onRequestPermissionsResult settles and removes that promise when
 * called with the matching request code.
 */
package com.tencent.grobot.nb.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.grobot.photo.SavePhotoDelegate;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.voice.VoiceDelegate;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.HashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

@HippyNativeModule(name = "XYPermissionModule")
public class XYPermissionModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYPermissionModule";

    /**
     * Passed to requestPermissions in setPermission; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int PERMISSION_CODE = 1001;

    /**
     * Keyed by Android permission name, so a second setPermission for the same permission replaces
     * the earlier pending promise. Each promise is held until onRequestPermissionsResult settles
     * it.
     */
    private final Map<String, Promise> promiseCache = new HashMap<>();
    /**
     * Initial capacity 26, but only two types are put; get returns null for any other type, which
     * getPermission and setPermission reject as an invalid type.
     */
    private final SparseArray<String> systemPermissions = new SparseArray<>(26);

    public XYPermissionModule(HippyEngineContext context) {
        super(context);
        // The same numbering as checkState and requestPermission: 0 the microphone, 1 the photo
        // album (the storage SavePhotoDelegate writes to).
        systemPermissions.put(0, android.Manifest.permission.RECORD_AUDIO);
        systemPermissions.put(1, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A new VoiceDelegate is built on the host context for each call; the result is 1 if it
     * reports the permission, else 0.
     */
    public int checkMicrophoneAuth() {
        final Context activity = AppContexts.host();
        VoiceDelegate delegate = new VoiceDelegate(activity);
        return delegate.checkVoicePermission() ? 1 : 0;
    }

    public int checkPhotoAuth() {
        final Context activity = AppContexts.host();
        SavePhotoDelegate delegate = new SavePhotoDelegate(activity);
        return delegate.checkStoragePermission() ? 1 : 0;
    }

    @HippyMethod(name="checkState")
    public void checkState(int type, Promise promise) {
        // Unlike getPermission, there is no invalid type here: 0, 2 or -5 all check the
        // microphone.
        if (type != 1) {
            promise.resolve(checkMicrophoneAuth());
        } else {
            promise.resolve(checkPhotoAuth());
        }
    }
    
    /**
     * Lists every permission the package declares, each as 0 if granted and 1 if not, which is the
     * reverse of checkState's 1-for-granted.
     */
    @HippyMethod(name="getAllPermission")
    public void getAllPermission(Promise promise) {
        // Despite its name, this map also carries the success result.
        final HippyMap invalidParamErrorMap = new HippyMap();
        final Context activity = AppContexts.host();
        if (activity == null) {
            invalidParamErrorMap.pushInt("code", 1);
            invalidParamErrorMap.pushString("msg", "Context is null.");
            promise.reject(invalidParamErrorMap);
            return;
        }

        String packageName = activity.getPackageName();
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            HippyMap permissionMap = new HippyMap();
            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                String requestPermission = pi.requestedPermissions[i];
                // requestedPermissionsFlags runs parallel to requestedPermissions; a set
                // REQUESTED_PERMISSION_GRANTED bit at index i gives that name the value 0.
                if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    permissionMap.pushInt(requestPermission, 0);
                } else {
                    permissionMap.pushInt(requestPermission, 1);
                }
            }

            invalidParamErrorMap.pushInt("code", 0);
            invalidParamErrorMap.pushMap("permission", permissionMap);
            promise.resolve(invalidParamErrorMap);

        } catch (PackageManager.NameNotFoundException e) {
            invalidParamErrorMap.pushInt("code", 1);
            invalidParamErrorMap.pushString("msg", "no app info, package=" + packageName);
            promise.reject(invalidParamErrorMap);
        }
    }

    @HippyMethod(name="getPermission")
    public void getPermission(String typeStr, Promise promise) {
        final HippyMap errMap = new HippyMap();

        final Context activity = AppContexts.host();
        if (activity == null) {
            errMap.pushInt("code", 1);
            errMap.pushString("msg", "Context is null.");
            promise.reject(errMap);
            return;
        }

        try {
            // "1" maps to storage and "0" to the microphone; "5" gives a null entry, and "abc"
            // throws NumberFormatException, and both end in the same rejection.
            int type = Integer.parseInt(typeStr);
            String permissionStr = systemPermissions.get(type);
            if (TextUtils.isEmpty(permissionStr)) {
                errMap.pushInt("code", 1);
                errMap.pushString("msg", "type is invalid, type=" + typeStr);
                promise.reject(errMap);
            } else {
                // Reads the current grant state only; no prompt is shown.
                boolean isApproved = ContextCompat.checkSelfPermission(activity, permissionStr) == PackageManager.PERMISSION_GRANTED;
                errMap.pushInt("code", 0);
                errMap.pushInt("permission_state", isApproved ? 0 : 1);
                promise.resolve(errMap);
            }
        } catch (NumberFormatException e) {
            errMap.pushInt("code", 1);
            errMap.pushString("msg", "type is invalid, type=" + typeStr);
            promise.reject(errMap);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a single-permission result with request code 1001 is handled; anything else leaves
        // any cached promise in place.
        if (requestCode == PERMISSION_CODE && permissions.length == 1 && grantResults.length == 1) {

            HippyMap errMap = new HippyMap();
            Promise promise = promiseCache.get(permissions[0]);
            // No pending promise for this permission, so there is nothing to settle.
            if (promise == null) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                errMap.pushInt("code", 0);
                errMap.pushInt("permission_state", 0);
                promise.resolve(errMap);
            } else {
                errMap.pushInt("code", 1);
                errMap.pushString("msg", "setPermission failed");
                promise.reject(errMap);
            }
            // Removed only after settling, so a later result for the same permission finds nothing
            // and returns early.
            promiseCache.remove(permissions[0]);
        }
    }

    @HippyMethod(name="openSetting")
    public void openSetting() {
        Context context = AppContexts.host();
        if (context != null) {
            Intent localIntent = new Intent();
            String packageName = context.getPackageName();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and the host
            // context is not known to be an Activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri packageUri = Uri.fromParts("package", packageName, null);
            // The "package" URI selects this app's own details page; with a null context nothing
            // happens, and no result is returned.
            localIntent.setData(packageUri);
            context.startActivity(localIntent);
        }
    }

    /**
     * Calls the delegate's request and then resolves with the permission state as checked right
     * after that call returns.
     */
    public void requestMicrophoneAuth(Promise promise) {
        final Context activity = AppContexts.host();


        VoiceDelegate delegate = new VoiceDelegate(activity);
        delegate.requestVoicePermission();

        promise.resolve(delegate.checkVoicePermission() ? 1 : 0);
    }

    /**
     * 请求权限
     */
    @HippyMethod(name="requestPermission")
    public void requestPermission(int type, Promise promise) {
        if (type != 1) {
            requestMicrophoneAuth(promise);
        } else {
            requestPhotoAuth(promise);
        }
    }

    /**
     * 打开权限申请界面
     */
    @HippyMethod(name="setPermission")
    public void setPermission(String typeStr, Promise promise) {
        final HippyMap errMap = new HippyMap();
        final Context activity = AppContexts.host();
        if (activity == null) {
            errMap.pushInt("code", 1);
            errMap.pushString("msg", "Context is null.");
            promise.reject(errMap);
            return;
        }

        try {
            int type = Integer.parseInt(typeStr);
            String permissionStr = systemPermissions.get(type);
            if (TextUtils.isEmpty(permissionStr)) {
                errMap.pushInt("code", 1);
                errMap.pushString("msg", "type is invalid, type=" + typeStr);
                promise.reject(errMap);
            } else {
                boolean isApproved = ContextCompat.checkSelfPermission(activity, permissionStr) == PackageManager.PERMISSION_GRANTED;
                // Not granted: only an Activity can show the system prompt, so the promise is
                // parked until onRequestPermissionsResult.
                if (!isApproved) {
                    if (activity instanceof Activity) {
                        ((Activity) activity).requestPermissions(new String[]{permissionStr}, PERMISSION_CODE);
                        // Keyed by permission name, so a pending promise for the same permission
                        // is replaced and never settled.
                        promiseCache.put(permissionStr, promise);
                    } else {
                        errMap.pushInt("code", 0);
                        // No Activity means no prompt; -1 tells the script the state could not be
                        // asked for.
                        errMap.pushInt("permission_state", -1);
                        promise.resolve(errMap);
                    }
                } else {
                    errMap.pushInt("code", 0);
                    // Already granted resolves at once, with no prompt and nothing cached.
                    errMap.pushInt("permission_state", 0);
                    promise.resolve(errMap);
                }
            }
        } catch (NumberFormatException e) {
            errMap.pushInt("code", 1);
            errMap.pushString("msg", "type is invalid, type=" + typeStr);
            promise.reject(errMap);
        }
    }

    /**
     * Same pattern as requestMicrophoneAuth, for storage through SavePhotoDelegate.
     */
    public void requestPhotoAuth(Promise promise) {
        final Context activity = AppContexts.host();

        SavePhotoDelegate delegate = new SavePhotoDelegate(activity);
        delegate.requestStoragePermission();
        promise.resolve(delegate.checkStoragePermission() ? 1 : 0);
    }
}
