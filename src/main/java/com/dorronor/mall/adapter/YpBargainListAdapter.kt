/*
 * Binds bargain product rows in a recycler list and opens the product's bargain detail screen when
 * a row is tapped. onBindData fills every view from the item on each bind, so a recycled row shows
 * only the current item's data.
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
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.model.BargainProductBean
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

class YpBargainListAdapter : CommonRecyclerAdapter<BargainProductBean.ItemsBean>(R.layout.mall_rv_item_bargain_list) {
    override fun onBindData(holder: CommonHolder, item: BargainProductBean.ItemsBean) {
        // The empty check runs first, so toInt is only reached for non-empty text; the badge is
        // hidden only when is_new parses to 0.
        holder.itemView.findViewById<ImageView>(R.id.ivNewType).visibility =
            if (TextUtils.isEmpty(item.is_new) || item.is_new.toInt() != 0) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.ivNewType).setImageResource(R.mipmap.ic_mall_new_type_2)
        Glide.with(holder.itemView.context)
            .asBitmap()
            .load(item.photo)
            .into(holder.itemView.findViewById<ImageView>(R.id.ivBanner))
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "￥?"
        holder.itemView.findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"
        // The colored span runs from index 2 to one before the end, covering just the commission
        // between the two-character prefix and the one-character suffix; for commission "5.5" the
        // text has length 6 and the span covers indices 2 to 5.
        val spannable = SpannableString("奖励" + item.commission + "元")
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, spannable.length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.findViewById<TextView>(R.id.tvReward).text = spannable

        holder.itemView.findViewById<TextView>(R.id.tvReward).visibility =
            if (item.commission.toDouble() != 0.0) View.VISIBLE else View.GONE
        holder.itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).text = "￥${item.price}"
    }

    override fun onItemClicked(itemView: View, position: Int, item: BargainProductBean.ItemsBean) {
        itemView.context.startActivity(BargainGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
    }
}
