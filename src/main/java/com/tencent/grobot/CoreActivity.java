/*
 * Hosts one session screen. onCreate reads the Session that getOpenIntent put in the intent,
 * builds its SessionBusiness, fixes the window and orientation, and asks the business to show
 * itself. The business field is the shared state: back presses, configuration changes, the close
 * receiver and onDestroy all consult it. A non-null business tells onDestroy that the receiver,
 * context slot and lifecycle entry were registered. Other code closes the screen by sending the
 * broadcast built by getCloseIntent. The receiver finishes the activity only when that broadcast's
 * module matches the session's module name.
 */
package com.tencent.grobot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.LifeCycle;
import com.tencent.up.nb.core.utils.TLog;

import java.lang.ref.WeakReference;

public class CoreActivity extends FragmentActivity implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Both keys are read back only inside this class: the session by onCreate and the module name
     * by the close receiver.
     */
    private static final String ARGS_TYPE = "args_type";
    private static final String ARGS_MODULE = "args_module";

    private static final String TAG = "CoreActivity";

    /**
     * Stays null when the intent carries no session, which makes onDestroy skip all cleanup.
     */
    private SessionBusiness business = null;

    private TerminalBroadcastReceiver terminalBroadcastReceiver;

    /**
     * The session travels as a Parcelable extra. NO_ANIMATION suppresses the enter transition,
     * which pairs with the zero exit transition set in the close receiver.
     */
    public static Intent getOpenIntent(Context context, Session type) {
        Intent it = new Intent(context, CoreActivity.class);
        it.putExtra(ARGS_TYPE, type);
        it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return it;
    }

    /**
     * The intent names only an action, with no target component. Any receiver registered for that
     * action gets it and decides from the module extra whether to close.
     */
    public static Intent getCloseIntent(Context context, String module) {
        Intent it = new Intent("com.tencent.grobot.internal.action_close");
        it.putExtra(ARGS_MODULE, module);
        return it;
    }

    private void setActivityFocusHighlight() {
        ViewGroup vg = (ViewGroup)getWindow().getDecorView();
        setFocusHighlight(vg);
    }

    /**
     * Walks the whole view tree depth-first and turns off the default focus highlight on every
     * group and leaf. Below API 26 the walk still recurses but changes nothing.
     */
    private void setFocusHighlight(View v) {
        if(v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            if (Build.VERSION.SDK_INT >= 26) {
                vg.setDefaultFocusHighlightEnabled(false);
            }

            for(int i = 0;i < vg.getChildCount();++i) {
                View child = vg.getChildAt(i);
                if(child instanceof ViewGroup){
                    setFocusHighlight(child);
                }else {
                    if (Build.VERSION.SDK_INT >= 26) {
                        child.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                v.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /**
     * Runs after business.show(this), so the highlight walk covers whatever views show attached to
     * the decor. It then notifies the native side that the screen is up.
     */
    private void viewInitOnCreated() {
        FuncUtils.noFocus(this);
        FuncUtils.hideVirtualNavigation(this);

        setActivityFocusHighlight();

        JNIManager.onGRobotShow();
    }


    @Override
    public void onBackPressed() {
        // The business gets the first say. If it returns true, it has consumed the back press and
        // the activity stays open.
        if (null == business || !business.onBackPressed(this)) {
            super.onBackPressed();
            TLog.d(TAG, "onBackPressed finish");
        } else {
            TLog.d(TAG, "onBackPressed no finish");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FuncUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the session's sensor orientation on every configuration change, so business
        // must already be set by onCreate.
        setOritation(business.session().isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Session type = getIntent().getParcelableExtra(ARGS_TYPE);
        // Returns before anything is registered, so business stays null and onDestroy has nothing
        // to undo.
        if (null == type) {
            TLog.d(TAG, "onCreate no session.");
            finish();
            return;
        }
        business = Sessions.newBusiness(type);

        int sdkVer = Build.VERSION.SDK_INT;
        // Translucent status plus short-edge cutout mode on API 28+ lets content extend into the
        // status area and the cutout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 全面屏适配
        if (sdkVer >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }


        FuncUtils.hideVirtualNavigation(this);
        // Requests a sensor orientation only when the current request is not already the matching
        // fixed one. A landscape session whose requested orientation is LANDSCAPE keeps it;
        // otherwise it becomes SENSOR_LANDSCAPE, which allows both landscape rotations.
        if (type.isLandscape()) {
            // 横屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        boolean show = business.show(this);
        // finish() does not stop this method, so the receiver, context slot and lifecycle entry
        // are still registered below and are undone in onDestroy.
        if (!show) {
            finish();
        }
        viewInitOnCreated();

        IntentFilter it = new IntentFilter();
        it.addAction("com.tencent.grobot.internal.action_close");
        terminalBroadcastReceiver = new TerminalBroadcastReceiver(this);
        // From API 33, registerReceiver requires an export flag. NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(terminalBroadcastReceiver, it, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(terminalBroadcastReceiver, it);
        }


        // 在 Activity.onCreate 里面, 设置 main_ctx
        AppContexts.put(2, this);

        // Paired with LifeCycle.remove in onDestroy.
        LifeCycle.put(business);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered would throw. A non-null business is
        // the marker that onCreate reached the registration steps.
        if(business != null) {
            this.unregisterReceiver(terminalBroadcastReceiver);

            AppContexts.delete(2);

            LifeCycle.remove(business);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the LifeCycle.resume(false) call in onResume.
        LifeCycle.pause(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each return to the foreground, not only at creation.
        FuncUtils.hideSoftkeyboard();
        FuncUtils.hideVirtualNavigation(this);

        LifeCycle.resume(false);
    }

    private void setOritation(int oritation) {
        setRequestedOrientation(oritation);
    }

    /**
     * Holds the activity only weakly, so the registered receiver does not keep it reachable. A
     * broadcast that arrives after the activity is collected is ignored.
     */
    private final static class TerminalBroadcastReceiver extends BroadcastReceiver {
        final WeakReference<CoreActivity> actPtr;
        public TerminalBroadcastReceiver(CoreActivity ctx) {
            this.actPtr = new WeakReference<>(ctx);

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final CoreActivity act = this.actPtr.get();
            String action = intent.getAction();

            String module = intent.getStringExtra(ARGS_MODULE);
            if (null != act && "com.tencent.grobot.internal.action_close".equals(action)) {
                //do close
                TLog.d(TAG, "receive terminal broadcast, module=" + module);
                // With no business there is no module to compare, so any close broadcast finishes
                // the screen and tears down the keyboard listener and the manager.
                if(act.business == null) {
                    act.finish();
                    FuncUtils.hideSoftkeyboard();
                    NativeManager.getInstance().releaseKeyBoardListener();
                    GRobotManager.onDestroy();
                } else {
                    Session s = act.business.session();
                    // Only the screen whose session module name equals the extra closes. A
                    // broadcast without a module extra gives null, which never matches.
                    if (s.moduleName().equals(module)) {
                        act.finish();
                        act.overridePendingTransition(0, 0);
                        SessionBusiness.cleanSession(s);
                    }
                }
            }
        }
    }

    /**
     * Only logs the new visibility flags; nothing reacts to them.
     */
    @Override
    public void onSystemUiVisibilityChange(int v) {
        TLog.d(TAG, "onSystemUiVisibilityChange, v=" +v);
    }
}
