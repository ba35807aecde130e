/*
 * Every clicked content entry routes to the same shop-level advlink; neither the position nor the
 * clicked bean is read.
 */
package com.dorronor.mall.utils

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.HomeNewShopInfoBean

internal class NewShopPreferentialItemListener(private val shopData: HomeNewShopInfoBean) :
    BaseListener<HomeNewShopInfoBean.ContentBean> {
    override fun onItemClick(position: Int, bean: HomeNewShopInfoBean.ContentBean) {
        JHRoute.route(shopData.advlink)
    }

}
