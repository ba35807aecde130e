/*
 * Fills each menu cell from the base adapter's data list and hands taps to its listener with the
 * bound position and item.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.waimai.R

/**
 * The entries of a web page's own menu: icon and title; a tap goes to the listener.
 */
class WebViewMenuAdapter(context: Context) : BaseRvAdapter<HpCategoryBean.ContentBean>(context) {

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_web_menu

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        // The icon is the item's banner image, loaded by Glide.
        Glide.with(context).load(item.banner).into(holder.getView<ImageView>(R.id.iv_icon))
        holder.getView<TextView>(R.id.tv_title).text = item.title
        // The click reports the position and item captured at bind time.
        holder.itemView.setOnClickListener { listener?.onItemClick(position, item) }
    }
}
