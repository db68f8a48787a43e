package com.tencent.grobot.nb.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HippyController(name = "NBWebView")
public class NBWebViewController extends HippyViewController<NBWebView> {
    private static final String TAG = "NBWebViewController";

    /**
     * The empty default makes parseColor throw; that is caught, and the current background is
     * kept.
     */
    @HippyControllerProps(defaultString = "", defaultType = "string", name = "bgColor")
    public void bgColor(NBWebView nbWebView, String str) {
        try {
            nbWebView.bgColor(Color.parseColor(str));
        } catch (IllegalArgumentException e) {
            TLog.d(TAG, "bgColor failed, ex=" + e.getMessage());
        }
    }

    @HippyControllerProps(defaultString = "", defaultType = "string", name = "pageUrl")
    public void setUrl(NBWebView nBWebView, String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        nBWebView.loadUrl(url);
    }

    /**
     * Expects an array of objects like {"prefix": "...", "errUrl": "..."}. Entries without a
     * prefix are skipped, and a missing errUrl means no fallback. Invalid JSON, including the
     * empty default, adds nothing.
     */
    @HippyControllerProps(defaultString = "", defaultType = "string", name = "jumpList")
    public void jumplist(NBWebView nBWebView, String str) {
        try {
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("prefix", null);
                    if (!TextUtils.isEmpty(optString)) {
                        nBWebView.addJumpItem(optString, optJSONObject.optString("errUrl", ""));
                    }
                }
            }
        } catch (JSONException e) {
            TLog.d(TAG, "jumplist parsed json failed." + e.getMessage());
        }
    }

    @Override
    protected void onManageChildComplete(NBWebView htmlContainer) {
        TLog.d(TAG, "onManageChildComplete");
    }

    @Override
    public void dispatchFunction(NBWebView nBWebView, String str, HippyArray hippyArray) {
        if (str.equals("loadPage")) {
            nBWebView.loadUrl(hippyArray.getString(0));
        }
        super.dispatchFunction(nBWebView, str, hippyArray);
    }

    @Override
    protected NBWebView createViewImpl(Context context) {
        return new NBWebView(context);
    }
}
