package com.dorronor.waimai.fragment

import com.dorronor.common.model.Data_WaiMai_ShopDetail
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MarketProductsInfoBean
import com.zhy.view.flowlayout.TagFlowLayout

/** 转换为超市页使用的商品数据 */
fun convertProductForMarket(
    product: Data_WaiMai_ShopDetail.DetailEntity,
    cateTitle: String,
    shopName: String?
): Goods {
    return Goods(product, product.product_id, cateTitle, -1).also {
        it.is_spec = product.is_spec //是否多规格
        it.price = product.price //商品价格

        // Appends the spec suffix, so "123" becomes "123:0" with spec_id "0". The bare id stays in
        // productId.
        it.product_id = product.product_id + ":0"
        it.productId = product.product_id
        it.sale_sku = product.sale_sku
        it.shop_id = product.shop_id
        it.spec_id = "0"
        it.pagePrice = product.package_price
        it.name = product.title
        it.title = cateTitle//分类title
        it.logo = product.photo
        it.typeId = product.cate_str//商品分类id
        it.is_must = product.is_must
        it.shop_name = shopName
        it.is_discount = product.is_discount
        it.oldprice = product.oldprice
        it.cate_id = product.cate_id

        it.cat_id = product.cat_id
        it.unit = product.unit
        it.start_selling = product.start_selling
        it.is_half = product.is_half
        it.halflabel = product.halflabel
        it.chucan_time_label = product.chucan_time_label
    }

}

/**
 * Copies only the id, parent, title and shop. All other CateNodeInfo fields keep their defaults.
 */
fun MarketProductsInfoBean.convertCate(): CateNodeInfo {
    return CateNodeInfo().also {info->
        info.cate_id = cate_id
        info.parent_id = parent_id
        info.title = title
        info.shop_id = shop_id
    }
}

/** 拦截点击事件*/
fun TagFlowLayout.interceptClickEvent(position: Int){
    // Every tag except the one at position becomes clickable, so the selected tag cannot be
    // clicked again. An out-of-range position leaves all tags clickable.
    for (i in 0 until childCount) {
        getChildAt(i).isClickable = i != position
    }
}
