package com.tencent.grobot.pack;

import android.text.TextUtils;

import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a module's own request url for its pack: a GET answering
 * {"downloadUrl": ..., "fileMD5": ..., "isLastPkg": true|false}. A transport error passes its code
 * on; a reply without downloadUrl or not JSON gives -1.
 */
public final class PackLoaderNB extends IPackLoader implements HTTPS.Listener {
    private final String requestUrl;

    public PackLoaderNB(String requestUrl) {
        super("", "", false);
        this.requestUrl = requestUrl;
    }

    @Override
    public void request() {
        if (!HTTPS.get(requestUrl, this)) {
            callListener(-101, null, false);
        }
    }

    @Override
    public void onHttpResponse(int code, String data) {
        if (code != 0) {
            callListener(code, null, false);
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            String downloadUrl = json.optString("downloadUrl", "");
            if (TextUtils.isEmpty(downloadUrl)) {
                callListener(-1, null, false);
                return;
            }
            PackageInfo pack = new PackageInfo();
            pack.downloadUrl = downloadUrl;
            pack.fileMD5 = json.optString("fileMD5", "");
            pack.urlMD5 = MD5Util.getMD5(downloadUrl);
            pack.fileName = pack.urlMD5 + ".zip";
            callListener(0, pack, json.optBoolean("isLastPkg", false));
        } catch (JSONException e) {
            callListener(-1, null, false);
        }
    }
}
