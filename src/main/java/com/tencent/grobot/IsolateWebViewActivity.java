/*
 * Shows one URL in a web view with a close button, locked to landscape or portrait. getOpenIntent
 * packs the URL and an orientation flag. onCreate finishes at once when the URL is empty;
 * otherwise it sets the app contexts, window flags and orientation, prepares WebViews, inflates
 * the layout and loads the URL. On notched screens, the close button's left margin is adjusted
 * once, on the first window-insets dispatch.
 */
package com.tencent.grobot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.nb.component.NBWebView;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Screens;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.utils.TLog;

public class IsolateWebViewActivity extends FragmentActivity implements View.OnSystemUiVisibilityChangeListener {
    private static final String TAG = "IsolateWebViewActivity";
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_IS_LANDSCAPE = "args_landscape";

    private NBWebView webView;
    private View ivClose;


    public static Intent getOpenIntent(Context context, String url, boolean isLandscape) {
        Intent it = new Intent(context, IsolateWebViewActivity.class);
        it.putExtra(ARGS_URL, url);
        it.putExtra(ARGS_IS_LANDSCAPE, isLandscape);
        return it;
    }

    /**
     * Takes the left margin from notchSizeCompat entry 0 when it is non-zero, otherwise from entry
     * 2, plus 10 dp, then converts it to pixels. For example, entry 0 of 30 gives 40 dp; entries 0
     * and 30 at indices 0 and 2 also give 40 dp, still applied on the left. Nothing changes when
     * there is no notch or both entries are 0.
     */
    private void relayoutCloseView() {
        // 全面屏适配
        if(Screens.isNotch()) {
            int[] widthLR = Screens.notchSizeCompat();
            if(ivClose != null && (widthLR[0] != 0 || widthLR[2] != 0)) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)ivClose.getLayoutParams();
                if(widthLR[0] != 0) {
                    mlp.leftMargin = ViewUtils.dip2px(this, widthLR[0] + 10);
                } else {
                    mlp.leftMargin = ViewUtils.dip2px(this, widthLR[2] + 10);
                }
                ivClose.setLayoutParams(mlp);
                ivClose.requestLayout();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String url = intent.getStringExtra(ARGS_URL);

        // Returns before any context slot or window setting is touched.
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "onCreate no url");
            finish();
            return;
        }

        // Slot 1 gets the application context and slot 0 gets this activity, replacing whatever
        // GRobot.setActivity stored there.
        AppContexts.put(1, this.getApplicationContext());
        AppContexts.put(0, this);
        int sdkVer = Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 全面屏适配
        if (sdkVer >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        FuncUtils.hideVirtualNavigation(this);
        // Defaults to landscape when the extra is absent.
        if (intent.getBooleanExtra(ARGS_IS_LANDSCAPE, true)) {
            // 横屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Runs before setContentView, so it happens before the layout creates the NBWebView.
        WebViews.initFromOtherProcess(this);

        setContentView(R.layout.act_isolate_webview);
        webView = findViewById(R.id.wb);
        ivClose = findViewById(R.id.iv_close);
        final View decorView = getWindow().getDecorView();
        if (null != decorView) {
            // The listener removes itself on its first call, so the close button is repositioned
            // only once. Returning v.onApplyWindowInsets(insets) keeps the view's default insets
            // handling.
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    relayoutCloseView();
                    decorView.setOnApplyWindowInsetsListener(null);
                    return v.onApplyWindowInsets(insets);
                }
            });
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String uri = url;
        if(!uri.startsWith("http")) {
            uri = "http://" + uri;
        }

        webView.loadUrl(uri);
    }

    private void setOritation(int oritation) {
        setRequestedOrientation(oritation);
    }

    /**
     * Required by the listener interface; it does nothing here.
     */
    @Override
    public void onSystemUiVisibilityChange(int v) {

    }
}
