/*
 * Binds each GoodsBean.ItemsBean into a goods card and opens a detail screen when the card is
 * tapped. The constructor flags apply to every row: they control the new badge, its image and the
 * tvBargain view. huodong_type sets the activity label, the shown price and the original price.
 * Navigation looks only at true_type. For each row, onBindData fills views from the item's fields,
 * and onItemClicked builds an intent from product_id.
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
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

/**
 * hideButton, showType and newType are fixed for the adapter's lifetime, so every row gets the
 * same badge and button settings.
 */
class AllMallProductListAdapter(
    private val hideButton: Boolean = false,
    private val showType: String = "show",
    private val newType: String = "color1"
) :
    CommonRecyclerAdapter<GoodsBean.ItemsBean>(R.layout.mall_rv_item_goods_card) {

    override fun onBindData(holder: CommonRecyclerAdapter.CommonHolder, item: GoodsBean.ItemsBean) {
        holder.itemView.run {

            findViewById<ImageView>(R.id.ivNewType).apply {
                // The badge shows only when showType is "show" and is_new is "1". Putting the
                // constant first means a null field gives false instead of throwing.
                visibility = if ("show" == showType && "1" == item.is_new) View.VISIBLE else View.GONE
                // The numbering runs in reverse: "color1" maps to type_3 and "color3" to type_1.
                // Any unknown newType gets the same image as "color3".
                val img = when (newType) {
                    "color1" -> R.mipmap.ic_mall_new_type_3
                    "color2" -> R.mipmap.ic_mall_new_type_2
                    "color3" -> R.mipmap.ic_mall_new_type_1
                    else -> R.mipmap.ic_mall_new_type_1
                }
                // The image is set even when the badge is GONE, so it is ready if a later bind
                // makes it visible.
                setImageResource(img)
            }

            findViewById<ImageView>(R.id.ivActivityLabel).apply {
                // Only "0" sets GONE and "1" to "3" set VISIBLE, so an unknown type keeps the
                // previous visibility and image.
                when (item.huodong_type) {
                    "0" -> visibility = View.GONE
                    "1" -> { visibility = View.VISIBLE; setImageResource(R.mipmap.ic_rush_buy) }
                    "2" -> { visibility = View.VISIBLE; setImageResource(R.mipmap.ic_bargain) }
                    "3" -> { visibility = View.VISIBLE; setImageResource(R.mipmap.ic_group_buy) }

                }
            }


            // This is decided by the constructor flag alone, not by the item.
            findViewById<TextView>(R.id.tvBargain).visibility = if (hideButton)
                View.GONE else View.VISIBLE

            // Loads the photo as a bitmap through Glide, tied to the item view's context.
            Glide.with(context).asBitmap().load(item.photo)
                .into(findViewById<ImageView>(R.id.ivBanner))

            findViewById<TextView>(R.id.tvTitle).text = item.title
            // For huodong_type "2" the price view shows the fixed text "￥?". Every other type
            // shows huodong_price.
            findViewById<TextView>(R.id.tvPrice).text =
                when (item.huodong_type) {
                    "2" -> "￥?"
                    else -> item.huodong_price
                }

            findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"


            //4. 设置奖励数字FF4D5B
            val rewardTipStr = "奖励${item.commission}元"
            val rewardTipStrSpan = SpannableString(rewardTipStr)
            // The span runs from index 2 to length - 1, so it colours only the commission digits.
            // For example, commission "12.5" gives "奖励12.5元" of length 7, and the span 2..6 covers
            // "12.5".
            rewardTipStrSpan.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2,
                rewardTipStrSpan.length - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tvReward).text = rewardTipStrSpan
            findViewById<TextView>(R.id.tvReward).visibility =
                if (item.commission.toDouble() == 0.0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            //5. 原价
            findViewById<StrikeTextView>(R.id.tvOriginalPrice).text =
                if ("0" == item.huodong_type) {
                    // For huodong_type "0" the text is cleared to null. Every other type shows
                    // max_price with a ￥ prefix.
                    null
                } else {
                    "￥${item.max_price}"
                }
        }
    }

    /**
     * Routing uses true_type. "0" and "1" both open the QiangGou detail screen. Any other value
     * does nothing, and position is not used.
     */
    override fun onItemClicked(itemView: View, position: Int, item: GoodsBean.ItemsBean) {
        itemView.context.let { actContent ->
            when (item.true_type) {
                "0", "1" -> {
                    val intent = QiangGouGoodsDetailActivity.buildIntent(
                        actContent,
                        item.product_id
                    )
                    actContent.startActivity(intent)
                }

                "2" -> {
                    val intent =
                        BargainGoodsDetailsActivity.buildIntent(actContent, item.product_id)
                    actContent.startActivity(intent)
                }

                "3" -> {
                    val intent = PintuanGoodsDetailsActivity.buildIntent(actContent, item.product_id)
                    actContent.startActivity(intent)
                }

            }

        }
    }


}
