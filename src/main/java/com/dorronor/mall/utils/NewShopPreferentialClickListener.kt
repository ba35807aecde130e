/*
 * On click, routes the shop bean's advlink through JHRoute.route and does nothing when that link
 * is null.
 */
package com.dorronor.mall.utils

import android.view.View
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.HomeNewShopInfoBean

internal class NewShopPreferentialClickListener(private val shopData: HomeNewShopInfoBean) :
    View.OnClickListener {
    override fun onClick(view: View) {
        shopData.advlink?.let {
            JHRoute.route(it)
        }
    }
}
