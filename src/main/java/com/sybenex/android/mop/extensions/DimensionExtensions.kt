package com.sybenex.android.mop.extensions

import android.content.Context
import android.util.TypedValue

/**
 * dp to px with the context's display metrics, not rounded.
 */
fun Float.dpToPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)
