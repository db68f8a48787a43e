/*
 * Collects an eight-character PIN in eight single-character fields inside a full-screen dialog,
 * and reports confirm or cancel through the handler the host passes to setOnEventHandler.
 * onCreateDialog sets language and resources, then getSettingView inflates and styles the layout,
 * wires the buttons and calls setEtInput. setEtInput links each field to its neighbours: typing
 * moves focus forward, deleting moves it back, and every edit re-checks whether all fields are
 * filled to enable confirm. Confirming shows the progress bar and leaves the dialog open.
 * onDestroy calls ShowPinCodeForAccountMergingActivity.open unless isIntendedFinished was set
 * first.
 */
package com.sybenex.android.mop.ui.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.BaseNcDialogFragment
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcEditText
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

class ShowPinCodeInputForAccountMergingDialogFragment : BaseNcDialogFragment() {

    companion object {
        const val DIALOG_FRAGMENT_SHOW_PIN_CODE_INPUT_FOR_ACCOUNT_MERGING =
            "dialog_fragment_show_pin_code_input_for_account_merging"

        /**
         * param carries the PIN for a confirm and an empty string for a cancel.
         */
        sealed class ShowPinCodeInputForAccountMergingEvent(val param: Any) {
            class CancelBtnClicked : ShowPinCodeInputForAccountMergingEvent("")
            class PinCodeInputConfirmClicked(val pinCode: String) :
                ShowPinCodeInputForAccountMergingEvent(pinCode)
        }

        fun newInstance(): ShowPinCodeInputForAccountMergingDialogFragment =
            ShowPinCodeInputForAccountMergingDialogFragment()
    }

    /**
     * These lateinit views are assigned in getSettingView, so setProgressStatus throws
     * UninitializedPropertyAccessException if called before onCreateDialog.
     */
    private lateinit var btnConfirm: NcButton
    private lateinit var progressBar: ProgressBar
    private lateinit var rootLayout: NcLinearLayout
    /**
     * The fields are in id order from position 1 to 8, and the PIN is their text joined in that
     * order.
     */
    private lateinit var etInputs: List<NcEditText>
    private var onEventHandler: ((ShowPinCodeInputForAccountMergingEvent) -> Unit)? = null
    /**
     * Set by the cancel button, the back key or setIsIntendedFinished. onDestroy reads it and then
     * resets it to false.
     */
    private var isIntendedFinished = false
    /**
     * Created on the first guide click and reused on later clicks.
     */
    private var showPinCodeForAccountMergingGuideDialogFragment: ShowPinCodeForAccountMergingGuideDialogFragment? = null

    @SuppressLint("InflateParams")
    private fun getSettingView(): View {
        val view =
            ResourceUtils.getLayoutInflater(mContext, "ncmop_view_show_pin_code_input_for_account_merging", null)

        val showPinCodeInputLayout =
            view.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_show_pin_code_input_root"))!!
        showPinCodeInputLayout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN)

