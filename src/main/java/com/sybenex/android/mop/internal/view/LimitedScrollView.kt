/*
 * A scroll view whose height can be capped through setMaxHeight; the cap only narrows the height
 * spec that ScrollView itself measures with.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

/**
 * A ScrollView that grows with its content up to a maximum height, then scrolls.
 */
class LimitedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    private var maxHeight: Int = 0

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        // requestLayout makes the new cap apply at the next measure pass.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive cap replaces the parent's spec with AT_MOST maxHeight; a cap of 300 allows
        // 300 px at most, and 0 or less keeps the parent's spec unchanged.
        val heightSpec = if (maxHeight > 0) View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
