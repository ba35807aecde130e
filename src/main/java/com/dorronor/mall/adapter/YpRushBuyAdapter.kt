/*
 * Binds rush-buy items into rows showing image, title, activity price and remaining stock. Tapping
 * a row opens QiangGouGoodsDetailActivity for the item's product_id.
 */
package com.dorronor.mall.adapter

import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.YpRushBuyBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_ypm_rush_to_buy.view.*

class YpRushBuyAdapter : CommonRecyclerAdapter<YpRushBuyBean.ItemsBean>(R.layout.mall_rv_item_ypm_rush_to_buy) {
    override fun onBindData(holder: CommonHolder, item: YpRushBuyBean.ItemsBean) {
        holder.itemView.apply {
            ivBanner.let {
                Glide.with(it.context)
                        .asBitmap()
                        .load(item.photo)
                        .into(it)
            }
            tvTitle.text = item.title
            tvPrice.text = "￥${item.huodong_price}"
            // Stock is appended raw after the 仅剩 prefix, and the price above likewise gets no
            // number formatting, so both show the fields' text unchanged.
            tvSurplus.text = "仅剩${item.huodong_stock}"
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: YpRushBuyBean.ItemsBean) {
        itemView.context.apply {
            startActivity(QiangGouGoodsDetailActivity.buildIntent(this, item.product_id))
        }
    }

}
