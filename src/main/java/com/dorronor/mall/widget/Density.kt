/*
 * Converts dp and sp to pixels through TypedValue and the context's display metrics; results are
 * Float, so callers round them themselves.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.util.TypedValue

/**
 * This many dp in pixels on the context's screen.
 */
fun Number.dp2px(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)

/**
 * Same as Int.dp2px; e.g. at density 2.0, dp2px(12, ctx) gives 24f.
 */
fun dp2px(dp: Int, context: Context): Float = dp.dp2px(context)

/**
 * This many sp in pixels, following the user's font size.
 */
fun sp2px(sp: Int, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics)
