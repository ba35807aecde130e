/*
 * Binds one bargain item into the large row layout and opens BargainGoodsDetailsActivity for its
 * product_id when the row is tapped. Each bind sets both image and visibility of every conditional
 * view, so a recycled row never keeps another item's state.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_bargain_large.view.*

class HpBargainLargeAdapter(private val isShow: String, private val newType: String, val showBtn: String) : CommonRecyclerAdapter<HpBargainBean.ItemsBean>(R.layout.mall_rv_item_bargain_large) {

    override fun onBindData(holder: CommonHolder, item: HpBargainBean.ItemsBean) {
        // The badge needs both conditions: is_new must be "1" and the adapter's isShow must be
        // "show".
        holder.itemView.ivNewType.visibility = if ("1" == item.is_new && "show" == isShow) View.VISIBLE else View.GONE
        // The icon is set even while the badge is hidden; "color3" and any unknown value both fall
        // back to ic_mall_new_type_1.
        holder.itemView.ivNewType.setImageResource(when(newType){
            "color1" -> R.mipmap.ic_mall_new_type_3
            "color2" -> R.mipmap.ic_mall_new_type_2
            "color3" -> R.mipmap.ic_mall_new_type_1
            else                     -> R.mipmap.ic_mall_new_type_1
        })

        holder.itemView.tvBargain.visibility = if ("show" == showBtn) View.VISIBLE else View.GONE

        Glide.with(holder.itemView.context)
                .asBitmap()
                .load(item.photo)
                .into(holder.itemView.ivBanner)

        holder.itemView.tvTitle.text = item.title

        holder.itemView.tvPrice.setText(R.string.mall_free2)

        holder.itemView.tvBrowseCount.text = "${item.views}浏览"

        val rewardText = SpannableString("奖励${item.commission}元")
        // Index 2 skips the two-character prefix and length - 1 drops the trailing unit, so only
        // the amount turns red: "奖励5.5元" colors indexes 2 to 4, "5.5".
        rewardText.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, rewardText.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.tvReward.text = rewardText
        // Compared as a number, so both "0" and "0.00" hide the reward.
        holder.itemView.tvReward.visibility = if(item.commission.toDouble()==0.0) View.GONE else View.VISIBLE

        holder.itemView.tvOriginalPrice.text = "￥${item.max_price}"
    }

    override fun onItemClicked(itemView: View, position: Int, item: HpBargainBean.ItemsBean) {
        itemView.context.startActivity(BargainGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
    }
}
