/*
 * Asks the pack server where to download a package and reports it to the listener from
 * IPackLoader. request builds a GET query from the debug flag, gameId and openId and passes itself
 * to HTTPS.get as listener. onHttpResponse then finds a JSON text and passes it to
 * resolveRetString, which builds a PackageInfo and calls callListener with code 0 and forcedUpdate
 * false. Failures are only logged, so on any error the listener is never called.
 */
package com.tencent.grobot.pack;

import android.text.TextUtils;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONObject;

public final class PackLoaderV1 extends IPackLoader implements HTTPS.Listener {

    private static final String TAG = "PackLoaderV1";

    public PackLoaderV1(String gameId, String openId, boolean isDebug) {
        super(gameId, openId, isDebug);
    }

    @Override
    public void onHttpResponse(int errCode, String result) {
        if (errCode == 0 && !TextUtils.isEmpty(result)) {
            try {
                JSONObject data = new JSONObject(result);
                // The payload is a JSON string inside a field; optString gives "" when "data" is
                // missing, which sends the code on to try "result".
                String retString = data.optString("data");
                if (!TextUtils.isEmpty(retString)) {
                    resolveRetString(retString);
                } else {
                    retString = data.optString("result");
                    if (!TextUtils.isEmpty(retString)) {
                        resolveRetString(retString);
                    }
                }
            } catch (Exception e) {
                TLog.e(PackLoaderV1.TAG, " onHttpResponse" + e);
            }
        } else if (errCode == 302) {
            if (!TextUtils.isEmpty(result)) {
                TLog.d("NBUpdate 302", "result " + result);
                JSONObject reslt = FuncUtils.parseUrlData(result);
                if (reslt != null) {
                    resolveRetString(reslt.toString());
                } else {
                    TLog.d(PackLoaderV1.TAG, "result null");
                }
            } else {
                TLog.d(PackLoaderV1.TAG, "result null");
            }
        }
    }

    @Override
    public void request() {
        final StringBuilder builder = new StringBuilder();
        // The debug flag picks the test host; the path and query are the same for both hosts.
        if (this.isDebug) {
            builder.append("https://test.packs.example");
        } else {
            builder.append("https://packs.example");
        }
        builder.append("/native/pack/url");

        builder.append("?appKey=APP_KEY_PLACEHOLDER");
        builder.append("&gameId=").append(gameId);
        builder.append("&openId=").append(openId);
        builder.append("&system=Android");

        HTTPS.get(builder.toString(), this);
    }

    public void resolveRetString(String retString) {
        // note: sdkType没用到。
        TLog.d(TAG, "resolveRetString " + retString);
        try {
            JSONObject data = new JSONObject(retString);

            String sdkType = data.optString("sdkType");
            String fileUrl = data.optString("url");
            // fileName is the MD5 of the download URL plus ".zip", so it always equals urlMD5 +
            // ".zip".
            String fileName = MD5Util.getMD5(fileUrl) + ".zip";
            String fileMd5 = data.optString("pack_md5");
            String versionNo = data.optString("version_no");

            final PackageInfo pack = new PackageInfo();
            pack.fileMD5 = fileMd5;
            pack.versionNo = versionNo;
            pack.fileName = fileName;
            pack.downloadUrl = fileUrl;
            pack.urlMD5 = MD5Util.getMD5(fileUrl);

            TLog.d(TAG, "服务器新包 md5 " + fileMd5 + " 版本号 " + versionNo + " fileName " + fileName);
            callListener(0, pack, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
