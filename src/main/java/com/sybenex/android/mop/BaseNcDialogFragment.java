/*
 * Base for the SDK's full-screen DialogFragments. It remembers the host context, prepares one
 * progress spinner in onCreate, and builds a translucent, untitled dialog that fills the window.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;

/**
 * SDK 의 전체 화면 팝업(프레임워크 DialogFragment, activity.getFragmentManager() 로 띄운다)의 기본
 */
public abstract class BaseNcDialogFragment extends DialogFragment {
    protected Context mContext;
    protected ProgressSpinnerDialog mProgressSpinner;
    protected boolean isFinished = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the Activity when onAttach has not set the context.
        if (mContext == null) mContext = getActivity();
        // The spinner exists only from onCreate on, so showProgress called before that does
        // nothing.
        mProgressSpinner = new ProgressSpinnerDialog(getActivity());
    }

    /**
     * 화면 전체를 덮는 투명한 제목 없는 Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        if (dialog.getWindow() != null) {
            // The layout is set after the theme is applied, so the window covers the whole screen
            // instead of the default dialog size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    protected void showProgress() {
        // The default is a dimmed background that the user can cancel.
        showProgress(true, true);
    }

    protected void showProgress(boolean isDimBehind, boolean cancelable) {
        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(isDimBehind);
            mProgressSpinner.setCancelable(cancelable);
            mProgressSpinner.show();
        }
    }

    protected void dismissProgress() {
        Activity activity = getActivity();
        // Skipped when the Activity is gone or finishing, so dismissal never touches a window that
        // is being torn down.
        if (mProgressSpinner != null && activity != null && !activity.isFinishing()) {
            mProgressSpinner.dismiss();
        }
    }
}
