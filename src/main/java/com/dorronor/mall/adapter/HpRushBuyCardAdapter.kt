/*
 * Binds rush-buy items into cards of one fixed layout, each with a live countdown to its deadline.
 * Each bind sets the new-product badge, a badge icon chosen by the adapter-wide newType, the
 * photo, title, view count, reward text, sale and original prices, and the deadline. Tapping any
 * card opens the rush-buy detail screen for that product.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.widget.CountdownView
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

import java.text.DecimalFormat

class HpRushBuyCardAdapter(
        private val newType: String
) : CommonRecyclerAdapter<HpRushBuyBean.ItemsBean>(R.layout.mall_rv_item_rush_to_buy_card) {

    override fun onBindData(holder: CommonHolder, item: HpRushBuyBean.ItemsBean) {
        holder.itemView.run {
            val ivNewType = findViewById<ImageView>(R.id.ivNewType)
            // An empty or null is_new shows the badge. Otherwise the value is read as an integer
            // and only 0 hides it, so "2" also shows the badge.
            val visibility = if (TextUtils.isEmpty(item.is_new)) {
                View.VISIBLE
            } else {
                if (item.is_new.toInt() == 0) View.GONE else View.VISIBLE
            }
            ivNewType.visibility = visibility

            val newTypeIcon = when (newType) {
                "color1" -> R.mipmap.ic_mall_new_type_3
                "color2" -> R.mipmap.ic_mall_new_type_2
                else -> R.mipmap.ic_mall_new_type_1
            }
            findViewById<ImageView>(R.id.ivNewType).setImageResource(newTypeIcon)

            Glide.with(context).asBitmap().load(item.photo).into(findViewById<ImageView>(R.id.ivBanner))
            findViewById<TextView>(R.id.tvTitle).text = item.title
            findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"

            // As in the list adapter, the red span covers only the commission number, between the
            // two-char prefix and the final unit char.
            val string = SpannableString("奖励${item.commission}元")
            string.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                    2,
                    string.length - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tvReward).text = string

            // "#.##" keeps at most two decimals and drops trailing zeros: 12.50 becomes "12.5",
            // 12.0 becomes "12", and 9.999 rounds to "10".
            val format = DecimalFormat("#.##")
            findViewById<TextView>(R.id.tvPrice).text = "￥${format.format(item.huodong_price.toDouble())}"
            findViewById<StrikeTextView>(R.id.tvOriginalPrice).text = "￥${format.format(item.max_price.toDouble())}"
            // huodong_ltime is a whole number scaled by 1000 before it reaches the countdown, so
            // 90 becomes 90000.
            findViewById<CountdownView>(R.id.tvCountDown).setDeadline(item.huodong_ltime.toLong() * 1000)
        }
    }

    /**
     * Every card opens the rush-buy detail screen, with no type check.
     */
    override fun onItemClicked(itemView: View, position: Int, item: HpRushBuyBean.ItemsBean) {
        itemView.run {
            context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, item.product_id))
        }
    }

}
