/*
 * Keeps one chosen value index per attribute row in selectMap. The same map drives which tag each
 * row shows as selected and what getValMap reports. setData resets every row to its first value. A
 * tag tap updates the map, marks the tag, and passes the map to the listener. Each bind builds a
 * new TagAdapter, so the map, not the views, keeps the choice through recycling.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.Data_WaiMai_ShopDetail.DetailEntity.SpecificationEntity
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * The attributes of an item, one row each (its key and a tag per value, [minWidth] px wide), one
 * value chosen per row, the first at the start. Picks are kept by row index.
 */
class GoodsCardGuiGeAdapter(private val context: Context, private val minWidth: Int) :
    RecyclerView.Adapter<GoodsCardGuiGeAdapter.Holder>() {

    interface OnSelectListener {
        /**
         * Receives the adapter's own selectMap object, so it keeps changing with later taps.
         */
        fun onSelected(selectMap: SparseArray<Int>)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var data: List<SpecificationEntity> = emptyList()
    /**
     * Maps a row index to its chosen value index and is always read with a default of 0.
     */
    private val selectMap = SparseArray<Int>()
    private var listener: OnSelectListener? = null

    fun setData(list: List<SpecificationEntity>?) {
        data = list ?: emptyList()
        selectMap.clear()
        // Every row starts on its first value; three rows give {0:0, 1:0, 2:0}.
        data.indices.forEach { selectMap.put(it, 0) }
        notifyDataSetChanged()
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    /** The chosen value of each attribute row. */
    fun getValMap() = SparseArray<String?>().also { map ->
        data.forEachIndexed { i, spec -> map.put(i, spec.`val`?.getOrNull(selectMap.get(i, 0))) }
    }

    /**
     * Uses the same row indexes as getValMap, so key i pairs with value i.
     */
    fun getKeyMap() = SparseArray<String>().also { map -> data.forEachIndexed { i, spec -> map.put(i, spec.key) } }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_guige_attr, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val spec = data[position]
        holder.itemView.findViewById<TextView>(R.id.tv_attr_name).text = spec.key
        val flow = holder.itemView.findViewById<TagFlowLayout>(R.id.tfl_attr)
        val adapter = object : TagAdapter<String>(spec.`val` ?: emptyList()) {
            override fun getView(parent: FlowLayout, index: Int, t: String): View {
                val tag = LayoutInflater.from(context).inflate(R.layout.adapter_goodslist_guigedialog_item, parent, false) as TextView
                tag.text = t
                tag.minWidth = minWidth
                return tag
            }
        }
        flow.adapter = adapter
        // Restores this row's pick from the map, because the TagAdapter was just rebuilt.
        adapter.setSelectedList(selectMap.get(position, 0))
        // The listener is replaced on every bind, so a recycled row writes to the index it now
        // shows. Returning true marks the tap as handled.
        flow.setOnTagClickListener { _, index, _ ->
            selectMap.put(position, index)
            adapter.setSelectedList(index)
            // Fires on every tap, including a tap on the value already chosen.
            listener?.onSelected(selectMap)
            true
        }
    }
}
