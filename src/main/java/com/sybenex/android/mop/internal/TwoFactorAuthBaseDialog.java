/*
 * Base class for two-factor-auth dialogs. It defines integer event codes delivered to an
 * OnEventHandler and result codes that choose the message and buttons of a follow-up popup.
 * handleResult and both handleError overloads funnel into one path that dismisses progress and
 * then shows a non-cancelable alert built from the shared base alert layout. Subclasses share the
 * handler and metadata fields: the handler is read only when a popup button is clicked, and the
 * metadata is passed along when the device-management web view is opened.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TwoFactorAuthBaseDialog extends BaseNcDialog {

    /**
     * Codes passed as eventType to OnEventHandler.onHandle; this class itself only ever sends 3
     * (left button of the limit popup) and 4 (confirm on the success popup).
     */
    public static final int EVENT_TYPE_DEVICE_REGISTER_BUTTON_CLICKED = 1;
    public static final int EVENT_TYPE_PROCEED_REGISTER_DEVICE = 2;
    public static final int EVENT_TYPE_CANCELED_ON_DEVICE_EXCEED = 3;
    public static final int EVENT_TYPE_DEVICE_REGISTER_COMPLETED = 4;
    public static final int EVENT_TYPE_JOIN = 5;
    public static final int EVENT_TYPE_CONFIRM_CLICKED = 6;
    public static final int EVENT_TYPE_RESEND_VERIFICATION_NUMBER = 7;
    public static final int EVENT_TYPE_INIT_VERIFICATION_NUMBER = 8;
    public static final int EVENT_TYPE_AGREE = 9;

    /**
     * Codes that select the popup text in showResultDialog; 0 is the only success value, and codes
     * without their own case there, such as 98 and 99, fall to the generic error message.
     */
    public static final int RESULT_TYPE_SUCCESS_REGISTER_COMPLETED = 0;
    public static final int RESULT_TYPE_ERROR_WRONG_PHONE_NUMBER = 1;
    public static final int RESULT_TYPE_ERROR_VERIFY_MISMATCH = 2;
    public static final int RESULT_TYPE_ERROR_TIMEOUT = 3;
    public static final int RESULT_TYPE_ERROR_SEND_COUNT_OVER = 4;
    public static final int RESULT_TYPE_ERROR_VERIFY_COUNT_OVER = 5;
    public static final int RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED = 6;
    public static final int RESULT_TYPE_ERROR_EXCEEDING_ACCOUNTS_CAN_REGISTERED_PHONE_NUMBER = 7;
    public static final int RESULT_TYPE_ERROR_NAME_NOT_AVAILABLE = 80;
    public static final int RESULT_TYPE_ERROR_JSON_EXCEPTION = 98;
    public static final int RESULT_TYPE_ERROR_UNDEFINED = 99;


    /**
     * Year-month-day pattern used only for the date line of the success popup.
     */
    private static final String DISPLAY_DATE_FORMAT_PATTERN = "yyyy-MM-dd";

    protected TwoFactorAuthBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Assigned by setOnEventHandler and read at click time; while null, popup buttons still
     * dismiss but no event is delivered.
     */
    protected OnEventHandler mOnEventHandler;
    /**
     * Subclasses assign this; it is handed to openWebView when device management is opened from
     * the limit-exceeded popup.
     */
    protected MetaData mMetaData;

    /**
     * Goes through the error path with null display text; for codes with their own case the null
     * is never read, but an unlisted code formats the generic message with null.
     */
    public void handleResult(int resultType) {
        handleError(resultType, null);
    }

    /**
     * Any failed NcResult is mapped to code 99, so the popup always shows the generic message with
     * the result's display error inserted.
     */
    public void handleError(NcResult result) {
        handleError(RESULT_TYPE_ERROR_UNDEFINED, result.getDisplayError());
    }

    /**
     * Progress is dismissed before the popup is shown, so no progress indicator stays on screen
     * behind the result.
     */
    public void handleError(int resultType, String errorDisplay) {
        dismissProgress();
        showResultDialog(resultType, errorDisplay);
    }

    private void showResultDialog(int resultType, String errorDisplay) {
        String resultTextMessage;
        switch (resultType) {
            case RESULT_TYPE_ERROR_WRONG_PHONE_NUMBER:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_4");
                break;
            case RESULT_TYPE_ERROR_VERIFY_MISMATCH:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_0");
                break;
            case RESULT_TYPE_ERROR_TIMEOUT:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_1");
                break;
            case RESULT_TYPE_ERROR_SEND_COUNT_OVER:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_2");
                break;
            case RESULT_TYPE_ERROR_VERIFY_COUNT_OVER:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_3");
                break;
            case RESULT_TYPE_ERROR_EXCEEDING_ACCOUNTS_CAN_REGISTERED_PHONE_NUMBER:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_5");
                break;
            case RESULT_TYPE_SUCCESS_REGISTER_COMPLETED:
                // Formats the current device time in the default locale, so the shown date is the
                // device's local calendar day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT_PATTERN, Locale.getDefault());
                String formattedDate = simpleDateFormat.format(System.currentTimeMillis());

                // ncmop_register_device_complete_text, ncmop_register_device_date
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_register_device_complete_text")
                        + "\n" + ResourceUtils.getString(mContext, "ncmop_register_device_date", formattedDate);
                break;

            case RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_register_device_limit_text");
                break;

            case RESULT_TYPE_ERROR_NAME_NOT_AVAILABLE:
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_two_factor_auth_device_name_error_message");
                break;
            default:
                // Reached by 98, 99 and any other unlisted code; errorDisplay is substituted into
                // the common error string and is null when the call came from handleResult.
                resultTextMessage = ResourceUtils.getString(mContext, "ncmop_common_error_message", errorDisplay);
                break;
        }

        // The popup is a separate anonymous dialog: inside it a bare dismiss() closes only the
        // popup, while TwoFactorAuthBaseDialog.this refers to the dialog that opened it.
        BaseNcDialog resultDialog = new BaseNcDialog(mContext) {
            @Override
            protected void setupUi() {
                LayoutInflater vi = LayoutInflater.from(mContext);
                View view = vi.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_base_alert_dialog"), null);

                NcLinearLayout llBackground = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_background"));
                llBackground.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP);
                llBackground.setVisibility(View.VISIBLE);
                NcTextView tvContent = view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_tv_content"));
                tvContent.applyTextType(NcTextView.TextType.TITLE);
                tvContent.setText(resultTextMessage);
                tvContent.setVisibility(View.VISIBLE);
                NcButton btnConfirm1 = (NcButton) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_confirm"));

                // Only the limit-exceeded case shows two buttons: the cancel-slot button on the
                // left is labelled as confirm, and the confirm-slot button on the right opens
                // device management.
                if (resultType == RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED) {
                    // 기기 등록 실패 (LIMIT_EXCEED - 최대 숫자를 꽉 채운 경우)
                    NcButton btnConfirm2 = (NcButton) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_base_btn_cancel"));
                    btnConfirm2.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);

                    btnConfirm2.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm")); // 왼쪽확인
                    btnConfirm2.setVisibility(View.VISIBLE);
                    btnConfirm2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler is fetched at click time, so one set after the popup was
                            // shown is still used; afterwards only the popup closes and the owning
                            // dialog stays open.
                            OnEventHandler onEventHandler = TwoFactorAuthBaseDialog.this.mOnEventHandler;
                            if (onEventHandler != null) {
                                onEventHandler.onHandle(EVENT_TYPE_CANCELED_ON_DEVICE_EXCEED, null);
                            }
                            dismiss();
                        }
                    });
                    btnConfirm1.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
                    btnConfirm1.setText(ResourceUtils.getString(mContext, "ncmop_register_device_manage")); // 오른쪽: 기기 관리
                    btnConfirm1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast requires the dialog's context to be an Activity; the popup
                            // stays open while the page loads, and only a failed result reaches
                            // handleError, which stacks another popup with code 99.
                            NcPlatformSdk.openWebView((Activity) mContext, NcEnvironment.get().getDeviceManagementUrl(),
                                    true, false, new NcCallback() {
                                        @Override
                                        public void onCompleted(NcResult result) {
                                            if (result.hasError()) {
                                                TwoFactorAuthBaseDialog.this.handleError(result);
                                            }
                                        }
                                    }, TwoFactorAuthBaseDialog.this.mMetaData);
                        }
                    });

                    // Lets the device-management label shrink uniformly from 15 to 12 in steps of
                    // 1, where unit 2 is TypedValue.COMPLEX_UNIT_SP.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnConfirm1, 12, 15, 1, 2);

                } else if (resultType == RESULT_TYPE_SUCCESS_REGISTER_COMPLETED) {
                    // 기기 등록 성공
                    btnConfirm1.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
                    btnConfirm1.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
                    btnConfirm1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup and then the owning dialog are both dismissed before the
                            // handler is notified, so the handler runs with neither dialog
                            // showing.
                            dismiss();
                            TwoFactorAuthBaseDialog.this.dismiss();

                            OnEventHandler onEventHandler = TwoFactorAuthBaseDialog.this.mOnEventHandler;
                            if (onEventHandler != null) {
                                onEventHandler.onHandle(EVENT_TYPE_DEVICE_REGISTER_COMPLETED, null);
                            }
                        }
                    });

                } else {
                    // 기기 등록 실패 (LIMIT_EXCEED 를 제외하고)
                    btnConfirm1.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
                    btnConfirm1.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
                    btnConfirm1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Other results close only the popup and leave the owning dialog open
                            // beneath it.
                            dismiss();
                        }
                    });
                }

                // The right-hand button is made visible in every branch, while the left one is
                // only set visible in the limit-exceeded branch.
                btnConfirm1.setVisibility(View.VISIBLE);
                setContentView(view);
            }
        };

        // With cancel disabled, the back key cannot close the popup; only its buttons do.
        resultDialog.setCancelable(false);
        resultDialog.show();
    }

    public void setOnEventHandler(OnEventHandler onEventHandler) {
        this.mOnEventHandler = onEventHandler;
    }

    @Override
    protected void setupUi() {
        // Nothing to do
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives one of the EVENT_TYPE codes plus optional extras; calls made from this class always
     * pass null extras.
     */
    public interface OnEventHandler {
        void onHandle(int eventType, String[] extras);
    }
}
