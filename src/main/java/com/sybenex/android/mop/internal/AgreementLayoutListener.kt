package com.sybenex.android.mop.internal

import android.text.SpannableString
import android.text.TextUtils
import android.view.ViewTreeObserver

/**
 * When the appended link moves the entry onto more lines than it had, the link is put on a line
 * of its own, so it is never split. Runs once.
 */
internal class AgreementLayoutListener(
    private val dialog: AgreementDialog,
    private val index: Int,
    private val refLineCount: Int,
    private val content: CharSequence,
    private val link: SpannableString
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val textView = dialog.agreementTxtList.getOrNull(index) ?: return
        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (textView.lineCount > refLineCount) {
            textView.text = TextUtils.concat(content, "\n", link)
        }
    }
}
