/*
 * Click handler that routes to the goods' chat_url through JHRoute. A null or empty URL makes the
 * click do nothing, because TextUtils.isEmpty treats both as empty.
 */
package com.dorronor.mall.activity

import android.text.TextUtils
import android.view.View

import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.model.GoodsDetailsBean

class BargainGoodsDetailsActivitySetShopInfoListener(private val goodsDetail: GoodsDetailsBean) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!TextUtils.isEmpty(goodsDetail.chat_url)) {
            JHRoute.route(goodsDetail.chat_url!!)
        }
    }
}
