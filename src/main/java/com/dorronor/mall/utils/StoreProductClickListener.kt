/*
 * Click listener bound to one StoreProductModel; any click routes that model's advlink, whichever
 * view fired it.
 */
package com.dorronor.mall.utils

import android.view.View
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.model.StoreProductModel

internal class StoreProductClickListener(private val data: StoreProductModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        JHRoute.route(data.advlink)
    }
}
