/*
 * Replaces the checkbox's box graphic with a state list built in code. Checked or pressed shows a
 * filled oval with a check-mark icon, and otherwise it shows a tinted base icon, all over a
 * transparent background.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.CheckBox
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.utils.ResourceUtils
import androidx.core.graphics.drawable.DrawableCompat

@SuppressLint("AppCompatCustomView")
internal class NcCheckBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : CheckBox(context, attrs) {

    init {
        background = ColorDrawable(Color.TRANSPARENT)
        buttonDrawable = generateStateListDrawable()
    }

    private fun generateCheckOffDrawable(): Drawable {
        val iconOff = ResourceUtils.getDrawableFromResource(context, "ncmop_ic_check_base")
        DrawableCompat.setTint(iconOff, NcStyle.get().buttonCancelColor)
        return iconOff
    }

    private fun generateCheckOnDrawable(): Drawable {
        val ovalShape = GradientDrawable()
        ovalShape.shape = GradientDrawable.OVAL
        ovalShape.setColor(NcStyle.get().buttonConfirmColor)

        // Layers draw in array order, so the check mark sits on top of the oval filled with
        // buttonConfirmColor.
        return LayerDrawable(arrayOf(
                ovalShape,
                ResourceUtils.getDrawableFromResource(context, "ncmop_ic_check_mark")))
    }

    private fun generateStateListDrawable(): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        // The first matching entry wins. Pressing shows the checked look as touch feedback even
        // before the box is checked, and a checked box matches here before it reaches the enabled
        // entry. Each state gets its own drawable instance.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), generateCheckOnDrawable())
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), generateCheckOnDrawable())
        stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), generateCheckOffDrawable())
        return stateListDrawable
    }

}
