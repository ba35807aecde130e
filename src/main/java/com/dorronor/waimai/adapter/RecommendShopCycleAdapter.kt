/*
 * Shows recommended shops five at a time and cycles through the full list. setTotalData stores
 * every shop and fills data with the first page. nextPage advances currentIndex by a page and
 * refills data, wrapping to the start by index modulo. The item count never exceeds five.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.loadImage
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HotSearchData

class RecommendShopCycleAdapter(context: Context) : BaseRvAdapter<HotSearchData.ShopInfo>(context) {

    private var currentIndex = 0
    private val pageSize = 5
    private var totalData: MutableList<HotSearchData.ShopInfo> = ArrayList()

    fun setTotalData(list: List<HotSearchData.ShopInfo>) {
        // An empty list is ignored and the current shops are kept. This method does not notify the
        // adapter itself.
        if (list.isEmpty()) return
        totalData.clear()
        totalData.addAll(list)
        this.data.clear()
        currentIndex = 0
        if (totalData.size <= pageSize)
            this.data.addAll(totalData)
        else
            this.data.addAll(getPageData())

    }

    init {
        if (totalData.size <= pageSize)
            this.data.addAll(totalData)
        else
            this.data.addAll(getPageData())
    }

    // one page of shops, wrapping around to the start of the list
    private fun getPageData(): List<HotSearchData.ShopInfo> {
        val list = ArrayList<HotSearchData.ShopInfo>()
        // Indices wrap around the list. For example, with 7 shops and currentIndex 5, the page
        // holds shops 5, 6, 0, 1 and 2. currentIndex keeps growing, and the modulo keeps each
        // index in range.
        for (i in currentIndex until currentIndex + pageSize) {
            list.add(totalData[i % totalData.size])
        }

        return list
    }

    override fun getLayoutResourceId(viewType: Int): Int =
        R.layout.list_item_recommend_shop_layout

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val item = data[position]
        loadImage(holder.getView<ImageView>(R.id.iv_pic), item.logo)
        holder.getView<TextView>(R.id.tv_title).text = item.title
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position, item)
        }

    }

    override fun getItemCount(): Int {
        return Math.min(super.getItemCount(), pageSize)
    }

    fun nextPage() {
        // With five or fewer shops everything already fits on one page, so nothing changes.
        if (totalData.size <= pageSize) return
        currentIndex += pageSize
        data.clear()
        data.addAll(getPageData())
        notifyDataSetChanged()
    }
}
