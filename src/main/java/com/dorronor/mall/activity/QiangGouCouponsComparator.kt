/*
 * Compares coupons by order_amount taken as Int, so a list sorted with it runs from the lowest
 * threshold to the highest.
 */
package com.dorronor.mall.activity

import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.model.ShopCouponsBean

import java.util.Comparator

class QiangGouCouponsComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Either cast throws if T is not ShopCouponsBean.ItemsBean.
        val min = (o1 as ShopCouponsBean.ItemsBean).order_amount.toIntValue()
        val max = (o2 as ShopCouponsBean.ItemsBean).order_amount.toIntValue()
        return compareValues(min, max)
    }

}
