package com.dorronor.mall.adapter

import android.content.Context

/**
 * A coupon or red packet offered in the coupon list: selected by uniqueId.
 */
interface CouponsInterface {
    val title: String?
    val uniqueId: String?
    fun getDescription(context: Context): String?
}
