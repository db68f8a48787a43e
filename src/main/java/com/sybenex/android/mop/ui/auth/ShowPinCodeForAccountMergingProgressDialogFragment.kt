/*
 * Shows a progress dialog while a PIN-code account merge is pending, and polls its owner through
 * the event handler about once per second. getSettingView inflates and styles the layout, sends
 * cancel through a confirmation dialog, and starts the timer. Each tick emits
 * CheckPinCodeMergeCompleted on the timer's worker thread. On destroy, the isIntendedFinished flag
 * decides whether ShowPinCodeForAccountMergingActivity is reopened. A handler set after creation
 * misses the first, zero-delay tick, because a null handler drops the event.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.BaseNcDialogFragment
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils
import java.util.Timer
import java.util.TimerTask

class ShowPinCodeForAccountMergingProgressDialogFragment: BaseNcDialogFragment() {
    private var timer: Timer? = null
    private var task: TimerTask? = null
    private var rootLayout: NcLinearLayout? = null
    /**
     * True means the dismissal was expected, so onDestroy must not reopen the activity. It is
     * reset to false after every destroy.
     */
    private var isIntendedFinished = false
    private var onEventHandler: ((ShowPinCodeForAccountMergingProgressEvent) -> Unit)? = null
    private fun getSettingView(): View {
        return ResourceUtils.getLayoutInflater(mContext, "ncmop_view_show_pin_code_for_account_merging_progress", null).apply {
            // The root lookup uses !!, so a layout without this id throws here. Children are
            // optional and are skipped if absent.
            findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_show_pin_code_complete_progress_root"))!!.let {
                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_title"))?.applyTextType(NcTextView.TextType.TITLE)
                it.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide1"))?.applyTextType(NcTextView.TextType.TITLE)
                it.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_cancel"))?.apply {
                    applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
                    setOnClickListener {
                        // Confirming in this dialog marks the finish as intended before it emits
                        // CancelBtnClicked and dismisses, so onDestroy will not reopen the
                        // activity.
                        ShowPinCodeForAccountMergingCancelConfirmAlertDialog(activity, activity) {
                            isIntendedFinished = true
                            onEventHandler?.invoke(ShowPinCodeForAccountMergingProgressEvent.CancelBtnClicked)
                            dismiss()
                        }.takeIf { dialog -> !dialog.isShowing }?.show()
                    }
                }
                rootLayout = it
                // Polling starts as soon as the view is built during onCreateDialog, not when the
                // dialog becomes visible.
                startTimer()
            }
        }
    }

    private fun startTimer() {
        // Cancels any earlier timer first, so repeated calls never leave two polling loops
        // running.
        stopAndResetTimer()
        timer = Timer()
        val newTask = object: TimerTask() {
            override fun run() {
                // Runs on the Timer's worker thread, so a handler that touches views has to post
                // to the main thread itself.
                onEventHandler?.invoke(ShowPinCodeForAccountMergingProgressEvent.CheckPinCodeMergeCompleted)
            }
        }
        task = newTask

        // Zero delay with a 1000 ms fixed rate: the first check runs immediately, then about every
        // second. Fixed-rate scheduling tries to catch up if ticks run late.
        timer?.scheduleAtFixedRate(newTask, 0, 1000)

    }

    /**
     * Tolerates null fields, so it can run before any timer exists or twice in a row.
     */
    private fun stopAndResetTimer() {
        task?.cancel()
        timer?.cancel()
        timer = null
        task = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Sets the language and resources before getSettingView inflates the layout by name.
            AuthManagerNew.setLanguageCodeInternal(languageCode = NcPlatformSdk.getLanguageCodeInternal())
            ResourceUtils.setResource(mContext)
            setContentView(getSettingView())
            // 하드웨어 백버튼 처리
            this.setOnKeyListener { _, keyCode, _ ->
                when(keyCode) {
                    // Consumes the back key, so the dialog can only be left through the confirmed
                    // cancel or by its owner.
                    KeyEvent.KEYCODE_BACK -> true
                    else -> false
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling first, so no check event fires after destruction.
        stopAndResetTimer()
        if(!isIntendedFinished) {
            // A destroy that was neither a confirmed cancel nor flagged through
            // setIsIntendedFinished reopens the PIN code activity.
            ShowPinCodeForAccountMergingActivity.open(activity)
        }

        isIntendedFinished = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Setting true before the fragment is destroyed suppresses the reopen in onDestroy.
     */
    fun setIsIntendedFinished(isIntendedFinished: Boolean) {
        this.isIntendedFinished = isIntendedFinished
    }

    fun setOnEventHandler(handler: (ShowPinCodeForAccountMergingProgressEvent) -> Unit) {
        onEventHandler = handler
    }

    companion object {
        const val DIALOG_FRAGMENT_SHOW_PIN_CODE_FOR_ACCOUNT_MERGING_PROGRESS = "dialog_fragment_show_pin_code_for_account_merging_progress"
        fun newInstance() = ShowPinCodeForAccountMergingProgressDialogFragment()

        /**
         * The two events the handler receives: periodic poll ticks and a confirmed cancel.
         */
        sealed class ShowPinCodeForAccountMergingProgressEvent {
            object CheckPinCodeMergeCompleted: ShowPinCodeForAccountMergingProgressEvent()
            object CancelBtnClicked: ShowPinCodeForAccountMergingProgressEvent()
        }
    }

}
