/*
 * A text view that takes its text colour from the shared NcStyle according to a TextType, and can
 * add a separate colour for the pressed state.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.TextView
import com.sybenex.android.mop.NcStyle

/**
 * A TextView coloured from NcStyle by its text type. With pressedColor, a pressed state shows the
 * hovered text colour.
 */
@SuppressLint("AppCompatCustomView")
class NcTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    enum class TextType {
        TITLE, CONTENT, POINT, ERROR
    }

    @JvmOverloads
    fun applyTextType(textType: TextType, pressedColor: Boolean = false) {
        // The colour is read from NcStyle when this is called, so a later style change shows only
        // after another applyTextType call.
        val color = when (textType) {
            TextType.TITLE -> NcStyle.get().textTitleColor
            TextType.CONTENT -> NcStyle.get().textContentColor
            TextType.POINT -> NcStyle.get().textPointColor
            TextType.ERROR -> NcStyle.get().errorTextColor
        }
        if (pressedColor) {
            // State lists match in order: the pressed entry comes first, and the empty state set
            // last matches every other state, so it must stay last.
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                    intArrayOf(NcStyle.get().textHoveredColor, color)
                )
            )
        } else {
            setTextColor(color)
        }
    }
}
