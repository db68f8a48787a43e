package com.sybenex.android.mop.internal.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.ListView
import com.sybenex.android.mop.extensions.dpToPx


/**
 * ListView capped to a fixed dp area that depends on orientation.
 */
class SimpleLoginListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ListView(context, attrs, defStyle) {
    private var maxWidth = 0
    private var maxHeight = 0

    private fun setMaxArea() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxWidth = Math.round(388f.dpToPx(context))
            maxHeight = Math.round(204f.dpToPx(context))
        } else {
            maxWidth = Math.round(348f.dpToPx(context))
            maxHeight = Math.round(530f.dpToPx(context))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Read on every measure, so a rotation picks up the other cap.
        setMaxArea()

        // Width is capped to maxWidth only when the parent offers more. Height is capped only when
        // the parent offers more: 530dp at density 2 is 1060, so AT_MOST 1500 becomes 1060 and 900
        // is left as is.
        super.onMeasure(if (maxWidth in 1 until MeasureSpec.getSize(widthMeasureSpec)) MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec)) else widthMeasureSpec, if (maxHeight in 1 until MeasureSpec.getSize(heightMeasureSpec)) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec))
        } else {
            heightMeasureSpec
        })
    }
}
