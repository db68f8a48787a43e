/*
 * Builds this LinearLayout's background from one of ten style types, with colours read from
 * NcStyle.get() at the time the background is built. The constructor applies the default POPUP
 * type. applyLinearLayoutType stores a new type and rebuilds the background, replacing the old
 * one. Each build starts from a fresh rectangular GradientDrawable, so no corner, stroke or colour
 * carries over from an earlier type. The two login types produce a StateListDrawable with separate
 * pressed and enabled shapes; every other type produces one wrapped GradientDrawable.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.extensions.dpToPx
import androidx.core.graphics.drawable.DrawableCompat


class NcLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Picks which background applyLinearLayoutStyle builds; set it through applyLinearLayoutType.
     */
    enum class LinearLayoutType {
        POPUP,
        FULL_SCREEN,
        LINE,
        BOX,
        LINK_BOX,
        INNER_BOX,
        LOGIN_BOX,
        LOGIN_OVAL,
        TRANSPARENT_WITH_LINE,
        TRANSPARENT_WITH_RADIUS_LINE
    }

    /**
     * Only applyLinearLayoutStyle reads this. Changing it alone does not change the background, so
     * go through applyLinearLayoutType.
     */
    private var linearLayoutType = LinearLayoutType.POPUP

    /**
     * Radii and stroke widths are in dp and are converted to pixels with the context on each
     * build. Colours are hex strings for Color.parseColor.
     */
    companion object {
        private const val LINK_BOX_RADIUS = 2f
        private const val LOGIN_BOX_RADIUS = 2f
        private const val LOGIN_BOX_STROKE = 1f
        private const val LOGIN_BOX_PRESSED_COLOR = "#E5E5E5"
        private const val TRANSPARENT_WITH_LINE_COLOR = "#5C5C5C"
        private const val LOGIN_OVAL_STROKE = 1f
        private const val LINE_WIDTH = 1f
        private const val DIALOG_RADIUS = 5f
    }

    /**
     * The property initializer above runs first, so this first build uses POPUP.
     */
    init {
        applyLinearLayoutStyle()
    }

    private fun applyLinearLayoutStyle() {
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
        }
        setBackgroundColor(Color.TRANSPARENT)

        // Some branches colour through DrawableCompat.setTint on the wrapper. The others call
        // setColor on the GradientDrawable before wrapping.
        val wrappedDrawable = when (linearLayoutType) {
            LinearLayoutType.FULL_SCREEN -> {
                DrawableCompat.wrap(gradientDrawable).apply {
                    DrawableCompat.setTint(this, NcStyle.get().backgroundColor)
                }
            }
            // The 1dp border shows in scrollLineColor only in the LIGHT theme. Any other theme
            // draws it transparent.
            LinearLayoutType.BOX -> {
                gradientDrawable.also {
                    it.setColor(NcStyle.get().boxColor)
                    it.setStroke(Utils.dpToPx(context, 1f), if (NcStyle.get().themeType == NcStyle.Type.LIGHT) NcStyle.get().scrollLineColor else Color.TRANSPARENT)
                }.let { DrawableCompat.wrap(it) }
            }
            // Same as BOX, plus a 2dp corner radius.
            LinearLayoutType.LINK_BOX -> {
                gradientDrawable.also {
                    it.cornerRadius = LINK_BOX_RADIUS.dpToPx(context)
                    it.setColor(NcStyle.get().boxColor)
                    it.setStroke(Utils.dpToPx(context, 1f), if (NcStyle.get().themeType == NcStyle.Type.LIGHT) NcStyle.get().scrollLineColor else Color.TRANSPARENT)
                }.let { DrawableCompat.wrap(it) }
            }
            LinearLayoutType.INNER_BOX -> {
                DrawableCompat.wrap(gradientDrawable).apply { DrawableCompat.setTint(this, NcStyle.get().innerBoxColor) }
            }
            LinearLayoutType.LINE -> {
                DrawableCompat.wrap(gradientDrawable).apply { DrawableCompat.setTint(this, NcStyle.get().scrollLineColor) }
            }
            // StateListDrawable uses the first state that matches, so pressed is added before
            // enabled and a pressed view shows the grey fill. Both shapes use the 2dp radius so
            // the corners stay the same on press. Only the enabled shape has a border.
            LinearLayoutType.LOGIN_BOX -> {
                StateListDrawable().also { shader ->
                    shader.addState(intArrayOf(android.R.attr.state_pressed), (GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(Color.parseColor(LOGIN_BOX_PRESSED_COLOR))
                        cornerRadius = LOGIN_BOX_RADIUS.dpToPx(context)
                    }).let { drawable -> DrawableCompat.wrap(drawable) })

                    shader.addState(intArrayOf(android.R.attr.state_enabled), gradientDrawable.apply {
                        setColor(Color.WHITE)
                        cornerRadius = LOGIN_BOX_RADIUS.dpToPx(context)
                        setStroke(Math.round(LOGIN_BOX_STROKE.dpToPx(context)), if (NcStyle.get().themeType == NcStyle.Type.LIGHT) NcStyle.get().scrollLineColor else Color.TRANSPARENT)
                    }.let { drawable -> DrawableCompat.wrap(drawable) })
                }
            }
            // The wrapper holds gradientDrawable itself, so the colour and stroke set after
            // wrapping still show. The fill is transparent, which leaves only a 1dp grey outline.
            LinearLayoutType.TRANSPARENT_WITH_LINE -> {
                DrawableCompat.wrap(gradientDrawable).also {
                    gradientDrawable.setColor(Color.TRANSPARENT)
                    gradientDrawable.setStroke(1f.dpToPx(context).toInt(), Color.parseColor(TRANSPARENT_WITH_LINE_COLOR))
                }
            }
            // Like LOGIN_BOX, but both shapes are ovals and have no corner radius.
            LinearLayoutType.LOGIN_OVAL -> {
                StateListDrawable().also { stateDrawable ->
                    stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), (GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.parseColor(LOGIN_BOX_PRESSED_COLOR))
                    }).let { drawable -> DrawableCompat.wrap(drawable) })

                    stateDrawable.addState(intArrayOf(android.R.attr.state_enabled), gradientDrawable.apply {
                        setColor(Color.WHITE)
                        shape = GradientDrawable.OVAL
                        setStroke(Math.round(LOGIN_OVAL_STROKE.dpToPx(context)), if (NcStyle.get().themeType == NcStyle.Type.LIGHT) NcStyle.get().scrollLineColor else Color.TRANSPARENT)
                    }.let { drawable -> DrawableCompat.wrap(drawable) })
                }
            }
            // A grey outline with a 4dp radius. Utils.dpToPx returns an Int here, hence the
            // conversion to Float.
            LinearLayoutType.TRANSPARENT_WITH_RADIUS_LINE -> {
                DrawableCompat.wrap(gradientDrawable).also {
                    gradientDrawable.cornerRadius = Utils.dpToPx(context, 4f).toFloat()
                    gradientDrawable.setColor(Color.TRANSPARENT)
                    gradientDrawable.setStroke(Utils.dpToPx(context, LINE_WIDTH), Color.parseColor(TRANSPARENT_WITH_LINE_COLOR))
                }
            }
            else -> {
                // Reached only by POPUP, the one type without its own branch. It gives a
                // 5dp-rounded box tinted with boxColor.
                gradientDrawable.cornerRadius = DIALOG_RADIUS.dpToPx(context)
                DrawableCompat.wrap(gradientDrawable).apply { DrawableCompat.setTint(this, NcStyle.get().boxColor) }
            }
        }

        background = wrappedDrawable
    }

    /**
     * Stores the type before rebuilding, because applyLinearLayoutStyle reads the field. Calling
     * it again with the same type builds a new, equal background.
     */
    fun applyLinearLayoutType(linearLayoutType: LinearLayoutType) {
        this.linearLayoutType = linearLayoutType
        applyLinearLayoutStyle()
    }
}
