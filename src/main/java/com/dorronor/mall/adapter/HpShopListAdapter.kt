/*
 * Lists shops with logo, rating, views, business hours, distance and a tag flow, and opens the
 * shop's page when a row is tapped. Tags render as plain TextViews through a TagAdapter limited to
 * two lines. An expand arrow, shown when the layout holds at least four children, lifts that limit
 * for its row only.
 */
package com.dorronor.mall.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.model.ShopListBean
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.mall_rv_item_shop.view.*

class HpShopListAdapter : CommonRecyclerAdapter<ShopListBean.ItemsBean>(R.layout.mall_rv_item_shop) {
    var isShowActivity = true

    override fun onBindData(holder: CommonHolder, item: ShopListBean.ItemsBean) {
        with(holder.itemView) {
            // Only the exact string "1" shows the badge; anything else, including an empty value,
            // hides it.
            ivNewType.visibility = if (item.is_new == "1") View.VISIBLE else View.GONE
            Glide.with(context)
                .asBitmap()
                .load(item.logo)
                .into(ivShopLogo)
            tvTitle.text = item.title
            tvRating.text = item.avg_score
            tvHots.text = item.views
            tvBusinessHour.text = "营业时间 ${item.yy_time}"
            tvDistance.text = item.juli_label
            // These are reset on every bind, so a recycled row that was expanded earlier starts
            // collapsed again. Old tag views are cleared before the new adapter fills the layout.
            flSupportType.setMaxLine(2)
            flSupportType.removeAllViews()

            flSupportType.adapter = object : TagAdapter<String>(item.tags) {
                override fun getView(parent: FlowLayout, position: Int, t: String): View {
                    val tagView = TextView(context)
                    tagView.text = t
                    return tagView
                }
            }

            if ("1" == item.have_waimai) {
                tvTakeaway.visibility = View.VISIBLE
            } else {
                tvTakeaway.visibility = View.GONE
            }

            // The children are counted right after the adapter is set. With three or fewer the
            // arrow hides, and with four or more it shows.
            ivExpand.visibility = if (flSupportType.childCount < 4) View.GONE else View.VISIBLE
            // Tapping the arrow lifts the line limit so every tag is shown
            ivExpand.setOnClickListener {
                flSupportType.setMaxLine(Int.MAX_VALUE)
                flSupportType.adapter.notifyDataChanged()
                ivExpand.visibility = View.GONE
            }
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: ShopListBean.ItemsBean) {
        // The shop id is passed as the "shopId" extra, and FLAG_ACTIVITY_NEW_TASK is added to the
        // intent.
        itemView.context.startActivity(Intent(itemView.context, YellowPageActivity::class.java)
            .putExtra("shopId", item.shop_id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