        // 제목
        showPinCodeInputLayout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_title"))?.apply {
            applyTextType(NcTextView.TextType.TITLE)
        }

        // 가이드
        showPinCodeInputLayout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide1"))?.apply {
            applyTextType(NcTextView.TextType.TITLE)
        }

        // 확인 버튼
        btnConfirm = showPinCodeInputLayout.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_confirm"))!!.apply {
            applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
            isEnabled = false
            setOnClickListener {
                val pinCode = getPinCodeStr()
                setProgressStatus(true)
                onEventHandler?.invoke(ShowPinCodeInputForAccountMergingEvent.PinCodeInputConfirmClicked(pinCode))
            }
        }

        // 취소 버튼
        showPinCodeInputLayout.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_cancel"))?.apply {
            applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL)
            setOnClickListener {
                // The flag is set before dismiss so that onDestroy does not open the activity.
                isIntendedFinished = true
                onEventHandler?.invoke(ShowPinCodeInputForAccountMergingEvent.CancelBtnClicked())
                dismiss()
            }
        }

        // 연동 방법 가이드
        showPinCodeInputLayout.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_connect_guide"))?.apply {
            applyLinearLayoutType(NcLinearLayout.LinearLayoutType.TRANSPARENT_WITH_RADIUS_LINE)
            setOnClickListener {
                if (showPinCodeForAccountMergingGuideDialogFragment == null) {
                    showPinCodeForAccountMergingGuideDialogFragment = ShowPinCodeForAccountMergingGuideDialogFragment.newInstance()
                }
                // If the guide is already showing, a second click returns here instead of adding
                // the same fragment twice.
                if (showPinCodeForAccountMergingGuideDialogFragment?.isAdded == true) {
                    return@setOnClickListener
                }
                activity.fragmentManager.beginTransaction().apply {
                    add(
                        showPinCodeForAccountMergingGuideDialogFragment,
                        "dialog_fragment_show_pin_code_for_account_merging_guide"
                    )
                    commitAllowingStateLoss()
                }
                // Runs the add at once so isAdded is already true by the next click.
                activity.fragmentManager.executePendingTransactions()
            }
        }

        // 연동 방법 가이드 텍스트
        showPinCodeInputLayout.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_connect_guide"))?.apply {
            applyTextType(NcTextView.TextType.TITLE)
        }

        progressBar = showPinCodeInputLayout.findViewById(ResourceUtils.getIdResId(mContext, "progress_bar"))!!
        // Must be assigned before setEtInput, which finds the fields through rootLayout.
        rootLayout = showPinCodeInputLayout

        setEtInput()
        return view
    }

    private fun setEtInput() {
        // Position n maps to ids ending in _n. A missing edit text throws through !!, while a
        // missing underline layout is skipped.
        etInputs = mutableListOf<NcEditText>().also { inputs ->
            for (position in 1..8) {
                // line
                rootLayout.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_input_pin_code_$position"))?.apply {
                    applyLinearLayoutType(NcLinearLayout.LinearLayoutType.TRANSPARENT_WITH_LINE)
                }
                // editText
                rootLayout.findViewById<NcEditText>(ResourceUtils.getIdResId(mContext, "et_input_pin_code_$position"))!!.let { editText ->
                    editText.applyEditTextType(NcEditText.EditTextType.TRANSPARENT_WITH_BLUE_POINT)
                    inputs.add(editText)
                }
            }
        }

        // Example: index 0 gets no previous field and etInputs[1] as next. Index 7 gets no next
        // field and a watcher that, once all fields are filled, moves focus to confirm and hides
        // the keyboard.
        etInputs.forEachIndexed { index, editText ->
            val preInputEditText = etInputs.getOrNull(index - 1)
            val nextInputEditText = etInputs.getOrNull(index + 1)
            if (index == etInputs.lastIndex) {
                setFocus(editText, preInputEditText, null,
                    FocusTextWatcher(preInputEditText, null) {
                        val isInputCompleted = checkInputCompleted()
                        btnConfirm.isEnabled = isInputCompleted
                        if (isInputCompleted) {
                            rootLayout.clearFocus()
                            preInputEditText?.clearFocus()
                            btnConfirm.requestFocus()
                            hideKeyboard(editText)
                        }
                    }
                )
            } else {
                setFocus(editText, preInputEditText, nextInputEditText)
            }

            setEditTextFocusLast(editText)
        }
    }

    // editText 입력칸 간 focus 이동
    private fun setFocus(currentEditText: NcEditText, preEditText: NcEditText?, nextEditText: NcEditText?, textWatcherForLast: FocusTextWatcher? = null) {
        // The default watcher only refreshes whether confirm is enabled.
        val textWatcher = textWatcherForLast ?: FocusTextWatcher(preEditText, nextEditText) {
            val isInputCompleted = checkInputCompleted()
            btnConfirm.isEnabled = isInputCompleted
        }
        currentEditText.addTextChangedListener(textWatcher)

        // Backspace on an already empty field moves focus back. On the first field preEditText is
        // null, so nothing happens. Returning false lets the key still reach the field.
        currentEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && currentEditText.text.isNullOrEmpty() && preEditText != null) {
                preEditText.requestFocus()
            }
            return@setOnKeyListener false
        }

        // Done moves focus to confirm only when every field is filled. Returning false keeps the
        // default editor action.
        currentEditText.setOnEditorActionListener { _, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_DONE) && checkInputCompleted()) {
                currentEditText.clearFocus()
                preEditText?.clearFocus()
                nextEditText?.clearFocus()
                btnConfirm.requestFocus()
            }
            return@setOnEditorActionListener false
        }
    }

    // 전체 입력값 채워져있는지 확인
    private fun checkInputCompleted(): Boolean {
        // Every field is checked with no early exit. Seven filled fields and one empty field give
        // false.
        var result = true
        etInputs.forEach { editText ->
            if (editText.text.isEmpty()) {
                result = false
            }
        }
        return result
    }

    // 입력 완료된 pin code 문자열 반환
    private fun getPinCodeStr(): String {
        // Fields holding "1" through "8" give "12345678". Each field holds at most one character
        // because FocusTextWatcher trims it.
        return etInputs.fold("") { str, editText ->
            str + editText.text
        }
    }

    private fun hideKeyboard(editText: NcEditText) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with a forced request.
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs before setContentView(getSettingView()), because the view's layout and ids are
        // looked up through ResourceUtils with mContext.
        AuthManagerNew.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal())
        ResourceUtils.setResource(mContext)

        dialog.apply {
            setContentView(getSettingView())
            // The back key is handled like the cancel button: it sets the flag, sends
            // CancelBtnClicked and dismisses.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    isIntendedFinished = true
                    onEventHandler?.invoke(ShowPinCodeInputForAccountMergingEvent.CancelBtnClicked())
                    this@ShowPinCodeInputForAccountMergingDialogFragment.dismiss()
                }
                return@setOnKeyListener false
            }
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the progress state and closes any guide dialog still showing, so it does not
        // outlive this fragment.
        setProgressStatus(false)
        showPinCodeForAccountMergingGuideDialogFragment?.dismissAllowingStateLoss()
        showPinCodeForAccountMergingGuideDialogFragment = null

        // Any dismissal without the flag, such as a host dismiss after a failed merge, leads to
        // the activity being opened. The reset makes the next showing start unflagged.
        if (!isIntendedFinished) {
            ShowPinCodeForAccountMergingActivity.open(activity)
        }
        isIntendedFinished = false
    }

    /**
     * A host can pass true before dismissing, for example after a successful confirm, to stop
     * onDestroy from opening the activity.
     */
    fun setIsIntendedFinished(finished: Boolean) {
        isIntendedFinished = finished
    }

    /**
     * Hiding the progress re-enables confirm even if some fields are empty.
     */
    fun setProgressStatus(isShow: Boolean) {
        progressBar.visibility = if (isShow) View.VISIBLE else View.GONE
        btnConfirm.isEnabled = !isShow
    }

    fun setOnEventHandler(handler: (event: ShowPinCodeInputForAccountMergingEvent) -> Unit) {
        onEventHandler = handler
    }

    private fun setEditTextFocusLast(editText: NcEditText?) {
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Posting runs setSelection after the focus change has been handled, so the cursor
                // sits after the existing character and new input is appended.
                editText.post { editText.setSelection(editText.text.length) }
            }
        }
    }

    /**
     * Keeps each field to one character and moves focus: forward when text appears, back when the
     * field is emptied.
     */
    class FocusTextWatcher(private val preEditText: EditText?, private val nextEditText: EditText?, private val inputListener: () -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                preEditText?.requestFocus()
            }

            // Typing into a field that already holds "3" gives "37". Deleting index 0 leaves "7",
            // so the newest character wins. The delete fires afterTextChanged again, so
            // inputListener runs twice.
            if (s != null && s.length > 1) {
                s.delete(0,1)
            }

            inputListener()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * Any non-empty text moves focus to the next field. On the last field nextEditText is
         * null, so focus stays.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrEmpty()) {
                return
            }

            nextEditText?.requestFocus()
        }
    }
}
