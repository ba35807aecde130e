/*
 * Orders coupon items ascending by order_amount after toIntValue conversion. Every element must be
 * a ShopCouponsBean.ItemsBean, or the cast throws.
 */
package com.dorronor.mall.activity

import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.model.ShopCouponsBean

class BargainGoodsDetailsActivitySortByComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val l = first as ShopCouponsBean.ItemsBean
        val r = second as ShopCouponsBean.ItemsBean
        return compareValues(toIntValue(l.order_amount), toIntValue(r.order_amount))
    }
}
