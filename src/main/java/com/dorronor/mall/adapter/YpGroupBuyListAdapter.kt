/*
 * Binds group-buy product rows with a new-item badge, a reward label shown only for a positive
 * commission, and prices formatted to at most two decimals. The else branch clears the reward text
 * as well as hiding it, so a reused row carries no reward from its previous item. Tapping a row
 * opens PintuanGoodsDetailsActivity for the item's product_id.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.model.GroupBuyProductBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_group_buy_list.view.*

import java.text.DecimalFormat

class YpGroupBuyListAdapter : CommonRecyclerAdapter<GroupBuyProductBean.ItemsBean>(R.layout.mall_rv_item_group_buy_list) {

    override fun onBindData(holder: CommonHolder, item: GroupBuyProductBean.ItemsBean) {
        holder.itemView.apply {
            ivNewType.visibility = if (!TextUtils.isEmpty(item.is_new) && item.is_new!!.toInt() == 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
            ivNewType.setImageResource(R.mipmap.ic_mall_new_type_2)
            ivBanner.let {
                Glide.with(it.context)
                        .asBitmap()
                        .load(item.photo)
                        .into(it)
            }
            // Only the exact string "1" counts as new, so "0", "2", null or empty all hide the
            // badge. This is the last assignment to ivNewType's visibility in the bind.
            val isNew = item.is_new == "1"

            //新品标识
            ivNewType.visibility = if (isNew) View.VISIBLE else View.GONE
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"
            // Text is only written and shown when the commission parses above zero; otherwise the
            // label is hidden.
            if ((item.commission != null && item.commission.toDoubleValue() > 0)) {
                tvReward.visibility = View.VISIBLE
                tvReward.let {
                    val rewardString = "奖励${item.commission}元"
                    val spannableString = SpannableString(rewardString).apply {
                        setSpan(
                                ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                                2,
                                rewardString.length - 1,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    }
                    it.text = spannableString
                }
            } else {
                // The text is cleared because holders are reused. Without this, a hidden label
                // could still hold a previous item's reward text.
                tvReward.text = ""
                tvReward.visibility = View.GONE
            }
            // Formats with at most two fraction digits and drops trailing zeros: 12.50 becomes
            // "12.5", 12.0 becomes "12", and 3.456 becomes "3.46".
            val df = DecimalFormat("#.##")
            // Both huodong_price and max_price must be non-null and parse as numbers, or binding
            // throws.
            tvPrice.text = "￥${df.format(item.huodong_price!!.toDouble())}"
            tvOriginalPrice.text = "￥${df.format(item.max_price!!.toDouble())}"
            userAvatarLayout.setAdapter(item.group_face, 3)
        }

    }

    /**
     * Only product_id is passed on; the detail screen gets nothing else from this item.
     */
    override fun onItemClicked(itemView: View, position: Int, item: GroupBuyProductBean.ItemsBean) {
        itemView.context.apply {
            startActivity(PintuanGoodsDetailsActivity.buildIntent(this, item.product_id))
        }
    }
}
