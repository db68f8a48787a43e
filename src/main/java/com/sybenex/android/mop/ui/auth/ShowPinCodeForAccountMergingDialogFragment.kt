/*
 * Shows a full-screen dialog fragment with an account-merge PIN code spread over eight text views
 * and a countdown of the seconds left. The host sets the code, the time limit and an event handler
 * before showing the fragment, because building the dialog immediately renders the code and starts
 * the timer. A java.util.Timer ticks once a second on its own thread. Each tick posts the
 * remaining seconds to the main thread, sends CheckPinCodeEntered, and sends TimerLimitExpired
 * once the count runs out. The isIntendedFinished flag, set by cancel, the back key or the host,
 * decides whether onDestroy reopens ShowPinCodeForAccountMergingActivity.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

class ShowPinCodeForAccountMergingDialogFragment : BaseNcDialogFragment() {

    companion object {
        const val DIALOG_FRAGMENT_SHOW_PIN_CODE_FOR_ACCOUNT_MERGING = "dialog_fragment_show_pin_code_for_account_merging"

        fun newInstance() = ShowPinCodeForAccountMergingDialogFragment()

        sealed class ShowPinCodeForAccountMergingEvent {
            object TimerLimitExpired : ShowPinCodeForAccountMergingEvent()
            object CheckPinCodeEntered : ShowPinCodeForAccountMergingEvent()
            object CancelBtnClicked : ShowPinCodeForAccountMergingEvent()
        }
    }

    /**
     * Receives the cancel, expiry and check events; while it is null those events are dropped.
     */
    private var onEventHandler: ((ShowPinCodeForAccountMergingEvent) -> Unit)? = null

    private lateinit var rootLayout: NcLinearLayout
    private lateinit var tvPinCodeTimer: NcTextView
    private lateinit var tvPinCodeNums: List<NcTextView>

    private var showPinCodeForAccountMergingGuideDialogFragment: ShowPinCodeForAccountMergingGuideDialogFragment? =
        null

    /**
     * Marks the close as user- or host-initiated; onDestroy reads it to decide whether to reopen
     * the activity, then clears it.
     */
    private var isIntendedFinished: Boolean = false

    private var pinCode: String? = null
    private var pinCodeTimerLimitSeconds: Int = 0

    /**
     * Bound to the main looper so the timer thread can hand UI updates to the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var timer: Timer? = null
    private var task: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Also assigns the lateinit view fields, so it must run before refreshPinCodeAndTimer, which
     * reads them.
     */
    private fun getSettingView(): View? {

        val layoutInflater = ResourceUtils.getLayoutInflater(
            mContext,
            "ncmop_view_show_pin_code_for_account_merging",
            null
        )

        val settingContainer: NcLinearLayout = layoutInflater.findViewById(
            ResourceUtils.getIdResId(
                mContext,
                "ll_show_pin_code_root"
            )
        )!!
        settingContainer.apply {
            applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)

            findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_title"))
                ?.applyTextType(NcTextView.TextType.TITLE)

            findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide1"))
                ?.applyTextType(NcTextView.TextType.TITLE)

            findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide2"))
                ?.applyTextType(NcTextView.TextType.CONTENT)

            findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_pin_code_box"))
                ?.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX)

            val tmpTextViewList = mutableListOf<NcTextView>()
            // The range 1 until 9 covers ids 1 through 8, so list index 0 holds the view for the
            // code's first character.
            for (i in 1 until 9) {
                findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_pin_code_num_$i"))!!.apply {
                    applyTextType(
                        NcTextView.TextType.TITLE)
                    tmpTextViewList.add(this)
                }
            }
            tvPinCodeNums = tmpTextViewList

            findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_pin_code_timer"))!!.apply {
                applyTextType(NcTextView.TextType.POINT)
                tvPinCodeTimer = this
            }

            // A code set before the dialog is created is drawn here, and its countdown starts here
            // too.
            refreshPinCodeAndTimer()

            findViewById<NcButton?>(ResourceUtils.getIdResId(mContext, "btn_cancel"))?.apply {
                applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
                setOnClickListener {
                    isIntendedFinished = true
                    onEventHandler?.invoke(ShowPinCodeForAccountMergingEvent.CancelBtnClicked)
                    dismiss()
                }
            }

            findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_connect_guide"))?.apply {
                applyLinearLayoutType(NcLinearLayout.LinearLayoutType.INNER_BOX)

                setOnClickListener {
                    // The guide fragment is created once and reused; the isAdded check stops
                    // repeated taps from adding it twice.
                    if (showPinCodeForAccountMergingGuideDialogFragment == null) {
                        showPinCodeForAccountMergingGuideDialogFragment =
                            ShowPinCodeForAccountMergingGuideDialogFragment.newInstance()
                    }

                    if (showPinCodeForAccountMergingGuideDialogFragment?.isAdded == true) {
                        return@setOnClickListener
                    }

                    activity.fragmentManager.beginTransaction().add(
                        showPinCodeForAccountMergingGuideDialogFragment,
                        "dialog_fragment_show_pin_code_for_account_merging_guide"
                    ).commitAllowingStateLoss()
                    // Running the transaction at once makes isAdded true before a quick second tap
                    // is handled.
                    activity.fragmentManager.executePendingTransactions()
                }
            }

            findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_connect_guide"))
                ?.applyTextType(NcTextView.TextType.TITLE)

            this@ShowPinCodeForAccountMergingDialogFragment.rootLayout = settingContainer
        }
        return layoutInflater
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Language
        val languageCode: String = NcPlatformSdk.getLanguageCodeInternal()
        // The language is applied and resources are reset before getSettingView inflates the
        // layout, so its string lookups use that language.
        AuthManagerNew.setLanguageCodeInternal(languageCode)
        ResourceUtils.setResource(mContext)

        dialog.setContentView(getSettingView()!!)
        // Returning false leaves the key unconsumed after the cancel event and dismissal.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                isIntendedFinished = true
                onEventHandler?.invoke(ShowPinCodeForAccountMergingEvent.CancelBtnClicked)
                dialog.dismiss()
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the countdown so no events arrive after the fragment is gone, and closes any guide
        // fragment still shown.
        stopAndResetTimer()
        showPinCodeForAccountMergingGuideDialogFragment?.apply {
            dismissAllowingStateLoss()
        }
        showPinCodeForAccountMergingGuideDialogFragment = null
        // When neither cancel, back nor the host marked the close as intended, the activity is
        // reopened so the PIN screen returns.
        if (!isIntendedFinished) {
            ShowPinCodeForAccountMergingActivity.open(activity)
        }
        isIntendedFinished = false
    }

    /**
     * Lets the host mark a close as intended so onDestroy does not reopen the activity.
     */
    fun setIsIntendedFinished(isIntendedFinished: Boolean) {
        this.isIntendedFinished = isIntendedFinished
    }

    fun setOnEventHandler(handler: (ShowPinCodeForAccountMergingEvent) -> Unit) {
        this.onEventHandler = handler
    }

    // ----- Timer Related -----
    fun setPinCodeNum(pinCode: String? = null) {
        // Only stores the code; the views change when refreshPinCodeAndTimer is called.
        this.pinCode = pinCode
    }

    fun setPinCodeTimerLimitSeconds(pinCodeTimerLimitSeconds: Int) {
        this.pinCodeTimerLimitSeconds = pinCodeTimerLimitSeconds
    }

    /**
     * A null or empty code blanks all eight views and does not start a countdown, leaving any
     * running timer as it is.
     */
    fun refreshPinCodeAndTimer() {
        setPinCodeNumView(pinCode)
        if (pinCode != null && pinCode?.isNotEmpty() == true) {
            startPinCodeTimerCounter()
        }
    }

    /**
     * A position past the end gives an empty string, so "1234" fills four boxes and blanks the
     * other four.
     */
    private fun getPinCodeNumber(code: String?, position: Int): String =
        code?.getOrNull(position)?.toString() ?: ""

    private fun setPinCodeNumView(code: String?) {
        tvPinCodeNums.forEachIndexed { index, tvPinCodeNum ->
            tvPinCodeNum.post {
                tvPinCodeNum.text = getPinCodeNumber(code, index)
            }
        }
    }

    private fun setPinCodeTimerCounterView(limitSeconds: Int) {
        tvPinCodeTimer.post {
            // The seconds value is passed as a string argument to the format resource.
            tvPinCodeTimer.text = ResourceUtils.getString(
                mContext,
                "ncmop_account_merge_show_pin_code_seconds",
                limitSeconds.toString()
            )
        }
    }

    private fun startPinCodeTimerCounter() {
        setPinCodeTimerCounterView(pinCodeTimerLimitSeconds)
        startTimer()
    }

    private fun startTimer() {
        // Cancels any earlier timer first, so a second refresh does not leave two countdowns
        // running.
        stopAndResetTimer()
        timer = Timer()
        task = object : TimerTask() {
            // Each task keeps its own count, starting from the limit in effect when the timer
            // starts.
            var count = pinCodeTimerLimitSeconds
            override fun run() {
                // The value is captured before the decrement because the posted lambda runs later;
                // with a limit of 3, ticks at 1s, 2s and 3s show 2, 1 and 0.
                val shownCount = count - 1
                handler.post {
                    setPinCodeTimerCounterView(shownCount)
                }
                count--

                if (count < 1) {
                    timer?.cancel()
                    // On the tick where the count drops below 1, the timer is cancelled and
                    // TimerLimitExpired is sent on the timer thread, followed by
                    // CheckPinCodeEntered for that same tick. A limit of 0 expires on the first
                    // tick after showing -1.
                    onEventHandler?.invoke(ShowPinCodeForAccountMergingEvent.TimerLimitExpired)
                }

                // Let's check more of PIN code entered at this time.
                onEventHandler?.invoke(ShowPinCodeForAccountMergingEvent.CheckPinCodeEntered)
            }

        }
        // The first tick comes one second after scheduling, then one each second.
        timer?.schedule(task, 1000L, 1000L)
    }

    private fun stopAndResetTimer() {
        // Both references are cleared so the next startTimer builds a fresh Timer, since a
        // cancelled Timer cannot schedule again.
        task?.cancel()
        timer?.cancel()
        timer = null
        task = null
    }
}
