/*
 * An image view that loads a close icon looked up by name and forwards each tap to the listener
 * set through setClickListener.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.sybenex.android.mop.utils.ResourceUtils

/**
 * The close icon of the web screen. A tap calls the listener.
 */
@SuppressLint("AppCompatCustomView")
class CloseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    interface OnCloseImageClickListener {
        fun onClicked()
    }

    init {
        val iconId = ResourceUtils.getDrawableResId(context, "ncmop_ic_campaign_close")
        // getDrawableResId returns 0 when no drawable has that name, so the view then stays
        // without an image instead of failing.
        if (iconId != 0) setImageResource(iconId)
    }

    fun setClickListener(listener: OnCloseImageClickListener?) {
        setOnClickListener { listener?.onClicked() }
    }
}
