/*
 * Runs the SMS verification step of two-factor authentication as a full-screen dialog: it shows
 * where the code was sent, counts down the code's lifetime and collects the typed code. User
 * actions are not handled here; they become numbered events on the OnEventHandler: 8 requests a
 * first code, 7 a resend and 6 submits the session plus the typed code. The host answers each
 * request by calling resetTimer, which clears the progress indicator, stores the session and
 * restarts the countdown. The countdown runs on a main-looper Handler that ticks once a second,
 * and onStop and onStart pause and resume it across visibility changes.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcStyle;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcEditText;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TwoFactorAuthVerifyIdentificationDialog extends TwoFactorAuthBaseDialog implements View.OnClickListener {

    /**
     * Both limits are milliseconds despite the names: 180000 ms is three minutes, and setupUi
     * shows it as "03:00" before any countdown starts.
     */
    public final static int SMS_VERIFICATION_TIMER_LIMIT_SECONDS = 180 * 1000;
    /**
     * The counter turns to the error style and the warning border appears once fewer than 11000 ms
     * remain, which is from the "00:10" display onward.
     */
    public final static int SMS_VERIFICATION_TIMER_WARNING_SECONDS = 11 * 1000;
    private static final String TAG = TwoFactorAuthVerifyIdentificationDialog.class.getSimpleName();
    private static final String RTL_UNICODE = "\u200f";

    private NcButton mBtnCancel;
    private NcButton mBtnConfirm;
    private NcTextView mTvBtnResendAuthNumber;
    private NcTextView mTvInputTimerCounter;
    private View mViewWarningBorder;

    private NcEditText mEtInputPhoneNumberFull;
    private NcTextView mTvSubTitleView;

    /**
     * Session value handed over by resetTimer and sent back unchanged with the typed code on
     * confirm.
     */
    private String mBackupAuthSession;

    /**
     * Wall-clock deadline in epoch milliseconds; each tick derives the remaining time from it
     * rather than decrementing a counter, so missed or late ticks do not drift the display.
     */
    private long mEndOfMills;
    private SimpleDateFormat mSimpleDateFormat;
    private boolean mTimeout;
    /**
     * Set by onStop only when a tick was pending, so onStart resumes only a countdown that was
     * actually running.
     */
    private boolean mTimerStopped;

    private OnEventHandler mOnEventHandler;

    private TwoFactorAuthVerifyIdentificationDialog(final Context context, final String subTitlePhoneNumber,
                                                    MetaData md) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMetaData = md;
        // mTvSubTitleView is assigned only in setupUi, so setupUi must already have run when this
        // line executes.
        mTvSubTitleView.setText(ResourceUtils.getString(mContext, "ncmop_identification_send_complet_message", subTitlePhoneNumber));
    }
    public static TwoFactorAuthVerifyIdentificationDialog build(
        final Context context, final String subTitlePhoneNumber, MetaData md) {
        return new TwoFactorAuthVerifyIdentificationDialog(context, subTitlePhoneNumber, md);
    }

    public static TwoFactorAuthVerifyIdentificationDialog build(
        final Context context, final String dialCode, final String phoneNumber, MetaData md) {
        // Dial code and number are joined with one space, for example "+1" and "5550100" give "+1
        // 5550100".
        final String subTitlePhoneNumber = String.format("%s %s", dialCode, phoneNumber);
        return new TwoFactorAuthVerifyIdentificationDialog(context, subTitlePhoneNumber, md);
    }

    public void setOnEventHandler(final OnEventHandler onEventHandler) {
        mOnEventHandler = onEventHandler;
    }

    /**
     * Event 8 carries the phone number; the progress indicator stays up until the host calls
     * resetTimer.
     */
    public void initAuthNumber(final String phoneNumber) {
        if (mOnEventHandler != null) {
            showProgress();
            mOnEventHandler.onHandle(8, new String[]{phoneNumber});
        }
    }

    @Override
    public void onClick(final android.view.View v) {
        if (v == mBtnConfirm) {
            // Once the countdown has reached zero, a confirm does not send the code; it passes
            // result 3 to handleResult and stops.
            if (mTimeout) {
                handleResult(3);
                return;
            }
            if (mOnEventHandler != null) {
                showProgress();
                // Event 6 sends the stored session first and the typed code second.
                mOnEventHandler.onHandle(6, new String[]{mBackupAuthSession, mEtInputPhoneNumberFull.getText().toString()});
            }
        } else if (v == mTvBtnResendAuthNumber) {
            refreshAuthNumber();
        } else if (v == mBtnCancel) {
            cancel();
        }
    }

    public void refreshAuthNumber() {
        if (mOnEventHandler != null) {
            showProgress();
            // Event 7 carries no arguments, so a handler must not index into args for this type.
            mOnEventHandler.onHandle(7, null);
        }
    }

    /**
     * Puts the dialog back in a fresh state for a new code: it clears the timeout flag, warning
     * style and typed input, then sets the deadline to now plus currentTimeout. The countdown
     * starts only here or in onStart, so until the host calls this, the counter shows its initial
     * text without ticking.
     */
    public void resetTimer(long currentTimeout, final String backupAuthSession) {
        dismissProgress();
        LogUtils.d(TAG, "resetTimer was called");
        mTimeout = false;
        mViewWarningBorder.setVisibility(View.GONE);
        mTvInputTimerCounter.applyTextType(NcTextView.TextType.POINT);
        mEtInputPhoneNumberFull.setText("");
        mBackupAuthSession = backupAuthSession;
        mEndOfMills = System.currentTimeMillis() + currentTimeout;
        // Removing pending ticks first keeps exactly one tick chain alive; without it repeated
        // resets would stack several one-second loops.
        counterTimerHandler.removeMessages(0);
        counterTimerHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A countdown stopped by onStop goes on when the dialog is shown again.
        if (mTimerStopped) {
            mTimerStopped = false;
            counterTimerHandler.removeMessages(0);
            counterTimerHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // hasMessages is read before removal, so the flag records whether a tick chain was live at
        // the moment of stopping.
        mTimerStopped = counterTimerHandler.hasMessages(0);
        counterTimerHandler.removeMessages(0);
    }

    /**
     * This initializer runs only after the superclass constructor returns, so setupUi must not
     * touch this handler.
     */
    Handler counterTimerHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // For example, with 125000 ms left the label shows "02:05"; with 9000 ms left it
                // also switches to the error style.
                long mills = mEndOfMills - System.currentTimeMillis();
                if (mills < SMS_VERIFICATION_TIMER_WARNING_SECONDS) {
                    mTvInputTimerCounter.applyTextType(NcTextView.TextType.ERROR);
                    mViewWarningBorder.setVisibility(View.VISIBLE);
                }
                // Negative remainders are clamped to zero and mark the dialog timed out, which
                // makes the next confirm take the time-over path.
                if (mills <= 0) {
                    mTimeout = true;
                    mills = 0;
                }
                if (mills == 0) {
                    mTvInputTimerCounter.setText(ResourceUtils.getString(mContext, "ncmop_common_time_over"));
                } else {
                    // The remaining milliseconds are formatted as a time since the epoch; the UTC
                    // zone set in setupUi keeps the local offset from shifting the minutes.
                    final String himms = mSimpleDateFormat.format(new Date(mills));
                    mTvInputTimerCounter.setText(himms);
                }
                // The handler re-arms itself every 1000 ms until the dialog stops, including after
                // time-over, so the display keeps showing the time-over text.
                counterTimerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

    };

    @Override
    protected void setupUi() {
        LogUtils.d(TAG, "in setupUi");
        final View contentView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_two_factor_auth_verify_identification", null);
        final NcLinearLayout topAndContentLayout = contentView.findViewById(ResourceUtils.getIdResId(mContext, "linearlayout_two_factor_auth_top_and_content"));
        topAndContentLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        setContentView(contentView);
        mSimpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Without UTC, a zone with a non-whole-hour offset would add its extra minutes to every
        // displayed value.
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mEndOfMills = System.currentTimeMillis() + SMS_VERIFICATION_TIMER_LIMIT_SECONDS;
        final NcTextView txtTitle = contentView.findViewById(ResourceUtils.getIdResId(mContext, "txt_title"));
        mTvSubTitleView = contentView.findViewById(ResourceUtils.getIdResId(mContext, "txt_sub_title"));
        txtTitle.applyTextType(NcTextView.TextType.TITLE);
        txtTitle.setText(ResourceUtils.getString(mContext, "ncmop_identification_title"));
        mTvSubTitleView.applyTextType(NcTextView.TextType.TITLE);

        mTvInputTimerCounter = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_two_factor_auth_input_timer_counter"));
        mTvInputTimerCounter.applyTextType(NcTextView.TextType.POINT);
        mTvInputTimerCounter.setText(mSimpleDateFormat.format(new Date(SMS_VERIFICATION_TIMER_LIMIT_SECONDS)));

        mEtInputPhoneNumberFull = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_et_input_phone_number_full"));
        mEtInputPhoneNumberFull.applyEditTextType(NcEditText.EditTextType.NORMAL);
        mEtInputPhoneNumberFull.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Confirm is enabled only from six characters on, re-checked on every edit,
                // including the clear done by resetTimer.
                mBtnConfirm.setEnabled(s.length() > 5);
            }
        });
        mTvBtnResendAuthNumber = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_backup_auth_resend_auth_number"));
        mTvBtnResendAuthNumber.applyTextType(NcTextView.TextType.TITLE, true);
        //set highlight text
        final String tittleResendButton = ResourceUtils.getString(mContext, "ncmop_verification_code_resend");
        final SpannableString tittleSpannableString = new SpannableString(tittleResendButton);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the underline covers the whole label and
        // does not grow if text is inserted at either end.
        tittleSpannableString.setSpan(new UnderlineSpan(), 0, tittleResendButton.length(), 33);
        mTvBtnResendAuthNumber.setText(tittleSpannableString);
        mTvBtnResendAuthNumber.setEnabled(true);

        mTvBtnResendAuthNumber.setOnClickListener(this);

        mBtnCancel = contentView.findViewById(ResourceUtils.getIdResId(mContext, "btn_cancel"));
        mBtnCancel.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);

        mBtnConfirm = contentView.findViewById(ResourceUtils.getIdResId(mContext, "btn_confirm"));
        mBtnConfirm.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);

        mBtnCancel.setText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
        mBtnConfirm.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));

        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // Confirm starts disabled because the input is empty; the text watcher takes over from
        // here.
        mBtnConfirm.setEnabled(false);

        final NcTextView nvtvAskPhoneChanged = contentView.findViewById(ResourceUtils.getIdResId(mContext, "tv_ask_phone_changed"));
        nvtvAskPhoneChanged.applyTextType(NcTextView.TextType.CONTENT);
        nvtvAskPhoneChanged.setText(ResourceUtils.getString(mContext, "ncmop_modify_phone_number"));
        // A transparent highlight hides the tap highlight a ClickableSpan would otherwise draw;
        // LinkMovementMethod is what lets the span receive the click.
        nvtvAskPhoneChanged.setHighlightColor(0);
        nvtvAskPhoneChanged.setMovementMethod(LinkMovementMethod.getInstance());
        // The label is rebuilt before the first draw, when its measured width is known, and the
        // listener removes itself so this runs once.
        nvtvAskPhoneChanged.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final String myInformation = String.format("%s", ResourceUtils.getString(mContext, "ncmop_modify_my_information"));
                final String phoneNumberManagement = ResourceUtils.getString(mContext, "ncmop_modify_phone_number");

                final String wholeString = String.format("%s%s%s", phoneNumberManagement, "  ", myInformation);

                final float estimatedLineCount = (nvtvAskPhoneChanged.getPaint().measureText(phoneNumberManagement)) / nvtvAskPhoneChanged.getMeasuredWidth();

                final float totalLineCount = (nvtvAskPhoneChanged.getPaint().measureText(wholeString)) / nvtvAskPhoneChanged.getMeasuredWidth();

                String finalString = wholeString;

                // Compares how many full widths the first phrase and the joined text occupy. With
                // a 300 px width, a 250 px phrase gives 0 and a 420 px joined text gives 1, so the
                // link moves onto its own line; if the joined text measured 290 px, both give 0
                // and it stays on one line.
                if ((int) Math.floor(estimatedLineCount) != (int) Math.floor(totalLineCount)) {
                    finalString = String.format("%s\n%s", phoneNumberManagement, myInformation);
                }

                final boolean isRtl = ResourceUtils.isRtl();
                int rtlCorrection = 0;
                if (isRtl) {
                    // A right-to-left mark is prepended in RTL layouts; it sits at the start, so
                    // the span offsets computed from the end are unaffected.
                    finalString = RTL_UNICODE + finalString;
                    rtlCorrection++;
                }
                final SpannableString myInformationString = new SpannableString(finalString);

                // The span start is counted back from the end, so it covers exactly the trailing
                // myInformation text whichever separator or prefix was used.
                final int spannableStartPosition = finalString.length() - myInformation.length();
                myInformationString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(final View v) {
                        // The cast requires the dialog to have been built with an Activity
                        // context; only errors from the web view are passed on to handleError.
                        NcPlatformSdk.openWebView((Activity) mContext,
                                NcEnvironment.get().getPhoneNumberManagementUrl(), true, false, new NcCallback() {
                                    @Override
                                    public void onCompleted(final NcResult result) {
                                        if (result.hasError()) {
                                            handleError(result);
                                        }
                                    }
                                }, mMetaData);
                    }
                }, spannableStartPosition, finalString.length(), 33);
                myInformationString.setSpan(new ForegroundColorSpan(NcStyle.get().getTextTitleColor()),
                        spannableStartPosition, finalString.length(), 33);
                myInformationString.setSpan(new UnderlineSpan(), spannableStartPosition, finalString.length(), 33);
                nvtvAskPhoneChanged.setText(myInformationString);
                nvtvAskPhoneChanged.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets this draw pass go ahead with the new text.
                return true;
            }
        });

        mViewWarningBorder = contentView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_two_factor_auth_warning_border"));
        // The border is tinted with the style's error color and stays hidden until the countdown
        // enters the warning range.
        ViewCompat.setBackgroundTintList(mViewWarningBorder, ColorStateList.valueOf(NcStyle.get().getErrorTextColor()));
        mViewWarningBorder.setVisibility(View.GONE);
    }

    /**
     * Receives the numbered requests this dialog raises: 6, 7 and 8, with the argument arrays
     * described at each call.
     */
    public interface OnEventHandler {
        void onHandle(final int eventType, final String[] args);
    }
}
