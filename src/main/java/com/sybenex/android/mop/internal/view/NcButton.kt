/*
 * Builds a dialog button's look in code rather than from XML. applyButtonStyle asks
 * generateDrawable for three rectangle shapes, tints them with NcStyle colors chosen by
 * buttonType, and installs them as a state-list background. generateDrawable reads radiusType to
 * pick the rounded corners. init styles the button once with the CONFIRM and FULL defaults, and
 * applyButtonType stores new values and rebuilds everything.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.ResourceUtils
import androidx.core.graphics.drawable.DrawableCompat

@SuppressLint("AppCompatCustomView")
internal class NcButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

    /**
     * These are declared above the init block because Kotlin runs property initializers and init
     * blocks in source order. If they were moved below it, applyButtonStyle would read them before
     * they are set.
     */
    private var buttonType: ButtonType = ButtonType.CONFIRM
    private var radiusType: RadiusType = RadiusType.FULL

    init {
        applyButtonStyle()
    }

    private fun applyButtonStyle() {

        // Three separate instances are needed because each gets its own tint. Tinting one shared
        // drawable would leave every state with the last color applied.
        val normal = generateDrawable()
        val pressed = generateDrawable()
        val disabled = generateDrawable()

        when (buttonType) {
            ButtonType.CANCEL -> {
                DrawableCompat.setTint(normal, NcStyle.get().buttonCancelColor)
                DrawableCompat.setTint(pressed, NcStyle.get().buttonCancelPressedColor)
                DrawableCompat.setTint(disabled, NcStyle.get().buttonCancelDisabledColor)
            }
            else -> {
                DrawableCompat.setTint(normal, NcStyle.get().buttonConfirmColor)
                DrawableCompat.setTint(pressed, NcStyle.get().buttonConfirmPressedColor)
                DrawableCompat.setTint(disabled, NcStyle.get().buttonConfirmDisabledColor)
            }
        }

        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first entry whose states match, so pressed is listed first.
        // An enabled button that is being pressed shows the pressed tint, not the normal one.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normal)
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)

        background = stateListDrawable

        setTextColor(NcStyle.get().textButtonColor)
        gravity = Gravity.CENTER
        isAllCaps = false
    }

    private fun generateDrawable(): Drawable {
        val default = GradientDrawable()
        default.shape = GradientDrawable.RECTANGLE
        // Both constants are dp values passed through Utils.dpToPx. BUTTON_RADIUS 2 rounds every
        // corner for FULL, and DIALOG_RADIUS 5 rounds only bottom corners for the BOTTOM variants.
        val smallCornerRadius = Utils.dpToPx(context, BUTTON_RADIUS.toFloat()).toFloat()
        val longCornerRadius = Utils.dpToPx(context, DIALOG_RADIUS.toFloat()).toFloat()

        when (radiusType) {
            // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so this array rounds both bottom corners.
            RadiusType.BOTTOM -> default.cornerRadii = floatArrayOf(
                    0F, 0F,
                    0F, 0F,
                    longCornerRadius, longCornerRadius,
                    longCornerRadius, longCornerRadius)
            RadiusType.BOTTOM_RIGHT -> setBottomRightCornerRadii(default, longCornerRadius)
            RadiusType.BOTTOM_LEFT -> setBottomLeftCornerRadii(default, longCornerRadius)
            RadiusType.SQUARE -> {
                // no rounded corners
            }
            else -> default.cornerRadius = smallCornerRadius
        }

        return DrawableCompat.wrap(default)
    }

    fun applyButtonType(buttonType: ButtonType, radiusType: RadiusType) {
        this.buttonType = buttonType
        this.radiusType = radiusType
        applyButtonStyle()
    }

    /**
     * The text color is not part of the state-list background, so it is swapped here on each
     * enabled change.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (enabled) {
            setTextColor(NcStyle.get().textButtonColor)
        } else {
            setTextColor(NcStyle.get().buttonDisabledTextColor)
        }
    }

    /**
     * In a left-to-right layout the radius goes in indices 6 and 7 (bottom-left). When
     * ResourceUtils.isRtl() is true it goes in indices 4 and 5 (bottom-right).
     */
    private fun setBottomLeftCornerRadii(default: GradientDrawable, longCornerRadius: Float) {
        // the corner is mirrored in right-to-left layouts
        default.cornerRadii = if (ResourceUtils.isRtl()) {
            floatArrayOf(0F, 0F, 0F, 0F, longCornerRadius, longCornerRadius, 0F, 0F)
        } else {
            floatArrayOf(0F, 0F, 0F, 0F, 0F, 0F, longCornerRadius, longCornerRadius)
        }
    }

    /**
     * This does the opposite of setBottomLeftCornerRadii: indices 4 and 5 (bottom-right) in
     * left-to-right layouts, and 6 and 7 (bottom-left) when isRtl() is true.
     */
    private fun setBottomRightCornerRadii(default: GradientDrawable, longCornerRadius: Float) {
        default.cornerRadii = if (ResourceUtils.isRtl()) {
            floatArrayOf(0F, 0F, 0F, 0F, 0F, 0F, longCornerRadius, longCornerRadius)
        } else {
            floatArrayOf(0F, 0F, 0F, 0F, longCornerRadius, longCornerRadius, 0F, 0F)
        }
    }

    enum class ButtonType {
        CONFIRM, CANCEL
    }

    enum class RadiusType {
        FULL, BOTTOM, BOTTOM_LEFT, BOTTOM_RIGHT, SQUARE
    }

    companion object {
        private const val BUTTON_RADIUS: Int = 2
        private const val DIALOG_RADIUS: Int = 5
    }
}
