/*
 * Styles a text field in code. init makes it focusable in touch mode, sets hint and text colors
 * from NcStyle, and installs a background built by generateDrawable. That background is a state
 * list: its focused entry draws a border, and its unfocused entry depends on editTextType.
 * applyEditTextType rebuilds only the background and leaves the text colors as they were first
 * set.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.EditText
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.extensions.dpToPx
import androidx.core.graphics.drawable.DrawableCompat

@SuppressLint("AppCompatCustomView")
internal class NcEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : EditText(context, attrs) {

    /**
     * Declared above init so it is already NORMAL when the first background is generated.
     */
    private var editTextType: EditTextType = EditTextType.NORMAL

    init {

        // set edit text focusable
        isFocusable = true
        // Both flags together let a touch give the field focus, which the focused entry of the
        // background depends on.
        isFocusableInTouchMode = true

        initEditTextStyle()
    }

    private fun generateDrawable(): StateListDrawable {
        val default = GradientDrawable()
        default.shape = GradientDrawable.RECTANGLE
        default.setColor(NcStyle.get().inputFieldBoxColor)
        // The border is LINE_WIDTH (1) passed through Utils.dpToPx, colored with focusLineColor,
        // and used for the focused state of NORMAL and TRANSPARENT.
        default.setStroke(Utils.dpToPx(context, LINE_WIDTH.toFloat()), NcStyle.get().focusLineColor)

        // Focused is listed before enabled in every branch because the first matching state wins.
        // An enabled field that has focus therefore shows its border.
        val stateListDrawable = when (editTextType) {
            EditTextType.NORMAL -> {
                StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_focused), DrawableCompat.wrap(default))
                    addState(intArrayOf(android.R.attr.state_enabled), getEditTextBackground())
                }
            }
            EditTextType.TRANSPARENT -> {
                StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_focused), DrawableCompat.wrap(default))
                    addState(intArrayOf(android.R.attr.state_enabled), ColorDrawable(Color.TRANSPARENT))
                }
            }

            // This branch draws its focused border from a fixed color constant, 1 dp wide through
            // the Float.dpToPx extension, with a transparent fill instead of inputFieldBoxColor.
            EditTextType.TRANSPARENT_WITH_BLUE_POINT -> {
                StateListDrawable().apply {
                    val strokeDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(Color.TRANSPARENT)
                        setStroke(1F.dpToPx(context).toInt(), Color.parseColor(TRANSPARENT_WITH_BLUE_POINT_COLOR))
                    }
                    addState(intArrayOf(android.R.attr.state_focused), DrawableCompat.wrap(strokeDrawable))
                    addState(intArrayOf(android.R.attr.state_enabled), ColorDrawable(Color.TRANSPARENT))
                }
            }
        }
        return stateListDrawable
    }

    private fun getEditTextBackground(): Drawable {
        val default = GradientDrawable()
        default.shape = GradientDrawable.RECTANGLE
        default.setColor(NcStyle.get().inputFieldBoxColor)

        // Only the LIGHT theme gets an outline on the unfocused field. Every other theme shows the
        // fill color alone.
        if (NcStyle.get().themeType == NcStyle.Type.LIGHT) {
            default.setStroke(Utils.dpToPx(context, LINE_WIDTH.toFloat()), NcStyle.get().scrollLineColor)
        }

        return DrawableCompat.wrap(default)
    }

    private fun initEditTextStyle() {
        setHintTextColor(NcStyle.get().textContentColor)
        setTextColor(NcStyle.get().textTitleColor)
        background = generateDrawable()
    }

    fun applyEditTextType(editTextType: EditTextType) {
        this.editTextType = editTextType

        background = generateDrawable()
    }

    enum class EditTextType {
        TRANSPARENT, NORMAL, TRANSPARENT_WITH_BLUE_POINT
    }

    companion object {
        private const val LINE_WIDTH: Int = 1
        private const val TRANSPARENT_WITH_BLUE_POINT_COLOR = "#007EFF"
    }
}
