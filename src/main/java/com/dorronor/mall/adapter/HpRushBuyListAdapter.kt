/*
 * Binds rush-buy items into the list row layout and opens the product detail screen when a row is
 * tapped. It fills the same badge, image, title, views, reward, prices and countdown fields as the
 * large card, and also shows the remaining stock through a formatted string resource. The badge
 * picture is picked by the constructor's newType, where "color1" maps to type 3, "color2" to type
 * 2, and anything else to type 1.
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
import kotlinx.android.synthetic.main.mall_rv_item_rush_to_buy_list.view.*

import java.text.DecimalFormat

class HpRushBuyListAdapter(private val newType: String) : CommonRecyclerAdapter<HpRushBuyBean.ItemsBean>(R.layout.mall_rv_item_rush_to_buy_list) {

    override fun onBindData(holder: CommonHolder, item: HpRushBuyBean.ItemsBean) {
        with(holder.itemView) {
            // The badge hides only when is_new parses to 0; an empty value leaves it visible.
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
            // Skipping the first two characters and the last one colors just the commission. For
            // "5" the text is "奖励5元" and the red span covers index 2 only.
            reward.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, reward.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tvReward.text = reward

            val format = DecimalFormat("#.##")
            tvPrice.text = "￥${format.format(item.huodong_price.toDouble())}"
            tvOriginalPrice.text = "￥${format.format(item.max_price.toDouble())}"

            // The value is converted to Long before multiplying by 1000, so the product is
            // computed in Long range. For example, 2,000,000,000 becomes 2,000,000,000,000 without
            // Int overflow.
            tvCountDown.setDeadline(item.huodong_ltime.toLong() * 1000L)

            tvSurplus.text = context.getString(R.string.mall_stock_format2, item.huodong_stock)
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpRushBuyBean.ItemsBean) {
        itemView.context.startActivity(QiangGouGoodsDetailActivity.buildIntent(itemView.context, item.product_id))
    }
}
