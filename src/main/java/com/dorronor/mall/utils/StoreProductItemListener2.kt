/*
 * Item listener tied to one StoreProductModel; any clicked position or item, including null, leads
 * to JHRoute.route with the model's advlink.
 */
package com.dorronor.mall.utils

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.StoreProductModel

internal class StoreProductItemListener2<T>(
    private val dataInlined: StoreProductModel
) :
    BaseListener<StoreProductModel.ContentBean> {
    override fun onItemClick(position: Int, item: StoreProductModel.ContentBean?) {
        JHRoute.route(dataInlined.advlink)
    }

}
