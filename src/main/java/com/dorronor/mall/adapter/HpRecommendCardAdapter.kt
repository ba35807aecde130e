/*
 * Binds recommended items into card rows and sends each tap to one of three details screens. Three
 * constructor flags apply to every card alike: isShow gates the new badge, newType picks the badge
 * image, and showBtn controls tvBargain. For each card, huodong_type decides the activity label,
 * the price text and the struck-through original price. onItemClicked switches on true_type
 * instead, so the screen that opens is chosen separately from the label shown.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

class HpRecommendCardAdapter(private val isShow: String, private val newType: String, private val showBtn: String) :
    CommonRecyclerAdapter<HpRecommendBean.ItemsBean>(R.layout.mall_rv_item_recommend_card) {
    override fun onBindData(
        holder: CommonRecyclerAdapter.CommonHolder,
        item: HpRecommendBean.ItemsBean
    ) {
        val itemView = holder.itemView
        // The badge needs is_new to be exactly "1" and isShow to be exactly "show"; a null or
        // empty is_new hides it, and nothing is parsed, so nothing here can throw.
        itemView.findViewById<ImageView>(R.id.ivNewType).visibility =
            if("1" == item.is_new && "show" == isShow) View.VISIBLE else View.GONE
        // "color1" maps to image 3, "color2" to image 2, and "color3" or any unknown value to
        // image 1. The image is set even when the badge is hidden.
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

        // "0" hides the label. Types "1" to "3" show it with their image, and other
        // values leave the label untouched.
        when (item.huodong_type) {
            "0" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.GONE
            }
            "1" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).setImageResource(R.mipmap.ic_rush_buy)
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.VISIBLE
            }
            "2" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).setImageResource(R.mipmap.ic_bargain)
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.VISIBLE
            }
            "3" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).setImageResource(R.mipmap.ic_group_buy)
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.VISIBLE
            }
        }

        // This depends only on the constructor flag, so all cards agree. Any value other than
        // exactly "hide" shows the view.
        itemView.findViewById<TextView>(R.id.tvBargain).visibility = if (showBtn == "hide") {
            View.GONE
        } else {
            View.VISIBLE
        }

        Glide.with(itemView.context).asBitmap().load(item.photo).into(itemView.findViewById(R.id.ivBanner))
        itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
        // Type "2" replaces the price with the mall_free2 string. Types "1" and "3" show
        // huodong_price, and "0" or any unknown type falls back to price. Example: type "3" with
        // huodong_price "9.9" shows ￥9.9.
        itemView.findViewById<TextView>(R.id.tvPrice).text = when (item.huodong_type) {
            "0" -> "￥${item.price}"
            "1" -> "￥${item.huodong_price}"
            "2" -> itemView.context.getString(R.string.mall_free2)
            "3" -> "￥${item.huodong_price}"
            else -> "￥${item.price}"
        }

        // Only type "0" hides the original price. An unknown type therefore shows max_price struck
        // through next to its regular price. For type "0" the old text stays in the hidden view.
        if (item.huodong_type == "0") {
            itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).visibility = View.GONE
        } else {
            itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).visibility = View.VISIBLE
            itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).text = "￥${item.max_price}"
        }

        itemView.findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"

        // The span covers index 2 up to length - 1. Example: commission "5" gives a 4-character
        // string, and only index 2, the digit, gets the colour.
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
    }

    override fun onItemClicked(
        itemView: View,
        position: Int,
        item: HpRecommendBean.ItemsBean
    ) {
        // "0" and "1" both open QiangGouGoodsDetailActivity, "2" opens BargainGoodsDetailsActivity
        // and "3" opens PintuanGoodsDetailsActivity, each with product_id. Any other true_type
        // ignores the tap.
        when (item.true_type) {
            "0", "1" -> {
                itemView.context.startActivity(
                    QiangGouGoodsDetailActivity.buildIntent(itemView.context, item.product_id)
                )
            }
            "2" -> {
                itemView.context.startActivity(
                    BargainGoodsDetailsActivity.buildIntent(itemView.context, item.product_id)
                )
            }
            "3" -> {
                itemView.context.startActivity(
                    PintuanGoodsDetailsActivity.buildIntent(itemView.context, item.product_id)
                )
            }
        }
    }
}
