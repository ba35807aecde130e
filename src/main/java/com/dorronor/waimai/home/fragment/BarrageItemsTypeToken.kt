/*
 * Captures the generic type of a paged list of barrage items so Gson can deserialize it.
 */
package com.dorronor.waimai.home.fragment

import com.google.gson.reflect.TypeToken
import com.dorronor.common.model.BaseItems
import com.dorronor.mall.model.HpBarrageItemBean

class BarrageItemsTypeToken : TypeToken<BaseItems<HpBarrageItemBean.ItemsBean>>() {
}
