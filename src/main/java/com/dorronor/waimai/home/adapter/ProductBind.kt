/*
 * Fills a product row of the home list from a HomeProductBean and opens a goods detail screen when
 * the row is tapped. createViewHolder inflates the row layout and passes it through wrapCardView
 * into a BaseViewHolder. onItemBind then rewrites the bound views on each call, because holders
 * are recycled between items. huodong_type drives the activity label, the shown price and whether
 * the original price appears, while true_type alone picks the detail screen. The isShowButton
 * value given at construction hides tvBargain unless it equals "show".
 */
package com.dorronor.waimai.home.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HomeProductBean
import kotlinx.android.synthetic.main.mall_rv_item_bargain_list.view.*

class ProductBind(adapter: HomeListAdapter, private val isShowButton: String?) : BindHelper(adapter) {
    // A bound object of any other type makes this cast throw ClassCastException.
    override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
        itemData as HomeProductBean
        with(holder.itemView) {
            // Visibility is set on every bind, not only for new items, so a recycled row does not
            // keep the badge of a previous item.
            ivNewType.visibility = (if ("1" == itemData.is_new) View.VISIBLE else View.GONE)
            tvBargain.text = "查看详情"
            tvTag.visibility = View.GONE
            ivNewType.setImageResource(R.mipmap.ic_mall_new_type_3)
            val huodongType = itemData.huodong_type
            ivActivityLabel.apply {
                // "0" hides the label, and "1" to "3" show it with their own image. Any other
                // value leaves the previous image and visibility.
                when (huodongType) {
                    "0" -> visibility = View.GONE
                    "1" -> { visibility = View.VISIBLE; setImageResource(R.mipmap.ic_rush_buy) }
                    "2" -> { visibility = View.VISIBLE; setImageResource(R.mipmap.ic_bargain) }
                    "3" -> { visibility = View.VISIBLE; setImageResource(R.mipmap.ic_group_buy) }
                }
            }

            tvBargain.setText(R.string.mall_立即购买)
            tvBargain.visibility = if (isShowButton == "show") View.VISIBLE else View.GONE
            Glide.with(context).asBitmap().load(itemData.photo).into(ivBanner)
            tvTitle.text = itemData.title
            // Types "1" and "3" show huodong_price, "2" shows a string resource instead of an
            // amount, and "0" or any unknown type falls back to price; for example, price "20"
            // with type "0" displays "￥20".
            tvPrice.text = when (itemData.huodong_type) {
                "0" -> "￥" + itemData.price
                "1" -> "￥" + itemData.huodong_price
                "2" -> context.getString(R.string.mall_free2)
                "3" -> "￥" + itemData.huodong_price
                else -> "￥" + itemData.price
            }

            tvOriginalPrice.apply {
                // Only type "0" hides the original price; every other value, unknown ones
                // included, shows max_price.
                if (itemData.huodong_type == "0") {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = "￥" + itemData.max_price
                }
            }
            tvBrowseCount.text = itemData.views + "浏览"
            // The colored span runs from index 2, just after the two-character prefix, to length -
            // 1, just before the one-character suffix, so only the commission is colored; for
            // commission "5.5" the text "奖励5.5元" has length 6 and the span covers indices 2 to 5.
            val span = SpannableString("奖励" + itemData.commission + "元")
            span.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                    2,
                    span.length - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tvReward.apply {
                setText(span)
                visibility = if (itemData.commission.toDoubleValue() == 0.0) View.GONE else View.VISIBLE
            }

            setOnClickListener {
                // Routing reads true_type, not huodong_type; "0" and "1" share one screen, and
                // values outside "0" to "3" leave the tap without effect.
                when (itemData.true_type) {
                    "2" -> {//砍价
                        context.startActivity(BargainGoodsDetailsActivity.buildIntent(context, itemData.product_id))
                    }
                    "3" -> {//拼团
                        context.startActivity(PintuanGoodsDetailsActivity.buildIntent(context, itemData.product_id))

                    }
                    "0", "1" -> {//限时、秒杀
                        context.startActivity(QiangGouGoodsDetailActivity.buildIntent(context, itemData.product_id))

                    }
                }
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.mall_rv_item_bargain_list, parent, false)
        // onItemBind finds its views through holder.itemView, which is the result of wrapCardView
        // rather than the inflated row itself.
        return BaseViewHolder(wrapCardView(view))
    }

}
