/*
 * Shows a full-screen error dialog. Its layout and view ids are looked up by name through
 * ResourceUtils. setupUi inflates the layout and styles the popup background, the title, the body
 * text and the confirm button. It then sets the inflated view as the dialog's content. The confirm
 * button runs the optional callback before it dismisses the dialog.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sybenex.android.mop.BaseNcDialog
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

class ShowPinCodeForAccountMergingErrorAlertDialog(
    val activity: Activity,
    context: Context,
    private var confirmBtnClickListener: (() -> Unit)? = null
): BaseNcDialog(context) {

    init {
        // Runs at construction, so the window is sized to match its parent in both width and
        // height.
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun setupUi() {
        ResourceUtils.getLayoutInflater(context, "ncmop_view_show_pin_code_for_account_merging_error_dialog", null)
            .apply {
                // Every lookup below is null-safe. If the root or a child id is missing, that
                // styling is skipped, but the inflated view is still set as content.
                findViewById<LinearLayout>(ResourceUtils.getIdResId(this@ShowPinCodeForAccountMergingErrorAlertDialog.context, "ll_show_pin_code_error_dialog_root"))
                    ?.let {
                        it.findViewById<NcLinearLayout?>(ResourceUtils.getIdResId(it.context, "ll_show_pin_code_error_dialog_bg"))?.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP)
                        it.findViewById<NcTextView>(ResourceUtils.getIdResId(it.context, "tv_show_pin_code_error_dialog_title"))?.applyTextType(NcTextView.TextType.TITLE)
                        it.findViewById<NcTextView>(ResourceUtils.getIdResId(it.context, "tv_show_pin_code_error_dialog_contents"))?.applyTextType(NcTextView.TextType.CONTENT)
                        it.findViewById<NcButton?>(ResourceUtils.getIdResId(it.context, "btn_show_pin_code_error_dialog_confirm"))?.apply {
                            applyButtonType(buttonType = NcButton.ButtonType.CONFIRM, radiusType = NcButton.RadiusType.FULL)
                            // The callback runs before dismiss. With no callback given, the button
                            // only closes the dialog.
                            setOnClickListener {
                                confirmBtnClickListener?.invoke()
                                dismiss()
                            }
                        }
                    }
            }.also { setContentView(it) }
    }

    companion object {
        /**
         * Passes no confirm callback, so a dialog built here just dismisses on confirm.
         */
        fun build(activity: Activity, context: Context): ShowPinCodeForAccountMergingErrorAlertDialog {
            return ShowPinCodeForAccountMergingErrorAlertDialog(activity, context)
        }
    }
}
