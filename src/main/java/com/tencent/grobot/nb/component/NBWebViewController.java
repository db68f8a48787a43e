/*
 * Binds the NBWebView view to Hippy under the same name, turning the bgColor, pageUrl and jumpList
 * properties and the loadPage function into calls on the view.
 */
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

    @HippyControllerProps(defaultString = "", defaultType = "string", name = "bgColor")
    public void bgColor(NBWebView nbWebView, String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, including the
        // empty default, so such values are logged and the previous background stays.
        try {
            nbWebView.bgColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            TLog.d(TAG, "bgColor failed, ex=" + e.getMessage());
        }
    }

    @HippyControllerProps(defaultString = "", defaultType = "string", name = "pageUrl")
    public void setUrl(NBWebView nbWebView, String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        nbWebView.loadUrl(url);
    }

    @HippyControllerProps(defaultString = "", defaultType = "string", name = "jumpList")
    public void jumplist(NBWebView nbWebView, String jumpList) {
        try {
            // Expects an array of objects like {"prefix":"weixin:","errUrl":"..."}; the empty
            // default and other invalid JSON throw JSONException and register nothing.
            JSONArray items = new JSONArray(jumpList);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    String prefix = item.optString("prefix", null);
                    // Items without a prefix are skipped; a missing errUrl gives an empty
                    // fallback, so a failure to open that prefix loads nothing.
                    if (!TextUtils.isEmpty(prefix)) {
                        nbWebView.addJumpItem(prefix, item.optString("errUrl", ""));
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
    public void dispatchFunction(NBWebView nbWebView, String functionName, HippyArray hippyArray) {
        if (functionName.equals("loadPage")) {
            // The URL is the first argument and is passed as is, without the http prefix that
            // pageUrl adds.
            nbWebView.loadUrl(hippyArray.getString(0));
        }
        // The superclass is called for every function name, loadPage included.
        super.dispatchFunction(nbWebView, functionName, hippyArray);
    }

    @Override
    protected NBWebView createViewImpl(Context context) {
        return new NBWebView(context);
    }
}
