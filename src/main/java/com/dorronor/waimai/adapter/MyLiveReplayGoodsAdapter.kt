/*
 * Limits the rows only through getItemCount, so one data list serves both the collapsed view and
 * the full view.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ProductInfo

/**
 * The goods of a live replay in a three-column grid: the first row, or all after showAll.
 */
class MyLiveReplayGoodsAdapter(context: Context, private val recyclerView: RecyclerView) :
    MyBaseRvAdapter<ProductInfo>(context) {
    private var showAll = false

    /** Switches between the first row and all goods. */
    fun showAll() {
        // Each call flips the state, so a second call collapses the list back to three.
        showAll = !showAll
        notifyDataSetChanged()
        // Asks the list to measure again, because its height changes with the number of rows.
        recyclerView.requestLayout()
    }

    /**
     * Three items fill one grid row: with 2 goods both show, and with 10 only the first 3 show
     * until showAll.
     */
    override fun getItemCount() = if (showAll) data.size else minOf(3, data.size)

    override fun getLayoutResourceId(viewType: Int) = R.layout.item_live_replay_goods

    override fun bandData(holder: BaseViewHolder, itemData: ProductInfo, position: Int) {
        holder.getView<ImageView>(R.id.iv_goods).loadImage(itemData.photo)
        holder.getView<TextView>(R.id.tv_goods_title).text = itemData.title
        holder.getView<TextView>(R.id.tv_goods_price).text = itemData.price.moneyFormat()
    }
}
