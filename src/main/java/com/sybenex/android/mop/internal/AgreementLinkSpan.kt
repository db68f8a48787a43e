package com.sybenex.android.mop.internal

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * The "detail" link after an agreement entry: a tap opens that entry's page.
 */
internal class AgreementLinkSpan(private val dialog: AgreementDialog, private val index: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        dialog.onLinkClick(index)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
