/*
 * Same pack lookup as PackLoaderV1 against the "nburl" endpoint, with a version query parameter
 * added. onHttpResponse checks the server's errCode, then that the echoed appKey, gameId and
 * system match this request. It then reads "md5" and "forced" from the query of realLink. Any
 * failure calls callListener with a non-zero code and a null pack, so the listener hears about
 * errors as well as success.
 */
package com.tencent.grobot.pack;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackLoaderV2 extends IPackLoader implements HTTPS.Listener {

    private static final String TAG = "PackLoaderV2";

    public PackLoaderV2(String gameId, String openId, boolean isDebug) {
        super(gameId, openId, isDebug);
    }

    @Override
    public void onHttpResponse(int errCode, String result) {
        if (errCode == 0 && !TextUtils.isEmpty(result)) {

            try {
                JSONObject data = new JSONObject(result);
                // A missing errCode counts as -1, a failure.
                int retcode = data.optInt("errCode", -1);

                if (retcode == 0) {
                    JSONObject reslt = data.optJSONObject("data");
                    if (reslt != null) {
                        String appKey = reslt.optString("appKey");
                        String gameId = reslt.optString("gameId");
                        String system = reslt.optString("system");

                        // The reply must echo the values this request sent; a reply for another
                        // game or platform is reported as -1.
                        if ("APP_KEY_PLACEHOLDER".equals(appKey)
                                && this.gameId.equals(gameId)
                                && "Android".equals(system)) {

                            // The details travel as query parameters of realLink: a query of
                            // "md5=abc&forced=1" gives fileMD5 "abc" and forcedUpdate true, while
                            // any forced value other than "1" leaves it false.
                            String realUrl = reslt.optString("realLink");
                            boolean forcedUpdate = false;

                            if (!TextUtils.isEmpty(realUrl)) {
                                try {
                                    Uri uri = Uri.parse(realUrl);
                                    String md5 = uri.getQueryParameter("md5");
                                    String forced = uri.getQueryParameter("forced");

                                    if (!TextUtils.isEmpty(md5)) {
                                        final PackageInfo pack = new PackageInfo();
                                        pack.fileMD5 = md5;
                                        // The version number comes from the reply's "reqVersion"
                                        // field, not from the link.
                                        pack.versionNo = reslt.optString("reqVersion");
                                        pack.fileName = MD5Util.getMD5(realUrl) + ".zip";
                                        pack.downloadUrl = realUrl;
                                        pack.urlMD5 = MD5Util.getMD5(realUrl);
                                        if ("1".equals(forced)) {
                                            forcedUpdate = true;
                                        }
                                        callListener(0, pack, forcedUpdate);
                                    } else {
                                        callListener(-1, null, forcedUpdate);
                                        return;
                                    }

                                } catch (NullPointerException | UnsupportedOperationException e) {
                                    callListener(-1, null, forcedUpdate);
                                    return;
                                }
                            } else {
                                callListener(-1, null, forcedUpdate);
                                return;
                            }
                        } else {
                            callListener(-1, null, false);
                            return;
                        }
                    } else {
                        callListener(-1, null, false);
                        return;
                    }
                } else {
                    callListener(retcode, null, false);
                    return;
                }
            } catch (JSONException e) {
                TLog.e(PackLoaderV2.TAG, " onHttpResponse" + e);
                callListener(-1, null, false);
                return;
            }
        } else {
            // A transport failure passes its own error code through unchanged.
            callListener(errCode, null, false);
        }
    }

    @Override
    public void request() {
        final StringBuilder builder = new StringBuilder();
        if (isDebug) {
            builder.append("https://test.packs.example");
        } else {
            builder.append("https://packs.example");
        }
        builder.append("/native/pack/nburl");

        builder.append("?appKey=APP_KEY_PLACEHOLDER");
        builder.append("&gameId=").append(gameId);
        builder.append("&openId=").append(openId);
        builder.append("&system=Android");
        builder.append("&version=").append("3.15.2a");

        HTTPS.get(builder.toString(), this);
    }

}
