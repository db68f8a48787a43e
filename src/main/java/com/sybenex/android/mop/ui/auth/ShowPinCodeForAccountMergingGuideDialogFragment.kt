/*
 * Builds a dialog from a layout looked up by name, styles its root, title, body and confirm button
 * through the Nc views, and dismisses itself when that button is tapped.
 */
package com.sybenex.android.mop.ui.auth

import android.app.Dialog
import android.os.Bundle
import com.sybenex.android.mop.BaseNcDialogFragment
import com.sybenex.android.mop.internal.view.NcButton
import com.sybenex.android.mop.internal.view.NcLinearLayout
import com.sybenex.android.mop.internal.view.NcTextView
import com.sybenex.android.mop.utils.ResourceUtils

/**
 * How to connect the two devices for account merging; opened from the PIN screens' guide link and
 * closed with its button.
 */
class ShowPinCodeForAccountMergingGuideDialogFragment : BaseNcDialogFragment() {

    companion object {
        fun newInstance() = ShowPinCodeForAccountMergingGuideDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog comes from the base class; only its content view is set here, so settings the
        // base class makes on the dialog are kept.
        val dialog = super.onCreateDialog(savedInstanceState)
        val view = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_show_pin_code_for_account_merging_guide", null)
        // Each lookup uses ?. because findViewById returns null when the layout has no view with
        // that id, so a missing view is skipped rather than crashing.
        view.findViewById<NcLinearLayout>(ResourceUtils.getIdResId(mContext, "ll_show_pin_code_guide_root"))
            ?.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.POPUP)
        view.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide_title"))?.applyTextType(NcTextView.TextType.TITLE)
        view.findViewById<NcTextView>(ResourceUtils.getIdResId(mContext, "tv_guide_contents"))?.applyTextType(NcTextView.TextType.CONTENT)
        view.findViewById<NcButton>(ResourceUtils.getIdResId(mContext, "btn_guide_confirm"))?.apply {
            applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL)
            // dismissAllowingStateLoss still closes the dialog after the host's state has been
            // saved, where a plain dismiss would throw.
            setOnClickListener { dismissAllowingStateLoss() }
        }
        // The view is inflated with no parent, so it has no layout params until the dialog takes
        // it as its content.
        dialog.setContentView(view)
        return dialog
    }
}
