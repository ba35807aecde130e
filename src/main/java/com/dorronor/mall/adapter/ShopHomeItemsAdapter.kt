/*
 * Binds each shop-home product row and sends taps to a detail screen. onBindData fills the
 * recycled row from the item: Glide loads the cover, then the new badge, title, view count, reward
 * line and price block are set, with the price block chosen by huodong_type. onItemClicked
 * branches on true_type instead, so the badge shown and the screen opened come from two separate
 * fields.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.ShopHomeItemsBean
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

class ShopHomeItemsAdapter : CommonRecyclerAdapter<ShopHomeItemsBean.ItemsBean>(R.layout.mall_rv_item_shop_home_item) {

    override fun onBindData(holder: CommonHolder, item: ShopHomeItemsBean.ItemsBean) {
        holder.itemView.let {
            Glide.with(it.context).asBitmap().load(item.photo).into(it.findViewById(R.id.ivBanner))
            // Only the exact string "1" counts as new; null or any other value hides the badge.
            val newType = "1" == item.is_new
            it.findViewById<ImageView>(R.id.ivNewType).visibility = if (newType) View.VISIBLE else View.GONE
            it.findViewById<TextView>(R.id.tvTitle).text = item.title
            it.findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"
            // The colour span runs from index 2, just past the two-character prefix, to length -
            // 1, so only the amount is coloured; for commission "5.5" the text has 6 characters
            // and the span covers indices 2 to 5, which is "5.5".
            val sp = SpannableString("奖励${item.commission}元").also { a ->
                a.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, a.length - 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            it.findViewById<TextView>(R.id.tvReward).apply {
                text = sp
                // A commission that parses to zero, such as "0" or "0.00", hides the reward line.
                visibility = if (item.commission.toDouble() == 0.0) View.GONE else View.VISIBLE
            }
            // Type "2" hides the price behind a question mark, type "0" shows price, and any other
            // type shows huodong_price; for type "1" with price 99 and huodong_price 59 the row
            // reads ￥59 over a struck ￥99.
            it.findViewById<TextView>(R.id.tvPrice).text = when (item.huodong_type) {
                "2" -> "￥?"
                "0" -> "￥${item.price}"
                else -> "￥${item.huodong_price}"
            }
            val realPrice = if (item.huodong_type == "0") item.price else item.huodong_price
            // The struck price is always item.price and is hidden only for type "0", where it
            // would repeat the main price.
            it.findViewById<StrikeTextView>(R.id.tvOriginalPrice).apply {
                text = "￥${item.price}"
                visibility = if (item.huodong_type == "0") View.GONE else View.VISIBLE
            }
            it.findViewById<ImageView>(R.id.ivActivityLabel).apply {
                // Types "1"-"3" set an image and make the badge visible; type "0" hides it.
                when (item.huodong_type) {
                    "0" -> visibility = View.GONE
                    "1" -> { setImageResource(R.mipmap.ic_rush_buy); visibility = View.VISIBLE }
                    "2" -> { setImageResource(R.mipmap.ic_bargain); visibility = View.VISIBLE }
                    "3" -> { setImageResource(R.mipmap.ic_group_buy); visibility = View.VISIBLE }
                }
            }
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: ShopHomeItemsBean.ItemsBean) {
        // Types "0" and "1" open the same screen; any other true_type, null included, ignores the
        // tap.
        when (item.true_type) {
            "0", "1" -> {
                val context = itemView.context
                context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, item.product_id))
            }
            "2" -> {
                val context = itemView.context
                context.startActivity(BargainGoodsDetailsActivity.buildIntent(context, item.product_id))
            }
            "3" -> {
                val context = itemView.context
                context.startActivity(PintuanGoodsDetailsActivity.buildIntent(context, item.product_id))
            }
        }
    }
}
