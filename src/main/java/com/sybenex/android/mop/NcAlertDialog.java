/*
 * Wraps an AlertDialog.Builder for an alert with a title, a message and one button. With a null
 * Activity every call does nothing.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 웹 페이지가 요청한 알림 창 (제목, 내용, 확인 버튼)
 */
public class NcAlertDialog {
    private final AlertDialog.Builder builder;
    private final Activity activity;

    public NcAlertDialog(Activity activity) {
        this.activity = activity;
        this.builder = activity == null ? null : new AlertDialog.Builder(activity);
    }

    public void setTitle(String title) {
        if (builder != null) builder.setTitle(title);
    }

    public void setMessage(String message) {
        if (builder != null) builder.setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        if (builder != null) builder.setPositiveButton(text, listener);
    }

    public void show() {
        // Nothing is shown over an Activity that is already finishing.
        if (builder != null && !activity.isFinishing()) builder.show();
    }
}
