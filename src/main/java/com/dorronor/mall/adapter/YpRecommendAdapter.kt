/*
 * Binds recommended items into rows showing image, title, current price and original price.
 * Tapping a row opens QiangGouGoodsDetailActivity with the item's product_id.
 */
package com.dorronor.mall.adapter

import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.YpRecommendBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_ypm_recommend.view.*

class YpRecommendAdapter : CommonRecyclerAdapter<YpRecommendBean.ItemsBean>(R.layout.mall_rv_item_ypm_recommend) {

    override fun onBindData(holder: CommonHolder, item: YpRecommendBean.ItemsBean) {
        holder.itemView.apply {
            ivBanner.let {
                Glide.with(it.context)
                        .asBitmap()
                        .load(item.photo)
                        .into(it)
            }
            tvTitle.text = item.title
            // Both prices are inserted after the ￥ sign as they arrive, with no number formatting,
            // so the row shows whatever text the fields hold.
            tvPrice.text = "￥${item.price}"
            tvOriginalPrice.text = "￥${item.max_price}"
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: YpRecommendBean.ItemsBean) {
        itemView.context.apply {
            startActivity(QiangGouGoodsDetailActivity.buildIntent(this, item.product_id))
        }
    }

}
