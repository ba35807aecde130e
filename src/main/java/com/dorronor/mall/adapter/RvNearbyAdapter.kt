/*
 * Binds nearby-shop rows on top of BaseRvAdapter, which holds the data; clear and addItemDataList
 * just expose its clear and add. Each bind fills logo, title, rating and sales. It formats the
 * minimum order and freight and shows delivery time and distance. When youhui is "1", it rebuilds
 * the activity tags. A tap opens ShopActivity with the shop id.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.ShopItems

/**
 * Takeaway shops near the user: logo, rating, sales, delivery terms and distance; with youhui "1"
 * each row also lists the shop's activities. A tap opens the shop.
 */
class RvNearbyAdapter(context: Context, private val youhui: String?) : BaseRvAdapter<ShopItems>(context) {

    override fun getLayoutResourceId(viewType: Int) = R.layout.mall_rv_item_nearby_shop

    fun clear() = clearData()

    fun addItemDataList(list: List<ShopItems>?) = addData(list)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        Utils.LoadRoundPicture(context, item.logo, holder.getView<ImageView>(R.id.ivShopLogo))
        holder.getView<TextView>(R.id.tvTitle).text = item.title
        holder.getView<TextView>(R.id.tvRating).text = item.avg_score
        holder.getView<TextView>(R.id.tvSales).text = item.sales_label
        val minAmount = NumberFormatUtils.getInstance().format(Utils.parseDouble(item.min_amount))
        // Freight of 0 or below shows the free-delivery text; otherwise the formatted amount fills
        // delivery_price_format.
        val freight = if (Utils.parseDouble(item.freight) <= 0) context.getString(R.string.免费配送)
        else context.getString(R.string.delivery_price_format, NumberFormatUtils.getInstance().format(Utils.parseDouble(item.freight)))
        holder.getView<TextView>(R.id.tvDelivery).text = context.getString(R.string.mall_起送format, minAmount) + "  " + freight
        holder.getView<TextView>(R.id.tvDistance).text = context.getString(R.string.mall_送达format, item.pei_time, item.juli_label)
        val activities = holder.getView<LinearLayout>(R.id.llActivities)
        // Cleared on every bind because rows are recycled; otherwise tags from an earlier shop
        // would stay.
        activities.removeAllViews()
        if ("1" == youhui) item.huodong?.forEach {
            activities.addView(TextView(context).apply {
                text = it.title
                textSize = 11f
                // An empty or missing colour falls back to red #F54343.
                setTextColor(if (it.color.isNullOrEmpty()) Color.parseColor("#F54343") else Utils.parseColor(it.color))
            })
        }
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, item.shop_id))
        }
    }
}
