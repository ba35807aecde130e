/*
 * Fills one product card in a RecyclerView from an ItemsBean and opens a product detail screen
 * when the card is tapped. onBindData reads string-coded flags on the bean: is_new for the badge,
 * huodong_type for which price to show, the struck-through original price and the activity label.
 * onItemClicked uses a separate flag, true_type, to pick the detail activity.
 * CommonRecyclerAdapter is expected to call both hooks with the bound item.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.common.utils.moneyFormat
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.IndexProductBean.ItemsBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_index_item.view.*

import java.text.DecimalFormat

class IndexProductAdapter : CommonRecyclerAdapter<ItemsBean>(R.layout.mall_rv_item_index_item) {
    override fun onItemClicked(itemView: View, position: Int, item: ItemsBean) {
        // true_type "2" opens bargain details, "3" opens group-buy details, and "0" or "1" open
        // rush-buy details; any other value makes the tap do nothing.
        when (item.true_type) {
            "2" -> itemView.context.startActivity(
                BargainGoodsDetailsActivity.buildIntent(
                    itemView.context,
                    item.product_id
                )
            )
            "3" -> itemView.context.startActivity(
                PintuanGoodsDetailsActivity.buildIntent(
                    itemView.context,
                    item.product_id
                )
            )
            "0", "1" -> itemView.context.startActivity(
                QiangGouGoodsDetailActivity.buildIntent(
                    itemView.context,
                    item.product_id
                )
            )
        }
    }

    override fun onBindData(holder: CommonHolder, item: ItemsBean) {
        holder.itemView.apply {
            // is_new is compared as a string, so only exactly "1" shows the new badge.
            val item_isNew: Boolean = item.is_new == "1"
            Glide.with(context)
                .asBitmap()
                .load(item.photo)
                .into(ivBanner)
            ivNewType.visibility = if (item_isNew) View.VISIBLE else View.GONE
            tvTitle.text = item.title
            tvBrowseCount.text = "${item.views}浏览"
            val spannableString = SpannableString("奖励${item.commission}元")
            // The colour runs from index 2, just after the two-character 奖励 prefix, to length - 1,
            // so the trailing 元 stays uncoloured; commission "5.5" gives "奖励5.5元" with "5.5"
            // coloured.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, spannableString.length - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tvReward.text = spannableString
            tvReward.visibility = if (item.commission.toDouble() == 0.00) View.GONE else View.VISIBLE
            val decimalFormat = DecimalFormat("#.##")
            // huodong_type "0" means no activity and shows min_price; every other type shows
            // huodong_price.
            var min_price = if ("0" == item.huodong_type) item.min_price else item.huodong_price
            tvPrice.text = min_price.moneyFormat()
            // For bargain items the formatted price set above is overwritten by a placeholder.
            if ("2" == item.huodong_type) {
                //砍价
                tvPrice.text = "¥？"
            }
            tvOriginalPrice.visibility = if ("0" == item.huodong_type) View.GONE else View.VISIBLE

            val builder = SpannableStringBuilder()
            val span = StrikethroughSpan()
            // This append overload spans the whole appended text, so the entire formatted
            // max_price is struck through.
            builder.append(item.max_price.moneyFormat(), span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvOriginalPrice.text = builder
            // Rows are recycled, so the label is first made visible again after a "0" row hid it;
            // an unknown type keeps whatever image the recycled view last had.
            ivActivityLabel.visibility = View.VISIBLE
            when(item.huodong_type){
                "0" -> ivActivityLabel.visibility = View.GONE
                "1" -> ivActivityLabel.setImageResource(R.mipmap.ic_rush_buy)
                "2" -> ivActivityLabel.setImageResource(R.mipmap.ic_bargain)
                "3" -> ivActivityLabel.setImageResource(R.mipmap.ic_group_buy)
            }
        }

    }
}
