/*
 * Binds one shop from a product search into a row with badges, logo, rating, views, hours,
 * distance, tag chips and a list of the shop's products. When keyWords is set, matches in the
 * title are highlighted. Each product row shows a price and an icon chosen by huodong_type, and
 * tapping it opens the detail screen for that type. Tapping the whole row opens YellowPageActivity
 * for the shop.
 */
package com.dorronor.mall.adapter

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.model.SearchProductBean
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.RichTextUtils
import com.zhy.view.flowlayout.FlowLayout

class SearchProductAdapter : CommonRecyclerAdapter<SearchProductBean.ItemsBean>(R.layout.mall_rv_search_item_shop) {
    /**
     * Read on every bind, so rows bound earlier keep the old highlight until they are rebound;
     * null or empty shows the title unchanged.
     */
    var keyWords: String? = null
    override fun onBindData(holder: CommonHolder, item: SearchProductBean.ItemsBean) {
        val itemView = holder.itemView

        itemView.findViewById<ImageView>(R.id.ivNewType).visibility = if (item.is_new == "1") View.VISIBLE else View.GONE
        Glide.with(itemView.context)
            .asBitmap()
            .load(item.logo)
            .into(itemView.findViewById(R.id.ivShopLogo))
        itemView.findViewById<TextView>(R.id.tvTitle).text = if (!keyWords.isNullOrEmpty()) {
            // If getLightText returns null, the plain title is shown instead.
            RichTextUtils.getLightText(keyWords,item.title,"#F54343")
                ?:item.title
        } else {
            item.title
        }

        itemView.findViewById<TextView>(R.id.tvRating).text = item.avg_score
        itemView.findViewById<TextView>(R.id.tvHots).text = item.views
        itemView.findViewById<TextView>(R.id.tvBusinessHour).text =
            "营业时间 " + item.yy_time
        itemView.findViewById<TextView>(R.id.tvDistance).text = item.juli_label

        // Rows are recycled, so old chips are cleared first; without this each rebind would append
        // the tags again.
        itemView.findViewById<FlowLayout>(R.id.flSupportType).removeAllViews()
        item.tags.forEach {
            val rule =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // These margins and the padding below are raw pixels, not dp, while textSize 10f is in
            // sp.
            rule.marginStart = 8
            rule.marginEnd = 8
            rule.topMargin = 4
            val tv = TextView(itemView.context)
            tv.text = it
            tv.setPadding(8, 4, 8, 4)
            tv.textSize = 10f
            tv.setTextColor(Color.parseColor("#FF4D5B"))
            tv.setBackgroundResource(R.drawable.bg_stroke_nearby)
            itemView.findViewById<FlowLayout>(R.id.flSupportType).addView(tv, rule)
        }
        itemView.findViewById<TextView>(R.id.tvTakeaway).visibility = if ("1" == item.have_waimai) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // For the same reason, this clears product rows left over from the item this holder showed
        // before.
        itemView.findViewById<LinearLayout>(R.id.llGoods).removeAllViews()
        item.products.forEach { bean ->
            val view =LayoutInflater.from(itemView.context).inflate(R.layout.ly_search_goods_item, itemView.findViewById<LinearLayout>(R.id.llGoods), false)

            view.findViewById<TextView>(R.id.tvMoney).let {
               // Type "0" shows min_price and any other type shows huodong_price; for example,
               // type "1" with huodong_price "9.9" gives "￥9.9".
               it.text =  "￥" + if ("0" == bean.huodong_type) bean.min_price else bean.huodong_price
                 // bargain products hide their price
                 if ("2".equals(bean.huodong_type)) {
                    it.text ="¥？"
                }
            }


            val ivType = view.findViewById<ImageView>(R.id.ivType)
            // Types outside "0" to "3" leave the icon as the layout defines it.
            when (bean.huodong_type) {
                "0" -> {
                    ivType.visibility = View.GONE
                }
                "1" -> {
                    ivType.setImageResource(R.mipmap.ic_search_rush_buy)
                }
                "2" -> {
                    ivType.setImageResource(R.mipmap.ic_search_bargain)
                }
                "3" -> {
                    ivType.setImageResource(R.mipmap.ic_search_group_buy)
                }
            }
            view.findViewById<TextView>(R.id.tvDesc).let {
                it.text = bean.title
            }

            itemView.findViewById<LinearLayout>(R.id.llGoods).addView(view)
            view.setOnClickListener {
                // Types "2" and "3" each open their own screen, while "0" and "1" share one; any
                // other value makes the tap do nothing.
                when(bean.huodong_type){
                    "2" -> itemView.context.startActivity(BargainGoodsDetailsActivity.buildIntent(itemView.context,bean.product_id))
                    "3" -> itemView.context.startActivity(PintuanGoodsDetailsActivity.buildIntent(itemView.context,bean.product_id))
                    "0","1" -> itemView.context.startActivity(QiangGouGoodsDetailActivity.buildIntent(itemView.context,bean.product_id))
                }
            }
        }


    }

    override fun onItemClicked(itemView: View, position: Int, item: SearchProductBean.ItemsBean) {
        Intent(itemView.context, YellowPageActivity::class.java).let {
            it.putExtra("shopId", item.shop_id)
            // Lets startActivity work even when the view's context is not an Activity.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            itemView.context.startActivity(it)
        }
    }
}
