/*
 * On click, routes the advlink of the MyDisCountGoodsBean's title through JHRoute.route.
 */
package com.dorronor.mall.utils

import android.view.View
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.MyDisCountGoodsBean

internal class DiscountTitleClickListener(private val data: MyDisCountGoodsBean) :
        View.OnClickListener {
    override fun onClick(view: View) {
        data.title.let {
            JHRoute.route(it.advlink)
        }
    }
}
