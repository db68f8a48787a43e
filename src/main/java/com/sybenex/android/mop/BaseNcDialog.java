/*
 * Base for SDK dialogs that defaults to a translucent, untitled theme and can show a progress
 * spinner above itself.
 */
package com.sybenex.android.mop;

import android.app.Dialog;
import android.content.Context;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;

/**
 * SDK 팝업의 기본. 생성자에서 mContext 를 정한 뒤 setupUi() 로 화면을 만든다.
 */
public abstract class BaseNcDialog extends Dialog {
    protected Context mContext;
    private ProgressSpinnerDialog mProgressSpinner;

    public BaseNcDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public BaseNcDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // setupUi runs inside this constructor, before any subclass field initializers run, so an
        // override may rely only on mContext and state set up here.
        setupUi();
    }

    protected void setupUi() {
    }

    public void showProgress() {
        // The spinner is built on first use and reused after that.
        if (mProgressSpinner == null) {
            mProgressSpinner = new ProgressSpinnerDialog(mContext);
        }
        mProgressSpinner.show();
    }

    public void dismissProgress() {
        if (mProgressSpinner != null && mProgressSpinner.isShowing()) {
            mProgressSpinner.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
