/*
 * Full-screen dialog for a full device-registration limit, with a confirm button that cancels it
 * and a button that opens the device-management web page. Instances come only from build, which
 * stores the metadata later passed to the web view. setupUi inflates the layout, sets it as
 * content, styles both buttons and routes their clicks to the single onClick. Web view failures
 * reuse the base class popup path.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class TwoFactorAuthDeviceLimitExceedInfoDialog extends TwoFactorAuthBaseDialog implements View.OnClickListener {
    private final static String TAG = TwoFactorAuthDeviceLimitExceedInfoDialog.class.getSimpleName();

    private NcButton mBtnConfirm;
    private NcButton mBtnDeviceRegistrationManager;

    /**
     * The constructor is private, so callers go through build; the metadata stored here is what
     * onClick hands to openWebView.
     */
    private TwoFactorAuthDeviceLimitExceedInfoDialog(Context context, MetaData metaData) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mMetaData = metaData;
    }

    @Override
    public void onClick(View v) {

        // Buttons are told apart by identity against the fields assigned in setupUi; until setupUi
        // has run both fields are null.
        if (v == mBtnDeviceRegistrationManager) {
            // 기기 관리 (웹뷰)
            NcPlatformSdk.openWebView((Activity) mContext, NcEnvironment.get().getDeviceManagementUrl(),
                    true, false, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // Only failures are handled; these show the base class popup with code
                            // 99 over this dialog, while success leaves this dialog unchanged.
                            if (result.hasError()) {
                                handleError(result);
                            }
                        }
                    }, mMetaData);
        } else if (v == mBtnConfirm) {
            // cancel() rather than dismiss() also fires any cancel listener set on the dialog; no
            // event is sent to mOnEventHandler from here.
            cancel();
        }
    }

    @Override
    protected void setupUi() {
        LogUtils.d(TAG, "in setupUi");
        // The returned value is the root view of the named layout, and every later lookup searches
        // it.
        View inflater = ResourceUtils.getLayoutInflater(mContext,
                "ncmop_view_two_factor_auth_device_limit_exceed_info", null);

        View dialogView = inflater.findViewById(ResourceUtils.getIdResId(mContext,
                "linearlayout_two_factor_auth_top_and_content"));
        final NcLinearLayout ncLinearLayout = (NcLinearLayout) dialogView;
        // The top-and-content container is styled full screen to fit the translucent no-title
        // theme set in the constructor.
        ncLinearLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        setContentView(inflater);

        NcTextView txtSubTitle = inflater.findViewById(ResourceUtils.getIdResId(mContext, "txt_sub_title"));
        txtSubTitle.applyTextType(NcTextView.TextType.TITLE);
        txtSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_register_device_limit_text"));


        mBtnConfirm = (NcButton) inflater.findViewById(ResourceUtils.getIdResId(mContext, "btn_confirm"));
        // The confirm button gets cancel styling, while the device-management button gets confirm
        // styling, both with fully rounded corners.
        mBtnConfirm.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);
        mBtnDeviceRegistrationManager = (NcButton) inflater.findViewById(ResourceUtils.getIdResId(mContext,
                "btn_device_registration_manager"));
        mBtnDeviceRegistrationManager.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);
        mBtnConfirm.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
        mBtnDeviceRegistrationManager.setText(ResourceUtils.getString(mContext, "ncmop_register_device_manage"));
        // The device-management label may shrink from 15 to 12 sp in steps of 1 so longer
        // translations fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mBtnDeviceRegistrationManager, 12, 15, 1,
                2);

        // Both buttons share this dialog as listener, so every click ends up in onClick.
        mBtnConfirm.setOnClickListener(this);
        mBtnDeviceRegistrationManager.setOnClickListener(this);

        mBtnConfirm.setEnabled(true);
        mBtnDeviceRegistrationManager.setEnabled(true);
    }

    public static TwoFactorAuthDeviceLimitExceedInfoDialog build(final Context context, final MetaData metaData) {
        return new TwoFactorAuthDeviceLimitExceedInfoDialog(context, metaData);
    }

}
