/*
 * Turns a raw JSON string into a typed response inside an RxJava stream. The anonymous TypeToken
 * keeps the full generic type, so Gson can fill the nested ShopDetailBean.
 */
package com.dorronor.mall.activity

import com.dorronor.common.utils.BaseResponse
import com.dorronor.mall.model.ShopDetailBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Function

/**
 * Parses the mall/shop/detail answer into its response bean.
 */
class ShopDetailMapper : Function<String, BaseResponse<ShopDetailBean>> {
    override fun apply(json: String): BaseResponse<ShopDetailBean> =
        Gson().fromJson(json, object : TypeToken<BaseResponse<ShopDetailBean>>() {}.type)
}
