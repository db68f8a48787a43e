/*
 * Base dialog that puts its window into title-less, full-screen, immersive mode, including the
 * display cutout area on Android P and later. It then calls the subclass hooks initView and then
 * initData. Both hooks run and the context field is set only when the context is a live Activity.
 * showCustomDialog and dismissCustomDialog wrap show and dismiss so that exceptions are logged
 * instead of thrown. dismissCustomDialog calls destoryView as a cleanup hook first.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.ViewUtils;
import com.tencent.up.nb.core.utils.TLog;

public abstract class SafeDialog extends Dialog {
    protected Context context;

    public SafeDialog(Context context) {
        this(context,0);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
        try {
            Window window = getWindow();
            if (window != null) {
                // requestFeature must precede setting any content, which is why it runs here,
                // before initView inflates the layout.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int version = Build.VERSION.SDK_INT;
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (version >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
                View decorView = window.getDecorView();
                if(decorView != null) {
                    int uiOception = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
                    decorView.setSystemUiVisibility(uiOception);
                }
            }
            // Only an Activity that is still alive gets its views set up
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                    || ((Activity) context).isDestroyed()) {
                return;
            }
        } catch (Exception e) {
            // An exception anywhere in the setup above is logged and setup still proceeds to
            // initView.
            TLog.d("TGClubDialog", ".isFinishing " + e);
        }
        // On the early return above this is never reached, so the context field stays null.
        this.context = context;
        initView();
        initData();
    }

    abstract protected void initView();

    /**
     * Runs after initView, so a subclass can use the views it found there.
     */
    protected void initData(){}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the subclass's dismissal path also runs, including
        // destoryView and any overrides.
        dismissCustomDialog();
    }

    public void setFullScreen(boolean full){
        if(full){
            // Writes the screen size into the window's attribute object. This needs the context
            // field to be set.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Point point = ViewUtils.getScreenSize(context);
            lp.width = point.x;
            lp.height = point.y;
        }
    }

    public void showCustomDialog() {
        try {
            // Skipping show when already showing avoids a second show call. Failures are logged
            // rather than thrown.
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            TLog.e("TGClubVDialog","mDialog.show();" + e);
        }
    }

    public void dismissCustomDialog() {
        try {
            TLog.d("TGClubVDialog", "dismissCustomDialog");
            // The cleanup hook runs before dismiss, and an exception from either is logged rather
            // than thrown.
            destoryView();
            dismiss();
        } catch (Exception e) {
            TLog.e("TGClubVDialog","mDialog.dismiss();" + e);
        }
    }

    protected void destoryView(){}
}
