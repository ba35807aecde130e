/*
 * Maps a large virtual row count back onto the real banners by modulo, so the list can keep paging
 * in either direction.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.ImageView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.loadImage
import com.dorronor.waimai.R

/**
 * A shop's banner ads, repeated endlessly when there are two or more; a tap reports the real
 * banner index.
 */
class AdBannerAdapter(context: Context) : BaseRvAdapter<ShopDetail.AdBean>(context) {

    fun getdTrueItemCount() = data.size

    /**
     * Row 2005 with 3 banners binds banner 2; empty data or a negative position gives 0.
     */
    fun getTruePosition(position: Int) = if (data.isEmpty() || position < 0) 0 else position % data.size

    /**
     * Two banners give 2000 rows, while a single banner stays one row and cannot be swiped.
     */
    override fun getItemCount() = if (data.size > 1) data.size * 1000 else data.size

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_ad_banner

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val index = getTruePosition(position)
        val item = data[index]
        loadImage(holder.itemView as ImageView, item.photo)
        // The click reports the real banner index, not the virtual row.
        holder.itemView.setOnClickListener { listener?.onItemClick(index, item) }
    }
}
