package com.sybenex.android.mop.internal

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link taps on the agreement texts, without leaving a selection behind.
 */
internal class AgreementTextMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(widget, buffer, event)
        Selection.removeSelection(buffer)
        return handled
    }
}
