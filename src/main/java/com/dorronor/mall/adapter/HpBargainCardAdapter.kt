/*
 * Fills bargain product cards through CommonRecyclerAdapter, with three constructor strings
 * deciding whether the new badge can appear, which badge image is used, and whether the bargain
 * button shows. Binding loads the photo with Glide, sets the title, a fixed price string, the view
 * count, a reward line with the amount coloured, and the max price. A card click opens
 * BargainGoodsDetailsActivity for the item's product_id.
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
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.widget.StrikeTextView
import com.dorronor.waimai.R

class HpBargainCardAdapter(
    private val isShow: String,
    private val newType: String,
    val showBtn: String
) :
    CommonRecyclerAdapter<HpBargainBean.ItemsBean>(R.layout.mall_rv_item_bargain_card) {
    override fun onBindData(holder: CommonHolder, item: HpBargainBean.ItemsBean) {
        holder.itemView.run {
            //是否显示new图标
            findViewById<ImageView>(R.id.ivNewType).visibility =
                if ("1" == item.is_new &&"show" == isShow) View.VISIBLE else View.GONE
            //new图标选择
            findViewById<ImageView>(R.id.ivNewType).setImageResource(
                when (newType) {
                    "color1" -> R.mipmap.ic_mall_new_type_3
                    "color2" -> R.mipmap.ic_mall_new_type_2
                    "color3" -> R.mipmap.ic_mall_new_type_1
                    else -> R.mipmap.ic_mall_new_type_1
                }
            )
            findViewById<TextView>(R.id.tvBargain).visibility =
                if (showBtn == "show") {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            Glide.with(context).asBitmap()
                .load(item.photo).into(findViewById(R.id.ivBanner))

            findViewById<TextView>(R.id.tvTitle).text = item.title
            findViewById<TextView>(R.id.tvPrice).setText(R.string.mall_free2)

            findViewById<TextView>(R.id.tvBrowseCount).text = item.views.toString() + "浏览"

            // The colour starts at index 2, after the two-character prefix, and stops before the
            // last character. Example: commission "3.5" gives "奖励3.5元" of length 6, coloured from
            // 2 to 5, which is exactly "3.5".
            val string =
                SpannableString(
                    "奖励" +
                            item.commission +
                            "元"
                )
            string.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF4D5B")),
                2, string.length - 1,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tvReward).text = string
            // The reward line is hidden when the commission's numeric value is zero.
            findViewById<TextView>(R.id.tvReward).visibility =
                if (item.commission.toDouble() == 0.0) View.GONE else View.VISIBLE
            findViewById<StrikeTextView>(R.id.tvOriginalPrice).text = "￥${item.max_price}"
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpBargainBean.ItemsBean) {
        // Builds the intent from the clicked item's product_id and starts it from the row's own
        // context.
        itemView.context.startActivity(
            BargainGoodsDetailsActivity.buildIntent(
                itemView.context,
                item.product_id
            )
        )
    }
}
