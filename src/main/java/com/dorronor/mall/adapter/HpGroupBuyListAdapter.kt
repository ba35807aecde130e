/*
 * Fills each group-buy row from one ItemsBean and opens that product's group-buy details screen
 * when the row is tapped. CommonRecyclerAdapter is built with the row layout and calls onBindData
 * for each row it binds and onItemClicked for each tap. The newType given at construction picks
 * the same badge image for every row.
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
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.widget.MultiImageLayout
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

class HpGroupBuyListAdapter(private val newType: String) :
    CommonRecyclerAdapter<HpGroupBuyBean.ItemsBean>(R.layout.mall_rv_item_group_buy_list) {
    override fun onBindData(
        holder: CommonRecyclerAdapter.CommonHolder,
        item: HpGroupBuyBean.ItemsBean
    ) {
        val itemView = holder.itemView
        // An empty or null is_new shows the badge. Otherwise is_new must parse as an Int: "0"
        // hides the badge, any other number shows it, and a non-numeric value makes toInt throw.
        itemView.findViewById<ImageView>(R.id.ivNewType).visibility =
            if (!TextUtils.isEmpty(item.is_new)) {
                if (item.is_new.toInt() == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.VISIBLE
            }

        // "color1" gives image 3, "color2" gives image 2, and "color3" or any other value gives
        // image 1; the image is set even when the badge is hidden.
        itemView.findViewById<ImageView>(R.id.ivNewType).setImageResource(
            when (newType) {
                "color1" -> {
                    R.mipmap.ic_mall_new_type_3
                }
                "color3" -> {
                    R.mipmap.ic_mall_new_type_1
                }
                "color2" -> {
                    R.mipmap.ic_mall_new_type_2
                }
                else -> {
                    R.mipmap.ic_mall_new_type_1
                }
            }
        )

        // Glide loads the photo as a bitmap, tied to the row's context.
        Glide.with(itemView.context).asBitmap().load(item.photo).into(itemView.findViewById(R.id.ivBanner))

        itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
        itemView.findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"

        // The colour span starts at index 2, right after the two-character prefix, and ends at
        // length - 1, so the final character keeps the default colour. Example: commission "12.5"
        // gives a 7-character string, and only indices 2 to 5 ("12.5") are coloured.
        val spanText = SpannableString("奖励${item.commission}元")
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, spanText.length - 1,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        itemView.findViewById<TextView>(R.id.tvReward).text = spanText
        itemView.findViewById<TextView>(R.id.tvReward).visibility =
            if (item.commission.toDouble() == 0.00) {
                View.GONE
            } else {
                View.VISIBLE
            }

        itemView.findViewById<TextView>(R.id.tvPrice).text = "￥${item.huodong_price}"
        itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).text = "￥${item.max_price}"

        // The widget receives the member list together with the fixed value 3.
        itemView.findViewById<MultiImageLayout>(R.id.userAvatarLayout).setAdapter(item.member, 3)
    }

    override fun onItemClicked(
        itemView: View,
        position: Int,
        item: HpGroupBuyBean.ItemsBean
    ) {
        // Every row opens the same details screen, keyed only by product_id; position is not used.
        itemView.context.startActivity(
            PintuanGoodsDetailsActivity.buildIntent(itemView.context, item.product_id)
        )
    }

}
