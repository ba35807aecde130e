/*
 * Binds bargain-product rows and opens the bargain detail screen on every tap. Unlike the
 * shop-home rows, the price is always a question mark, the struck price shows max_price, and there
 * is no new badge or activity badge.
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
import com.dorronor.mall.model.YpBargainBean
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

class YpBargainAdapter : CommonRecyclerAdapter<YpBargainBean.ItemsBean>(R.layout.mall_rv_item_bargain_list) {

    override fun onBindData(holder: CommonRecyclerAdapter.CommonHolder, item: YpBargainBean.ItemsBean) {
        holder.itemView.let {
            Glide.with(it.context).asBitmap().load(item.photo).into(it.findViewById<ImageView>(R.id.ivBanner))
            it.findViewById<TextView>(R.id.tvTitle).text = item.title
            it.findViewById<TextView>(R.id.tvPrice).text = "￥?"
            it.findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"
            // As in the shop-home rows, the colour covers index 2 up to one before the end, so the
            // final character stays uncoloured.
            val sp = SpannableString("奖励${item.commission}元").also { a ->
                a.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, a.length - 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            it.findViewById<TextView>(R.id.tvReward).apply {
                text = sp
                // A commission that parses to zero hides the reward line.
                visibility = if (item.commission.toDouble() == 0.0) View.GONE else View.VISIBLE
            }
            // Only the text is set here; the struck price's visibility is never changed by this
            // adapter.
            it.findViewById<StrikeTextView>(R.id.tvOriginalPrice).apply {
                text = "￥${item.max_price}"
            }
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: YpBargainBean.ItemsBean) {
        val context = itemView.context
        // No field is checked, so every row opens bargain details, passing only product_id.
        context.startActivity(BargainGoodsDetailsActivity.buildIntent(context, item.product_id))
    }
}
