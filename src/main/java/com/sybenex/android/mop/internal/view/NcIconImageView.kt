/*
 * Shows one of a set of small icons chosen by iconType, built in code with NcStyle or fixed
 * colors. setIcon maps the type to a drawable. Most types go through getStateDrawable, which gives
 * one tint normally and another while pressed. DROP_DOWN and LINK get a single tinted drawable
 * with no pressed look. Colors and theme are read when setIcon runs, so a change in NcStyle shows
 * only after the next setIconDesign call.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.ImageView
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.utils.ResourceUtils
import androidx.core.graphics.drawable.DrawableCompat

@SuppressLint("AppCompatCustomView")
internal class NcIconImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Defaults to EDIT and is declared above init so setIcon sees it already set.
     */
    private var iconType = IconType.EDIT

    init {
        // Without clickable the view never enters the pressed state on touch, so the pressed tint
        // of the state lists would never show.
        isClickable = true
        isFocusable = true

        setIcon()
    }

    private fun getDeleteDrawable(): StateListDrawable {
        // This method and getEditDrawable both choose their two colors by NcStyle themeType: one
        // pair for LIGHT and another for every other theme.
        return getStateDrawable(
                "ncmop_ic_delete",
                if (NcStyle.get().themeType == NcStyle.Type.LIGHT) Color.parseColor("#805A5B5D") else Color.parseColor("#80FFFFFF"),
                if (NcStyle.get().themeType == NcStyle.Type.LIGHT) Color.parseColor("#B3000000") else Color.parseColor("#FFFFFF"))
    }

    private fun getEditDrawable(): StateListDrawable {
        return getStateDrawable(
                "ncmop_ic_edit",
                if (NcStyle.get().themeType == NcStyle.Type.LIGHT) Color.parseColor("#805A5B5D") else Color.parseColor("#80FFFFFF"),
                if (NcStyle.get().themeType == NcStyle.Type.LIGHT) Color.parseColor("#B3000000") else Color.parseColor("#FFFFFF"))
    }

    private fun getStateDrawable(resourceName: String, normalColor: Int, pressedColor: Int): StateListDrawable {
        val resources = ResourceUtils.getResource(context)
        // The bitmap is decoded once and shared by both BitmapDrawables below. Each wrapper
        // carries its own tint, so normal and pressed differ only in color.
        val drawable = BitmapFactory.decodeResource(
                resources,
                ResourceUtils.getDrawableResId(context, resourceName)
        )
        val normal = BitmapDrawable(ResourceUtils.getResource(context), drawable).also {
            DrawableCompat.setTint(it, normalColor)
        }
        val pressed = BitmapDrawable(ResourceUtils.getResource(context), drawable).also {
            DrawableCompat.setTint(it, pressedColor)
        }

        val stateListDrawable = StateListDrawable()
        // Pressed comes first because a StateListDrawable uses the first matching entry, and a
        // pressed view is usually enabled too.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normal)

        return stateListDrawable
    }

    private fun setIcon() {
        // DELETE has no branch of its own and falls through to else. Any value added to IconType
        // without a branch would do the same.
        val iconDrawable = when (iconType) {
            IconType.EDIT -> getEditDrawable()
            IconType.SIMPLE_LOGIN_EDIT -> getSimpleLoginEditDrawable()
            IconType.DROP_DOWN -> {
                // The icon is looked up by name and tinted in place inside apply. It is not a
                // state list, so it looks the same when pressed.
                ResourceUtils.getDrawableFromResource(context, "ncmop_ic_dropdown").apply {
                    DrawableCompat.setTint(
                            this,
                            if (NcStyle.get().themeType == NcStyle.Type.LIGHT) Color.parseColor("#B3000000") else Color.parseColor("#B3FFFFFF")
                    )
                }
            }
            IconType.CLOSE -> getCloseDrawable()
            IconType.COUNTRY -> getCountryDrawable()
            IconType.LINK -> {
                ResourceUtils.getDrawableFromResource(context, "ncmop_ic_link").apply {
                    DrawableCompat.setTint(this, Color.parseColor("#868686"))
                }
            }
            IconType.RIGHT -> getRightDrawable()
            IconType.LEFT -> getLeftDrawable()
            else -> getDeleteDrawable()
        }
        setImageDrawable(iconDrawable)
    }

    fun setIconDesign(iconType: IconType) {
        this.iconType = iconType
        setIcon()
    }

    enum class IconType {
        DELETE, DROP_DOWN, EDIT, SIMPLE_LOGIN_EDIT, CLOSE, COUNTRY, LINK, RIGHT, LEFT
    }

    private fun getCloseDrawable(): StateListDrawable {
        return getStateDrawable(
                "ncmop_ic_campaign_close",
                NcStyle.get().textTitleColor,
                NcStyle.get().buttonConfirmColor)
    }

    private fun getCountryDrawable(): StateListDrawable {
        return getStateDrawable(
                "ncmop_ic_country",
                NcStyle.get().textContentColor,
                NcStyle.get().textPointColor
        )
    }

    private fun getLeftDrawable(): StateListDrawable {
        return getStateDrawable(
                "ncmop_ic_left",
                NcStyle.get().textTitleColor,
                NcStyle.get().textPointColor
        )
    }

    private fun getRightDrawable(): StateListDrawable {
        return getStateDrawable(
                "ncmop_ic_right",
                NcStyle.get().textTitleColor,
                NcStyle.get().textPointColor
        )
    }

    /**
     * Uses the same icon resource as EDIT, but with fixed colors that do not follow the theme.
     */
    private fun getSimpleLoginEditDrawable(): StateListDrawable {
        return getStateDrawable(
                "ncmop_ic_edit",
                Color.parseColor("#CCB3B3B3"),
                Color.parseColor("#8F000000")
        )
    }
}
