/*
 * Shows a full-screen confirmation dialog asking the user to confirm cancelling the account merge.
 * setupUi inflates a layout and finds each view by looking up resource names at runtime. It then
 * styles the background, the message and two buttons. The cancel button only closes the dialog,
 * while the OK button closes it and then runs the caller's callback.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import com.sybenex.android.mop.BaseNcDialog
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

class ShowPinCodeForAccountMergingCancelConfirmAlertDialog(
    val activity: Activity,
    context: Context,
    private val onConfirmBtnClickListener: () -> Unit,
) : BaseNcDialog(context) {

    init {
        // Stretches the dialog window to both screen dimensions; a null window leaves the default
        // size.
        window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
    }

    companion object {
        /**
         * Factory that passes its three arguments straight to the constructor, so either way of
         * creating the dialog gives the same result.
         */
        fun build(
            activity: Activity,
            context: Context,
            onConfirmBtnClickListener: () -> Unit,
        ) = ShowPinCodeForAccountMergingCancelConfirmAlertDialog(
            activity,
            context,
            onConfirmBtnClickListener
        )
    }

    override fun setupUi() {

        val layoutInflater = ResourceUtils.getLayoutInflater(
            context,
            "ncmop_view_confirm_alert_dialog",
            null
        )

        // Each lookup is nullable, so if the root view is missing all the styling and click
        // handlers are skipped, but setContentView still shows the inflated layout.
        val llRoot: LinearLayout? = layoutInflater.findViewById(ResourceUtils.getIdResId(context, "ll_confirm_alert_dialog_root"))

        llRoot?.apply {
            findViewById<NcLinearLayout?>(ResourceUtils.getIdResId(this.context, "ll_confirm_alert_dialog_bg"))?.applyLinearLayoutType(
                NcLinearLayout.LinearLayoutType.POPUP)

            findViewById<NcTextView?>(ResourceUtils.getIdResId(this.context, "tv_confirm_alert_dialog_contents"))?.apply {
                applyTextType(
                    NcTextView.TextType.CONTENT)
                this.text = ResourceUtils.getString(this.context, "ncmop_account_merge_cancel_description")
            }

            findViewById<NcButton?>(ResourceUtils.getIdResId(this.context, "btn_confirm_alert_dialog_cancel"))?.apply {
                applyButtonType(
                    NcButton.ButtonType.CANCEL,
                    NcButton.RadiusType.FULL)
                setOnClickListener {
                    dismiss()
                }
            }

            findViewById<NcButton?>(ResourceUtils.getIdResId(this.context, "btn_confirm_alert_dialog_ok"))?.apply {
                applyButtonType(
                    NcButton.ButtonType.CONFIRM,
                    NcButton.RadiusType.FULL)
                setOnClickListener {
                    // Dismissal is requested before the callback runs, so the callback can open
                    // other UI without this dialog still wanting to stay on top.
                    dismiss()
                    onConfirmBtnClickListener.invoke()
                }
            }
        }


        setContentView(layoutInflater)
    }
}
