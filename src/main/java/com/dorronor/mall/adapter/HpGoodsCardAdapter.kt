/*
 * Binds a home-page activity goods card from a GoodsBean.ItemsBean and, on tap, opens the details
 * screen that fits the goods. Binding reads huodong_type for the label, price and original price,
 * while the click reads true_type instead. The label switch has no else branch, so a huodong_type
 * outside "0" to "3" keeps the image and visibility the recycled view last had.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.model.GoodsBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_goods_card.view.*

/**
 * 首页活动商品
 */
class HpGoodsCardAdapter(private val hideButton: Boolean, private val showType: String, private val newType: String) : CommonRecyclerAdapter<GoodsBean.ItemsBean>(R.layout.mall_rv_item_goods_card) {

    override fun onBindData(holder: CommonHolder, item: GoodsBean.ItemsBean) {

        // Shown only when showType is "show" and is_new is "1".
        holder.itemView.ivNewType.visibility = if ("show" == showType && "1" == item.is_new) View.VISIBLE else View.GONE
        // "color3" and unknown values share ic_mall_new_type_1; the icon is set even while hidden.
        holder.itemView.ivNewType.setImageResource(when(newType){
            "color1" -> R.mipmap.ic_mall_new_type_3
            "color2" -> R.mipmap.ic_mall_new_type_2
            "color3" -> R.mipmap.ic_mall_new_type_1
            else                     -> R.mipmap.ic_mall_new_type_1
        })

        // "0" hides the label; the other types show it and swap the label image.
        when(item.huodong_type){
        // 0=正常，1=抢购，2=砍价，3=拼团
            "0"         -> holder.itemView.ivActivityLabel.visibility = View.GONE
            "1"         -> holder.itemView.ivActivityLabel.run { setImageResource(R.mipmap.ic_rush_buy); visibility = View.VISIBLE }
            "2"         -> holder.itemView.ivActivityLabel.run { setImageResource(R.mipmap.ic_bargain); visibility = View.VISIBLE }
            "3"         -> holder.itemView.ivActivityLabel.run { setImageResource(R.mipmap.ic_group_buy); visibility = View.VISIBLE }
        }

        holder.itemView.tvBargain.visibility = if(hideButton) View.GONE else View.VISIBLE

        Glide.with(holder.itemView.context)
                .asBitmap()
                .load(item.photo)
                .into(holder.itemView.ivBanner)

        holder.itemView.tvTitle.text = item.title

        // Type "2" shows the fixed "￥?"; other types show huodong_price as given, with no currency
        // sign added.
        holder.itemView.tvPrice.text = if("2"==item.huodong_type) "￥?" else item.huodong_price

        holder.itemView.tvBrowseCount.text = "${item.views}浏览"

        val rewardText = SpannableString("奖励${item.commission}元")
        // From index 2 to length - 1 covers just the amount: "奖励10元" colors "10".
        rewardText.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D5B")), 2, rewardText.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        holder.itemView.tvReward.text = rewardText
        // Hidden whenever commission parses to zero, such as "0" or "0.0".
        holder.itemView.tvReward.visibility = if(item.commission.toDouble()==0.0) View.GONE else View.VISIBLE

        // Normal goods get null, which clears a price left by an earlier bind.
        holder.itemView.tvOriginalPrice.text = if("0"==item.huodong_type) null else "￥${item.max_price}"

    }

    // true_type "0" and "1" both open QiangGouGoodsDetailActivity, "2" the bargain screen, "3" the
    // group-buy screen; any other value starts nothing.
    override fun onItemClicked(itemView: View, position: Int, item: GoodsBean.ItemsBean) {
        //	 0、1：抢购商品2：砍价商品3：拼团商品
        when(item.true_type){
            "0", "1"    -> itemView.context.startActivity(QiangGouGoodsDetailActivity.buildIntent(itemView.context, item.product_id))
            "2"         -> itemView.context.startActivity(BargainGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
            "3"         -> itemView.context.startActivity(PintuanGoodsDetailsActivity.buildIntent(itemView.context, item.product_id))
        }
    }
}
