/*
 * Provides the base fragment for the SDK's screens: it inflates the subclass layout, styles the
 * window's system bars and exposes a shared progress spinner. Android calls it in lifecycle order.
 * onCreate either creates the spinner or, when the state bundle carries the flag written by
 * onSaveInstanceState, finishes the host activity instead. onCreateView then picks the dark or
 * light layout from the NcStyle singleton, colors both bars and runs the subclass onCreateView()
 * hook. onViewCreated and onDetach add and clear the layout-no-limits window flag under the same
 * notch and API checks.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public abstract class BaseNcFragment extends Fragment {

    private static final String TAG = BaseNcFragment.class.getSimpleName();
    /**
     * Bundle key written by onSaveInstanceState; onCreate reads it to tell a recreated fragment
     * from a fresh one.
     */
    private static final String KEY_IS_SAVED_INSTANCE_STATE = "is_saved_instance_state";

    protected View mRootView;
    protected Context mContext;

    /**
     * Set to true only by finish(), and only when an activity was attached.
     */
    protected boolean isFinished = false;

    protected ProgressSpinnerDialog mProgressSpinner;

    /**
     * Read only in onViewCreated, so a subclass must set it before the view is created for it to
     * take effect.
     */
    protected boolean mUseCutoutArea = true;

    protected abstract int getLayoutResId();

    /**
     * Returning 0 keeps the dark layout even under the light theme, because onCreateView uses this
     * id only when it is above 0.
     */
    protected int getDiffThemeLayoutResId() {
        return 0;
    }

    /**
     * Runs inside the final onCreateView after mRootView and mContext are assigned, so a subclass
     * can look up its views here.
     */
    protected void onCreateView() {
        // implemented by sub class
    }

    protected boolean onBackPressed() {
        return false;
    }

    /**
     * The subclass hook runs before finish() so it still sees an attached activity.
     */
    private void preventRestoreActivity() {
        onFinishActivityWhenRestoreState();
        finish();
    }

    protected void onFinishActivityWhenRestoreState() {
        // implemented by sub class
    }

    protected void showProgress() {
        showProgress(true);
    }

    protected void showProgress(boolean isDimBehind) {
        showProgress(isDimBehind, true);
    }

    /**
     * Does nothing when onCreate took the restore path, because mProgressSpinner is then never
     * created.
     */
    protected void showProgress(boolean isDimBehind, boolean cancelable) {
        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(isDimBehind);
            mProgressSpinner.setCancelable(cancelable);
            mProgressSpinner.show();
        }
    }

    /**
     * Skips the dismiss while the activity is finishing; the spinner reference is kept either way.
     */
    protected void dismissProgress() {
        if (mProgressSpinner != null) {
            final Activity activity = getActivity();

            if (activity != null && !activity.isFinishing()) {
                mProgressSpinner.dismiss();
            }
        }
    }

    protected void finish() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        this.isFinished = true;

        activity.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.i(TAG, "onCreate!");

        // A true flag means this instance is being rebuilt from saved state; the host is finished
        // and returns early, so the spinner stays null.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_SAVED_INSTANCE_STATE)) {
            preventRestoreActivity();
            return;
        }

        mProgressSpinner = new ProgressSpinnerDialog(getActivity());
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();

        // Re-applies the current language code to this context before any layout is inflated, so
        // inflated text uses it.
        NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());

        ResourceUtils.setResource(mContext);

        int layoutResId = getLayoutResId();
        int layoutResId2 = getDiffThemeLayoutResId();
        String colorCode;

        int theme = NcStyle.get().getThemeType().getTypeValue();

        // A layout id of 0 or less skips inflation and the hook, and the method returns whatever
        // mRootView already holds, null for a new instance. Example: theme LIGHT (value 1) with a
        // light layout id of 0 takes the else branch and uses the dark layout and #171717 bars.
        if(layoutResId > 0) {
            if(theme == NcStyle.Type.LIGHT.getTypeValue() && layoutResId2 > 0) {
                mRootView = inflater.inflate(layoutResId2, null);
                colorCode = "#FFFFFF";
                setStatusBarThemeLight();
            } else {
                mRootView = inflater.inflate(layoutResId, null);
                colorCode = "#171717";
            }

            // Both the status bar and the navigation bar get the same color, white for the light
            // layout and #171717 otherwise.
            if(getActivity() != null) {
                getActivity().getWindow().setStatusBarColor(Color.parseColor(colorCode));
                getActivity().getWindow().setNavigationBarColor(Color.parseColor(colorCode));
            }

            onCreateView();
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");


        // Progress Dialog
        if (mProgressSpinner != null) {
            // Only the reference is dropped here; dismissProgress is not called.
            mProgressSpinner = null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Mirrors the check in onViewCreated, so the no-limits flag added there is removed when
        // the fragment detaches.
        if (!NcEnvironment.get().isNotchScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.i(TAG, "onResume");

        // Runs on every resume, so the immersive setting is applied again after the window returns
        // to the foreground.
        Utils.setSystemUI(getActivity().getWindow(), NcEnvironment.get().isImmersiveModeEnabled());

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The flag is added after the superclass has written its own state into the same bundle.
        super.onSaveInstanceState(outState);

        (outState).putBoolean(KEY_IS_SAVED_INSTANCE_STATE, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.i(TAG, "onStart : " + getClass());
    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtils.i(TAG, "onStop");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the cutout check below, for every fragment regardless of mUseCutoutArea.
        Utils.setNotchScreen(getActivity().getWindow());

        // Applies only on API 28 or later and only when NcEnvironment reports no notch screen.
        if (!NcEnvironment.get().isNotchScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (mUseCutoutArea) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

    }

    protected void setStatusBarThemeLight() {

        if(getActivity() != null) {
            // Sets the light-status-bar flag so the icons stay readable on the white bar chosen in
            // onCreateView.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
