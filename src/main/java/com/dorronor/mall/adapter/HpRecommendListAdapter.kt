/*
 * Binds homepage recommendation items into rows of one fixed list layout and opens the right
 * detail screen when a row is tapped. The three constructor strings apply to every row: isShow
 * gates the new-product badge, newType picks that badge's icon, and showBtn hides or shows the
 * detail button. Within a row, huodong_type drives the activity label, the price text and whether
 * a struck original price appears. On click, true_type (a separate field) picks between the
 * rush-buy, bargain and group-buy detail screens.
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

class HpRecommendListAdapter(
        private val isShow: String,
        private val newType: String,
        private val showBtn: String
) : CommonRecyclerAdapter<HpRecommendBean.ItemsBean>(R.layout.mall_rv_item_bargain_list) {

    /**
     * Each view is looked up and reset on every bind, so a row shows only what the current item
     * sets.
     */
    override fun onBindData(holder: CommonHolder, item: HpRecommendBean.ItemsBean) {
        holder.itemView.run {
            val ivNewType = findViewById<ImageView>(R.id.ivNewType)
            val isNewProduct = "1" == item.is_new // 是否是新品
            // The badge needs both is_new to be exactly "1" and isShow to be exactly "show"; any
            // other value of either, including null is_new, hides it.
            ivNewType.visibility = if (isNewProduct && isShow == "show") View.VISIBLE else View.GONE

            val tvBargain = findViewById<TextView>(R.id.tvBargain)
            tvBargain.text = "查看详情"

            val tvTag = findViewById<TextView>(R.id.tvTag)
            tvTag.visibility = View.GONE

            // Any newType other than "color1" or "color2", including an empty one, falls back to
            // the type-1 icon.
            val newTypeIcon = when (newType) {
                "color1" -> R.mipmap.ic_mall_new_type_3
                "color2" -> R.mipmap.ic_mall_new_type_2
                else -> R.mipmap.ic_mall_new_type_1
            }
            ivNewType.setImageResource(newTypeIcon)

            val ivActivityLabel = findViewById<ImageView>(R.id.ivActivityLabel)
            // Visibility is reset first so a reused row that last held a type "0" item does not
            // keep the label hidden. Values outside "0" to "3" leave it visible with whatever
            // image it already had.
            ivActivityLabel.visibility = View.VISIBLE
            when (item.huodong_type) {
                "0" -> ivActivityLabel.visibility = View.GONE
                "1" -> ivActivityLabel.setImageResource(R.mipmap.ic_rush_buy)//抢购
                "2" -> ivActivityLabel.setImageResource(R.mipmap.ic_bargain)//砍价
                "3" -> ivActivityLabel.setImageResource(R.mipmap.ic_group_buy)//拼团
            }

            //是否显示查看详情按钮
            val tvBargainBtn = findViewById<TextView>(R.id.tvBargain)
            // This is the same view id as tvBargain above, so only the exact value "hide" removes
            // the button. Any other showBtn value shows it.
            tvBargainBtn.visibility = if (showBtn == "hide") View.GONE else View.VISIBLE

            Glide.with(context).asBitmap().load(item.photo).into(findViewById<ImageView>(R.id.ivBanner))
            findViewById<TextView>(R.id.tvTitle).text = item.title
            // Rush-buy and group-buy show huodong_price, bargain shows a fixed string resource
            // instead of a number, and plain or unknown types show price.
            findViewById<TextView>(R.id.tvPrice).text = when (item.huodong_type) {
                "0" -> "￥${item.price}"//普通
                "1" -> "￥${item.huodong_price}"//抢购
                "2" -> context.getString(R.string.mall_free2)//砍价
                "3" -> "￥${item.huodong_price}"//拼团
                else -> "￥${item.price}"
            }

            val tvOriginalPrice = findViewById<StrikeTextView>(R.id.tvOriginalPrice)
            // Every type except "0", unknown ones included, shows max_price as the struck original
            // price.
            if (item.huodong_type == "0") {
                tvOriginalPrice.visibility = View.GONE
            } else {
                tvOriginalPrice.visibility = View.VISIBLE
                tvOriginalPrice.text = "￥${item.max_price}"
            }

            findViewById<TextView>(R.id.tvBrowseCount).text = "${item.views}浏览"

            // The color span runs from index 2 to length - 1, so only the commission number is
            // red. For commission "12.5" the text is 7 chars long and indices 2 to 6 cover "12.5",
            // leaving the two-char prefix and the closing unit char uncolored.
            val string = SpannableString("奖励${item.commission}元")
            string.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                    2,
                    string.length - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tvReward).text = string
            // Any value that parses to zero, such as "0" or "0.00", hides the reward line.
            findViewById<TextView>(R.id.tvReward).visibility = if (item.commission.toDouble() == 0.0) View.GONE else View.VISIBLE
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpRecommendBean.ItemsBean) {
        itemView.run {
            // Routing uses true_type, not huodong_type. Both "0" and "1" open the rush-buy screen,
            // and any value outside "0" to "3" makes the tap do nothing.
            when (item.true_type) {
                "0", "1" -> {
                    // 抢购
                    context.startActivity(
                            QiangGouGoodsDetailActivity.buildIntent(itemView.context, item.product_id)
                    )
                }
                "2" -> {
                    // 砍价
                    context.startActivity(
                            BargainGoodsDetailsActivity.buildIntent(itemView.context, item.product_id)
                    )
                }
                "3" -> {
                    // 拼团
                    context.startActivity(
                            PintuanGoodsDetailsActivity.buildIntent(
                                    itemView.context,
                                    item.product_id
                            )
                    )
                }
            }
        }
    }

}
