/*
 * Binds each group-buy item into one list row and opens its detail screen when the row is tapped.
 * onBindData fills the row's image, title, view count, reward, prices and member avatars straight
 * from the item's fields. onItemClicked passes only the item's product_id to
 * PintuanGoodsDetailsActivity.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.model.YpGroupBuyBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_group_buy_large.view.*

class YpGroupBuyAdapter : CommonRecyclerAdapter<YpGroupBuyBean.ItemsBean>(R.layout.mall_rv_item_group_buy_large) {

    override fun onBindData(holder: CommonHolder, item: YpGroupBuyBean.ItemsBean) {
        holder.itemView.apply {
            ivBanner.let {
                Glide.with(it.context)
                        .asBitmap()
                        .load(item.photo)
                        .into(it)
            }
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"
            tvReward.let {
                val rewardString = "奖励${item.commission}元"
                val spannableString = SpannableString(rewardString).apply {
                    // The span runs from index 2 to length - 1, so the two-character prefix and
                    // the trailing 元 stay uncolored. For "奖励12.5元" (length 7), the span covers
                    // 2..6, which is "12.5".
                    setSpan(
                            ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                            2,
                            rewardString.length - 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
                it.text = spannableString
            }
            // The reward text is written before this check. A commission that converts to 0.0
            // therefore leaves its text on a hidden label, and any other value shows it.
            tvReward.visibility = if (item.commission.toDouble() != 0.0) View.VISIBLE else View.GONE
            tvPrice.text = "￥${item.huodong_price}"
            tvOriginalPrice.text = "￥${item.max_price}"
            userAvatarLayout.setAdapter(item.member, 3)
        }

    }

    override fun onItemClicked(itemView: View, position: Int, item: YpGroupBuyBean.ItemsBean) {
        itemView.context.apply {
            startActivity(PintuanGoodsDetailsActivity.buildIntent(this, item.product_id))
        }
    }
}
