/*
 * Fills a group-buy card from an HpGroupBuyBean.ItemsBean and opens the group-buy detail screen
 * for its product_id when tapped. newType is fixed for the adapter and picks the new-badge image
 * on every card; all other content comes from the item, including the member list handed to
 * userAvatarLayout.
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
import kotlinx.android.synthetic.main.mall_rv_item_group_buy_card.view.*

/**
 * ClassName: HpGroupBuyCardAdapter
 * Description: 拼团--卡片列表
 */
class HpGroupBuyCardAdapter(private val newType: String) : CommonRecyclerAdapter<HpGroupBuyBean.ItemsBean>(R.layout.mall_rv_item_group_buy_card) {
    override fun onBindData(holder: CommonHolder, item: HpGroupBuyBean.ItemsBean) {
        with(holder.itemView) {
            // Here an empty is_new counts as new; otherwise it must be an integer string, and only
            // 0 hides the badge.
            ivNewType.isVisible = TextUtils.isEmpty(item.is_new) || item.is_new.toInt() != 0
            ivNewType.setImageResource(
                when (newType) {
                    "color1" -> R.mipmap.ic_mall_new_type_3
                    "color2" -> R.mipmap.ic_mall_new_type_2
                    else -> R.mipmap.ic_mall_new_type_1
                }
            )
            Glide.with((context)).asBitmap().load(item.photo).into(ivBanner)
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"
            // Only the amount between the two-character prefix and the trailing 元 is colored:
            // "奖励12元" has length 5, so the span covers indices 2 to 3, which hold "12".
            tvReward.text = SpannableString("奖励${item.commission}元").apply {
                setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // A commission equal to zero hides the reward line, though its text is still set
            // first.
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
