/*
 * Binds recommended items into large rows using the same rules as the card variant, differing only
 * in the row layout. Every row shares the isShow, newType and showBtn flags passed at
 * construction. huodong_type chooses the activity label image, whether the price shows price,
 * huodong_price or the mall_free2 text, and whether max_price appears struck through. A tap is
 * routed by true_type, which is read separately from huodong_type, to one of three details
 * activities.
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

class HpRecommendLargeAdapter(private val isShow: String, private val newType: String, private val showBtn: String) :
    CommonRecyclerAdapter<HpRecommendBean.ItemsBean>(R.layout.mall_rv_item_recommend_large) {
    override fun onBindData(
        holder: CommonRecyclerAdapter.CommonHolder,
        item: HpRecommendBean.ItemsBean

    ) {
        val itemView = holder.itemView
        // Both checks are plain string comparisons. For example, is_new "1" with isShow "hide"
        // still hides the badge, and a null is_new never matches.
        itemView.findViewById<ImageView>(R.id.ivNewType).visibility = if("1" == item.is_new && "show" == isShow) View.VISIBLE else View.GONE
        // The badge image is chosen from newType alone, so every row gets the same one. "color1"
        // gives image 3, "color2" gives image 2, and "color3" or anything else gives image 1.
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
        // huodong_type "0" hides the label. "1" to "3" show it and set the label image, and
        // unrecognised types change nothing here.
        when (item.huodong_type) {
            "0" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.GONE
            }
            "1" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).setImageResource(R.mipmap.ic_rush_buy)
            }
            "2" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).setImageResource(R.mipmap.ic_bargain)
            }
            "3" -> {
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivActivityLabel).setImageResource(R.mipmap.ic_group_buy)
            }
        }

        // showBtn must be exactly "hide" to hide this view; "" or null leave it visible.
        itemView.findViewById<TextView>(R.id.tvBargain).visibility = if (showBtn == "hide") {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The banner photo is loaded as a bitmap through Glide, using the row's context.
        Glide.with(itemView.context).asBitmap().load(item.photo).into(itemView.findViewById(R.id.ivBanner))
        itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
        // The branches on huodong_type match those of the label above. Example: type "1" with
        // huodong_price "19" shows ￥19, while type "2" shows the mall_free2 string and no number.
        itemView.findViewById<TextView>(R.id.tvPrice).text = when (item.huodong_type) {
            "0" -> {
                "￥${item.price}"
            }
            "1" -> {
               "￥${item.huodong_price}"
            }
            "2" -> {
                itemView.context.getString(R.string.mall_free2)
            }
            "3" -> {
                "￥${item.huodong_price}"
            }
            else -> "￥${item.price}"
        }
        // Type "0" hides the original price without clearing its text. Every other type, including
        // unknown ones, shows max_price.
        if (item.huodong_type == "0"){
            itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).visibility = View.GONE
        }else{
            itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).visibility = View.VISIBLE
            itemView.findViewById<StrikeTextView>(R.id.tvOriginalPrice).text = "￥${item.max_price}"
        }
        itemView.findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"
        // The colour runs from index 2, after the two-character prefix, to length - 1, leaving the
        // last character uncoloured. Example: commission "3.50" gives 7 characters, and indices 2
        // to 5 are coloured.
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
        // Both "0" and "1" go to QiangGouGoodsDetailActivity, "2" goes to
        // BargainGoodsDetailsActivity and "3" goes to PintuanGoodsDetailsActivity, all keyed by
        // product_id. Unmatched true_type values start nothing.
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
