/*
 * Hosts the dialogs of a PIN-code account-merging flow and relays their events to the presenter
 * held on AuthManagerNew. On creation the activity registers itself as that presenter's view and
 * starts the flow; the presenter then drives it through the contract methods to show the PIN, the
 * PIN input, the merge progress or an input error alert. Each dialog is built by a factory method
 * that routes its events to the presenter's pinCodeActionListener, or to dismissAndCallBackError
 * with USER_CANCELED on cancel, and is cached in a field until a dismiss method clears it.
 * Listener calls use safe calls, so events are dropped while no presenter or listener is set.
 */
package com.sybenex.android.mop.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.BaseNcDialogFragment
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.R

class ShowPinCodeForAccountMergingActivity : FragmentActivity(), ShowPinCodeForAccountMergingContract {

    companion object {

        /**
         * Starts the activity; the presenter should already be set on AuthManagerNew, because
         * onCreate only loads the layout when it is null.
         */
        fun open(context: Context) {

            val intent = Intent(context, ShowPinCodeForAccountMergingActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val TAG = ShowPinCodeForAccountMergingActivity::class.java.simpleName

    /**
     * Cached dialog instances: a non-null field means a show method built it and no dismiss method
     * has cleared it yet, and the show methods reuse it instead of building another.
     */
    private var showPinCodeDialogFragment: ShowPinCodeForAccountMergingDialogFragment? = null
    private var showPinCodeInputDialogFragment: ShowPinCodeInputForAccountMergingDialogFragment? = null
    private var showPinCodeProgressDialogFragment: ShowPinCodeForAccountMergingProgressDialogFragment? = null
    private var showPinCodeInputErrorAlertFragment: ShowPinCodeForAccountMergingErrorAlertDialog? = null



    /**
     * Builds the PIN display dialog with its code and timer limit; timer expiry asks the listener
     * for a new code, a completion check goes to checkPinCodeEntered, and cancel reports
     * USER_CANCELED.
     */
    private fun getShowPinCodeDialogFragment(pinCodeNum: String, pinCodeTimerLimitSeconds: Int): ShowPinCodeForAccountMergingDialogFragment {

        return ShowPinCodeForAccountMergingDialogFragment.newInstance().apply {
            setPinCodeNum(pinCodeNum)
            setPinCodeTimerLimitSeconds(pinCodeTimerLimitSeconds)
            setOnEventHandler { event ->

                when (event) {
                    is ShowPinCodeForAccountMergingDialogFragment.Companion.ShowPinCodeForAccountMergingEvent.TimerLimitExpired -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.pinCodeActionListener?.showPinCodeRefresh()
                    }
                    is ShowPinCodeForAccountMergingDialogFragment.Companion.ShowPinCodeForAccountMergingEvent.CheckPinCodeEntered -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.pinCodeActionListener?.checkPinCodeEntered()
                    }
                    is ShowPinCodeForAccountMergingDialogFragment.Companion.ShowPinCodeForAccountMergingEvent.CancelBtnClicked -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.dismissAndCallBackError(NcError.Error.USER_CANCELED.errorCode, NcError.Error.USER_CANCELED.toString())
                    }
                }
            }
        }
    }

