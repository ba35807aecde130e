/*
 * Click listener that opens the goods detail's chat_url through JHRoute, and skips routing when
 * the URL is null or empty.
 */
package com.dorronor.mall.activity

import android.text.TextUtils
import android.view.View

import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.model.GoodsDetailsBean

internal class QiangGouShopInfoClickListener(private val goodsDetail: GoodsDetailsBean) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (!TextUtils.isEmpty(goodsDetail.chat_url))
            JHRoute.route(goodsDetail.chat_url)
    }
}
