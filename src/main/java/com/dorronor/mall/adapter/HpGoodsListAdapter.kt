/*
 * Fills a goods-list row from a GoodsBean.ItemsBean and opens a detail screen when the row is
 * tapped. The three constructor values apply to every row: hideButton hides tvBargain, showType
 * gates the new badge, and newType picks its image. Within a row, huodong_type sets the activity
 * label and can mask the price, while onItemClicked picks the screen from true_type.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.GoodsBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_goods_list.view.*

/**
 * ClassName: HpGoodsListAdapter
 * Description: 商品列表
 */
class HpGoodsListAdapter(private val hideButton: Boolean, private val showType: String, private val newType: String) : CommonRecyclerAdapter<GoodsBean.ItemsBean>(R.layout.mall_rv_item_goods_list) {
    override fun onBindData(holder: CommonHolder, item: GoodsBean.ItemsBean) {
        with(holder.itemView) {
            // The badge shows only when showType is exactly "show" and is_new is "1"; any other
            // is_new, including empty, hides it.
            ivNewType.isVisible = "show" == showType && "1" == item.is_new
            // The image is set whether or not the badge is visible; any newType other than
            // "color1" or "color2" gets ic_mall_new_type_1.
            ivNewType.setImageResource(
                when (newType) {
                    "color1" -> R.mipmap.ic_mall_new_type_3
                    "color2" -> R.mipmap.ic_mall_new_type_2
                    else -> R.mipmap.ic_mall_new_type_1
                }
            )
            // Only "0" hides the label. Codes "1" to "3" show it and set the image, and
            // any unlisted code leaves the label as it was.
            when (item.huodong_type) {
                "0" -> ivActivityLabel.isVisible = false
                "1" -> { ivActivityLabel.isVisible = true; ivActivityLabel.setImageResource(R.mipmap.ic_rush_buy) }
                "2" -> { ivActivityLabel.isVisible = true; ivActivityLabel.setImageResource(R.mipmap.ic_bargain) }
                "3" -> { ivActivityLabel.isVisible = true; ivActivityLabel.setImageResource(R.mipmap.ic_group_buy) }
            }
            tvBargain.isVisible = !hideButton
            Glide.with((context)).asBitmap().load(item.photo).into(ivBanner)
            tvTitle.text = item.title
            // Items of type "2" show "￥?" in place of huodong_price.
            tvPrice.text = if ("2" == item.huodong_type) "￥?" else item.huodong_price
            tvBrowseCount.text = "${item.views}浏览"
            // The span starts after the two-character prefix and stops before the final 元, so only
            // the amount is red: commission "5.0" gives a 6-character string whose indices 2 to 4
            // hold "5.0".
            tvReward.text = SpannableString("奖励${item.commission}元").apply {
                setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // commission must parse as a number; zero, as in "0" or "0.00", hides the reward line.
            tvReward.isVisible = item.commission.toDouble() != 0.0
            tvOriginalPrice.text = "￥${item.max_price}"
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: GoodsBean.ItemsBean) {
        // Codes "0" and "1" share one detail screen; any other true_type starts nothing.
        when (item.true_type) {
            "0", "1" -> itemView.context.startActivity(QiangGouGoodsDetailActivity.buildIntent(itemView.context, item.product_id))
            "2" -> itemView.context.startActivity(BargainGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
            "3" -> itemView.context.startActivity(PintuanGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
        }
    }
}
