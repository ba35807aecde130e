@file:JvmName("MultiImageLayoutKt")

package com.dorronor.mall.widget

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts a dp value to whole pixels for the current screen density. The fraction is cut off, not
 * rounded.
 */
fun dp(resources: Resources,px: Number): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,px.toFloat(),resources.displayMetrics).toInt()
}
