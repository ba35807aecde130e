/*
 * Item listener for one StoreProductModel; each click ignores position and item and passes the
 * model's advlink to JHRoute.route.
 */
package com.dorronor.mall.utils

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.StoreProductModel

internal class StoreProductItemListener3<T>(
    private val dataInlined: StoreProductModel
) : BaseListener<StoreProductModel.ContentBean> {
    override fun onItemClick(position: Int, item: StoreProductModel.ContentBean?) {
        JHRoute.route(dataInlined.advlink)
    }

}
