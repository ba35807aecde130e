/*
 * Item listener holding one StoreProductModel; every item click routes that model's advlink,
 * whatever the position or item, even null.
 */
package com.dorronor.mall.utils

import com.dorronor.common.listener.BaseListener
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.StoreProductModel

internal class StoreProductItemListener1<T>(
    private val dataInlined: StoreProductModel
) : BaseListener<StoreProductModel.ContentBean> {
    override fun onItemClick(position: Int, item: StoreProductModel.ContentBean?) {
        JHRoute.route(dataInlined.advlink)
    }

}
