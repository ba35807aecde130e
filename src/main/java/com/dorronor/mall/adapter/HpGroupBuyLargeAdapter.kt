/*
 * Fills a large-image group-buy row from an HpGroupBuyBean.ItemsBean and opens the group-buy
 * detail screen for its product_id when tapped. It binds the same fields as the card layout and
 * adds one adapter-wide switch: style equal to "show" reveals tvNowGroup on every row, while
 * newType picks the new-badge image.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_group_buy_large.view.*

/**
 * ClassName: HpGroupBuyLargeAdapter
 * Description: 拼团--大图列表
 */
class HpGroupBuyLargeAdapter(private val newType: String, private val style: String) : CommonRecyclerAdapter<HpGroupBuyBean.ItemsBean>(R.layout.mall_rv_item_group_buy_large) {
    override fun onBindData(holder: CommonHolder, item: HpGroupBuyBean.ItemsBean) {
        with(holder.itemView) {
            // An empty is_new shows the badge; otherwise it must be an integer string, and only 0
            // hides it.
            ivNewType.isVisible = TextUtils.isEmpty(item.is_new) || item.is_new.toInt() != 0
            ivNewType.setImageResource(
                when (newType) {
                    "color1" -> R.mipmap.ic_mall_new_type_3
                    "color2" -> R.mipmap.ic_mall_new_type_2
                    else -> R.mipmap.ic_mall_new_type_1
                }
            )
            tvNowGroup.isVisible = style == "show"
            Glide.with((context)).asBitmap().load(item.photo).into(ivBanner)
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"
            // The red span runs from index 2 to length - 1, so commission "3.5" in "奖励3.5元" colors
            // indices 2 to 4 and leaves the prefix and 元 in the default color.
            tvReward.text = SpannableString("奖励${item.commission}元").apply {
                setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            tvReward.isVisible = item.commission.toDouble() != 0.0
            tvPrice.text = "￥${item.huodong_price}"
            tvOriginalPrice.text = "￥${item.max_price}"
            userAvatarLayout.setAdapter(item.member, 3)
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpGroupBuyBean.ItemsBean) {
        itemView.context.startActivity(PintuanGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
    }
}