    /**
     * Builds the input dialog; confirm passes the typed pinCode to loginPinCode, cancel reports
     * USER_CANCELED.
     */
    private fun getShowPinCodeInputDialogFragment(): ShowPinCodeInputForAccountMergingDialogFragment {

        return ShowPinCodeInputForAccountMergingDialogFragment.newInstance().apply {

            setOnEventHandler { action ->

                when (action) {
                    is ShowPinCodeInputForAccountMergingDialogFragment.Companion.ShowPinCodeInputForAccountMergingEvent.PinCodeInputConfirmClicked -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.pinCodeActionListener?.loginPinCode(action.pinCode)
                    }
                    is ShowPinCodeInputForAccountMergingDialogFragment.Companion.ShowPinCodeInputForAccountMergingEvent.CancelBtnClicked -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.dismissAndCallBackError(NcError.Error.USER_CANCELED.errorCode, NcError.Error.USER_CANCELED.toString())
                    }
                }
            }
        }
    }

    /**
     * The error alert is a plain dialog rather than a fragment; both its callback and its dismiss
     * listener turn off the input dialog's progress status, so that status is cleared however the
     * alert closes.
     */
    private fun getShowPinCodeInputErrorDialog(): ShowPinCodeForAccountMergingErrorAlertDialog {

        return ShowPinCodeForAccountMergingErrorAlertDialog(
                this,
                this,
                {
                    showPinCodeInputDialogFragment?.let { fragment ->
                        fragment.setProgressStatus(
                                false
                        )
                    }
                }).apply {
            setOnDismissListener {
                showPinCodeInputDialogFragment?.let { fragment ->
                    fragment.setProgressStatus(
                            false
                    )
                }
            }
        }
    }

    /**
     * Builds the progress dialog; its completion event calls checkPinCodeMerged, its cancel
     * reports USER_CANCELED.
     */
    private fun getShowPinCodeProgressDialogFragment(): ShowPinCodeForAccountMergingProgressDialogFragment {

        return ShowPinCodeForAccountMergingProgressDialogFragment.newInstance().apply {

            setOnEventHandler {
                when (it) {
                    is ShowPinCodeForAccountMergingProgressDialogFragment.Companion.ShowPinCodeForAccountMergingProgressEvent.CheckPinCodeMergeCompleted -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.pinCodeActionListener?.checkPinCodeMerged()
                    }
                    is ShowPinCodeForAccountMergingProgressDialogFragment.Companion.ShowPinCodeForAccountMergingProgressEvent.CancelBtnClicked -> {
                        AuthManagerNew.showPinCodeForAccountMergingPresenter?.dismissAndCallBackError(NcError.Error.USER_CANCELED.errorCode, NcError.Error.USER_CANCELED.toString())
                    }
                }
            }
        }
    }

    /**
     * Adds the fragment under the given tag and commits allowing state loss, so it still shows
     * after the activity state has been saved.
     */
    private fun showDialogFragment(dialogFragment: BaseNcDialogFragment, DialogFragmentTag: String) {

        val fragmentManager = fragmentManager

        if (fragmentManager != null) {

            // UI 표시
            val transaction = fragmentManager.beginTransaction()

            transaction?.let {
                transaction.add(dialogFragment, DialogFragmentTag)?.let {
                    it.commitAllowingStateLoss()
                    return
                }
            }
        }

        // Reached when there is no fragment manager or the transaction or add yields null; the
        // presenter is then told of the failure with a null error.
        AuthManagerNew.showPinCodeForAccountMergingPresenter?.dismissAndCallBackError(null)
    }

    //-------------------ShowPinCodeForAccountMergingContract-------------------------//

    override fun showPinCode(pinCodeNum: String, pinCodeTimerLimitSeconds: Int) {

        // 보여지고 있으면 처리하지 않는다.
        if (showPinCodeDialogFragment?.isAdded == true) {
            return
        }

        // 기존 Dialog를 모두 정리하고 PinCodeDialog를 보여준다.
        dismissShowPinCodeUi(false)
        var dialogFragment = showPinCodeDialogFragment

        if (dialogFragment != null) {
            //기존에 표시되었던 dialog가 있으며 pinCode를 갱신해준다.
            dialogFragment.setPinCodeNum(pinCodeNum)
            dialogFragment.setPinCodeTimerLimitSeconds(pinCodeTimerLimitSeconds)
            dialogFragment.refreshPinCodeAndTimer()

        } else {
            //기존에 표시 되었던 dialog가 없어서 새로 생성
            dialogFragment = getShowPinCodeDialogFragment(pinCodeNum, pinCodeTimerLimitSeconds)
            showPinCodeDialogFragment = dialogFragment
        }


        // Each dialog type has its own tag, keeping them apart in the fragment manager.
        showDialogFragment(dialogFragment, "dialog_fragment_show_pin_code_for_account_merging")
    }

    override fun showPinCodeInput() {

        // 보여지고 있으면 처리하지 않는다.
        if (showPinCodeInputDialogFragment?.isAdded == true) {
            return
        }

        // 기존 Dialog를 모두 정리하고 PinCodeInputDialog를 보여준다.
        dismissShowPinCodeInputUi(false)
        var dialogFragment = showPinCodeInputDialogFragment

        if (dialogFragment == null) {
            dialogFragment = getShowPinCodeInputDialogFragment()
            showPinCodeInputDialogFragment = dialogFragment
        }

        showDialogFragment(dialogFragment, "dialog_fragment_show_pin_code_input_for_account_merging")
    }

    /**
     * The alert is created once and reused; it is shown only when not already showing, so repeated
     * failed inputs do not stack alerts.
     */
    override fun showPinCodeInputErrorDialog() {

        var pinCodeInputErrorDialog = showPinCodeInputErrorAlertFragment

        if (pinCodeInputErrorDialog == null) {
            pinCodeInputErrorDialog = getShowPinCodeInputErrorDialog()
            showPinCodeInputErrorAlertFragment = pinCodeInputErrorDialog

        }

        //기존 Dialog가 안 보이는 경우만 새로 보여준다.
        if (!pinCodeInputErrorDialog.isShowing) {
            pinCodeInputErrorDialog.show()
        }
    }

    override fun showPinCodeProgress() {

        // 보여지고 있으면 처리하지 않는다.
        if (showPinCodeProgressDialogFragment?.isAdded == true) {
            return
        }

        // 기존 Dialog를 모두 정리하고 PinCodeProgressDialog를 보여준다.
        dismissShowPinCodeUi(false)
        var dialogFragment = showPinCodeProgressDialogFragment

        if (dialogFragment == null) {
            dialogFragment = getShowPinCodeProgressDialogFragment()
            showPinCodeProgressDialogFragment = dialogFragment
        }

        showDialogFragment(dialogFragment, "dialog_fragment_show_pin_code_for_account_merging_progress")
    }


    /**
     * Updates the cached PIN dialog in place: after the timer expires and the presenter sends a
     * new code, the same dialog gets the new number and limit and restarts, without being added
     * again; with no cached dialog it falls back to a full showPinCode.
     */
    override fun showPinCodeRefresh(pinCodeNum: String, pinCodeTimerLimitSeconds: Int) {

        var dialogFragment = showPinCodeDialogFragment

        if (dialogFragment != null) {
            //기존에 표시되었던 dialog가 있으면 pinCode를 갱신해준다.
            dialogFragment.setPinCodeNum(pinCodeNum)
            dialogFragment.setPinCodeTimerLimitSeconds(pinCodeTimerLimitSeconds)
            dialogFragment.refreshPinCodeAndTimer()
        } else {
            //기존에 표시 되었던 dialog가 없으면 새로 띄움
            showPinCode(pinCodeNum, pinCodeTimerLimitSeconds)
        }
    }

    /**
     * Marks each dialog as deliberately finished before dismissing it, then nulls its field so the
     * next show builds a new instance; dismissing allowing state loss works after the state is
     * saved.
     */
    override fun dismissShowPinCodeUi(shouldFinishActivityFlag: Boolean) {

        //ProgressDialog dismiss
        showPinCodeProgressDialogFragment?.let {
            it.setIsIntendedFinished(true)
            it.dismissAllowingStateLoss()
        }
        showPinCodeProgressDialogFragment = null

        //PinCodeDialog dismiss
        showPinCodeDialogFragment?.let {
            it.setIsIntendedFinished(true)
            it.dismissAllowingStateLoss()
        }
        showPinCodeDialogFragment = null

        // The activity finishes only on request, so callers can swap dialogs without closing the
        // screen.
        if (shouldFinishActivityFlag) {

            finish()
        }
    }

    override fun dismissShowPinCodeInputUi(shouldFinishActivityFlag: Boolean) {

        //PinCodeInputDialog dismiss
        showPinCodeInputDialogFragment?.let {
            it.setIsIntendedFinished(true)
            it.dismissAllowingStateLoss()
        }
        showPinCodeInputDialogFragment = null

        // The alert is a plain dialog, so it is dismissed directly rather than through a fragment
        // transaction.
        showPinCodeInputErrorAlertFragment?.dismiss()
        showPinCodeInputErrorAlertFragment = null

        if (shouldFinishActivityFlag) {

            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ncmop_view_show_pin_code_for_account_merging_activity)

        // The view is set before startPinCodeAction, so any contract call the presenter makes
        // while starting already has this activity as its target.
        AuthManagerNew.showPinCodeForAccountMergingPresenter?.let {
            it.view = this
            it.startPinCodeAction()
        }


    }

}
