/*
 * Shows each promotion entry as one banner image loaded with Glide, and on tap hands that entry's
 * advlink to JHRoute.route.
 */
package com.dorronor.mall.adapter

import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_hpm_rv_item_coupon.view.*

class HpCouponAreaAdapter : CommonRecyclerAdapter<HpActivityBean.ContentBean>(R.layout.mall_hpm_rv_item_coupon) {

    override fun onBindData(holder: CommonHolder, item: HpActivityBean.ContentBean) {
        Glide.with(holder.itemView.context)
                .asBitmap()
                .load(item.banner)
                .into(holder.itemView.ivCoupon)
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpActivityBean.ContentBean) {
        // The link is passed on as given, with no check on position or content.
        JHRoute.route(item.advlink)
    }
}
