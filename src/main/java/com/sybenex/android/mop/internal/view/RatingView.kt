/*
 * Draws five star bitmaps in a centred row and lets a touch choose how many are lit. A touch only
 * stores its X and requests a redraw. onDraw compares that X with each cell, picks the on or off
 * bitmap, and writes the lit count into ratingPoint. onMeasure sizes the view and centres the row.
 * It also turns a rating back into an X, once with the default 3 and again after a configuration
 * change.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.extensions.dpToPx
import com.sybenex.android.mop.utils.ResourceUtils


class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_RATING = 3
        private const val ORIENTATION_WIDTH = 0
        private const val ORIENTATION_HEIGHT = 1
        private const val RATING_COUNT = 5
    }

    private var ratingOnBitmap = ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_on")
    private var ratingOffBitmap = ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_off")
    /**
     * Set only as a side effect of onDraw, so it holds the count from the last drawn frame.
     */
    var ratingPoint = 0
    private val ratingWidth = ratingOnBitmap.width
    private val ratingHeight = ratingOnBitmap.height
    private val ratingPadding = Math.round(10f.dpToPx(context))
    /**
     * A cell is the star plus padding on both sides. A 60 px star with 10 px padding gives 80 px
     * cells and a 400 px row.
     */
    private val ratingRealWidth = ratingWidth + ratingPadding + ratingPadding
    private var firstRatingStartX = 0
    private var lastTouchX = 0f
    private var isFirst = true
    private var configurationChanged = false

    private fun calculateRatingPointToTouchX(ratingPoint: Int): Float {
        // In LTR, returns the X at the middle of the 1-based cell. With start 0 and an 80 px cell,
        // rating 3 gives 0 + 160 + 40 = 200. In RTL, the cell is counted from the right and the X
        // is one padding into it, inside the selection boundary used by onDraw.
        val touchAreaPadding = ratingRealWidth / 2
        return if (ResourceUtils.isRtl()) {
            (firstRatingStartX + ratingRealWidth * (RATING_COUNT - ratingPoint) + ratingPadding).toFloat()
        } else {
            (firstRatingStartX + ratingRealWidth * (ratingPoint - 1) + touchAreaPadding).toFloat()
        }
    }

    /**
     * An EXACTLY size is kept. AT_MOST is replaced by the full row width, or by the star height
     * plus vertical padding. Any other mode keeps the size in the spec.
     */
    private fun getAdaptedSize(orientation: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        var size = MeasureSpec.getSize(measureSpec)

        when (mode) {
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.AT_MOST -> {
                size = if (orientation == ORIENTATION_WIDTH) {
                    ratingRealWidth * RATING_COUNT
                } else {
                    ratingHeight + paddingTop + paddingBottom
                }
            }
        }

        return size
    }

    /**
     * The SRC_IN filter keeps each pixel's alpha but replaces its colour with buttonConfirmColor.
     * Drawing that over a mutable copy of the same image turns the opaque pixels that colour.
     */
    fun getBackgroundTint(bitmap: Bitmap): Bitmap {
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(NcStyle.get().buttonConfirmColor, PorterDuff.Mode.SRC_IN) }

        return Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true).let {
            Canvas(it).drawBitmap(bitmap, 0f, 0f, paint)
            it
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val isRtl = ResourceUtils.isRtl()
        for (i in 0 until RATING_COUNT) {
            // Cells are placed left to right by iter. In RTL the loop walks iter from 4 down to 0,
            // so stars are still visited in reading order.
            val iter = if (isRtl) RATING_COUNT - 1 - i else i
            val startingPositionX = firstRatingStartX + ratingRealWidth * iter + ratingPadding
            // The first star in reading direction is always selected.
            val isSelected = if (isRtl) {
                lastTouchX < (startingPositionX + ratingPadding) || (iter == RATING_COUNT - 1 && lastTouchX >= (startingPositionX + ratingPadding))
            } else {
                // Worked case: start 0, 80 px cells, touch at 200. Cells with left edges 0, 80 and
                // 160 are lit; the cell at 240 is not.
                lastTouchX > (startingPositionX - ratingPadding) || (iter == 0 && lastTouchX <= (startingPositionX - ratingPadding))
            }
            // Lit stars form one unbroken run from the first star in reading order, and the loop
            // meets them in that order. The last assignment therefore equals the lit count.
            val realIter = if (isRtl) (RATING_COUNT - iter) else (iter + 1)
            val bitmap = if (isSelected) {
                ratingOnBitmap.also { ratingPoint = realIter }
            } else {
                ratingOffBitmap
            }
            canvas.drawBitmap(bitmap, startingPositionX.toFloat(), paddingTop.toFloat(), null)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isFirst) {
            lastTouchX = calculateRatingPointToTouchX(DEFAULT_RATING)
            isFirst = false
        }

        // Converts the last drawn ratingPoint back into an X, since an X stored under the old
        // layout may not line up with the new cells.
        if (configurationChanged) {
            lastTouchX = calculateRatingPointToTouchX(ratingPoint)
            configurationChanged = false
        }

        val adaptedWidth = getAdaptedSize(ORIENTATION_WIDTH, widthMeasureSpec)
        val adaptedHeight = getAdaptedSize(ORIENTATION_HEIGHT, heightMeasureSpec)

        firstRatingStartX = (adaptedWidth - (ratingRealWidth * RATING_COUNT)) / 2

        setMeasuredDimension(adaptedWidth, adaptedHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every action, including move and up, moves the selection. Returning true keeps the
        // gesture's later events coming to this view.
        event?.let {
            lastTouchX = it.x
            invalidate()
        }
        return true
    }

    /**
     * Tints the on-star currently held. The DARK type value selects the dark off-star, and any
     * other value selects the light one.
     */
    fun setRatingBitmap(style: Int) {
        ratingOnBitmap = getBackgroundTint(ratingOnBitmap)
        ratingOffBitmap = if (style == NcStyle.Type.DARK.typeValue) {
            ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_off")
        } else {
            ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_off_light")
        }
    }

    /**
     * Only raises the flag; the next onMeasure recomputes the X.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        configurationChanged = true
    }
}
