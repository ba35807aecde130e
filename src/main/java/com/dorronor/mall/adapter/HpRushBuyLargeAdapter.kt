/*
 * Binds rush-buy items into the large card layout and opens the product detail screen when a card
 * is tapped. Each bind fills the badge, image, title, view count, highlighted reward, prices and
 * countdown from one ItemsBean. The badge picture comes from the newType passed to the
 * constructor, with any unknown value falling back to the same picture as "color3".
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
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_rush_to_buy_large.view.*

import java.text.DecimalFormat

class HpRushBuyLargeAdapter(private val newType: String) : CommonRecyclerAdapter<HpRushBuyBean.ItemsBean>(R.layout.mall_rv_item_rush_to_buy_large) {

    override fun onBindData(holder: CommonHolder, item: HpRushBuyBean.ItemsBean) {
        with(holder.itemView) {
            // An empty is_new still shows the badge, and only a value that parses to 0 hides it.
            // So "0" gives GONE, while "1" or "" gives VISIBLE.
            ivNewType.visibility =   if(!TextUtils.isEmpty(item.is_new)){
                if (item.is_new.toInt()==0){
                    View.GONE
                }else{
                    View.VISIBLE
                }
            }else{
                View.VISIBLE
            }
            ivNewType.setImageResource(when (newType) {
                "color1" -> R.mipmap.ic_mall_new_type_3
                "color2" -> R.mipmap.ic_mall_new_type_2
                "color3" -> R.mipmap.ic_mall_new_type_1
                else -> R.mipmap.ic_mall_new_type_1
            })
            Glide.with(context)
                .asBitmap()
                .load(item.photo)
                .into(ivBanner)
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"

            val reward = SpannableString("奖励${item.commission}元")
            // The span starts after the two-character prefix and ends before the trailing
            // character. For commission "12.5" the text "奖励12.5元" has length 7, so only indices 2
            // to 6, the amount, turn red.
            reward.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, reward.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tvReward.text = reward

            // The pattern drops trailing zeros and keeps at most two decimals, so 30.0 shows as 30
            // and 12.50 as 12.5.
            val format = DecimalFormat("#.##")
            tvPrice.text = "￥${format.format(item.huodong_price.toDouble())}"
            tvOriginalPrice.text = "￥${format.format(item.max_price.toDouble())}"

            tvCountDown.setDeadline(item.huodong_ltime.toLong() * 1000L)
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpRushBuyBean.ItemsBean) {
        itemView.context.startActivity(QiangGouGoodsDetailActivity.buildIntent(itemView.context, item.product_id))
    }
}
