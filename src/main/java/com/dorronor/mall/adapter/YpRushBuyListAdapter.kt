/*
 * Binds rush-buy product rows with a new-item badge, a reward label, prices formatted to at most
 * two decimals, a countdown and remaining stock. Tapping a row opens QiangGouGoodsDetailActivity
 * for the item's product_id. The countdown view receives huodong_ltime scaled by 1000, and the
 * stock text comes from a string resource.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.RushBuyProductBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_rush_to_buy_list.view.*

import java.text.DecimalFormat

class YpRushBuyListAdapter : CommonRecyclerAdapter<RushBuyProductBean.ItemsBean>(R.layout.mall_rv_item_rush_to_buy_list) {

    override fun onBindData(holder: CommonHolder, item: RushBuyProductBean.ItemsBean) {
        holder.itemView.apply {
            // A null or empty is_new shows the badge, "0" hides it, and any other integer shows
            // it. A non-integer value makes toInt throw.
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
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"
            tvReward.let {
                // The label is filled and left visible for every item, even one with a zero
                // commission. The span colors only the amount between 奖励 and 元, such as "5" in
                // "奖励5元".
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

            val df = DecimalFormat("#.##")
            tvPrice.text = "￥${df.format(item.huodong_price!!.toDouble())}"
            tvOriginalPrice.text = "￥${df.format(item.max_price!!.toDouble())}"

            // The value is multiplied by 1000, so a huodong_ltime of 90 is passed as 90000. A null
            // or non-numeric value throws.
            tvCountDown.setDeadline(item.huodong_ltime!!.toLong() * 1000)
            tvSurplus.text = context.getString(R.string.mall_stock_format2, item.huodong_stock)
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: RushBuyProductBean.ItemsBean) {
        itemView.context.apply {
            startActivity(QiangGouGoodsDetailActivity.buildIntent(this, item.product_id))
        }
    }
}
