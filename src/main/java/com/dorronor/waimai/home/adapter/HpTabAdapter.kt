/*
 * Adapter for a horizontal tab strip where one tab is highlighted at a time. Setting
 * selectedIndex, directly or by a click, snaps the strip through the optional snapHelper and then
 * rebinds every row. Each row's colours, sub-title background and margins depend on that index and
 * on the row's position.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.HorizontalCenterSnapHelper
import com.dorronor.waimai.model.HpTabConfigBean

class HpTabAdapter(context: Context) : BaseRvAdapter<HpTabConfigBean.ConfigBean>(context) {

    var snapHelper: HorizontalCenterSnapHelper? = null

    /**
     * Starts at 0 with no bounds check. If snapHelper is still null, assigning this only redraws
     * the rows.
     */
    var selectedIndex = 0
        set(value) {
            field = value
            snapHelper?.snapToTargetPosition(value)
            notifyDataSetChanged()
        }

    private val borderMargin = 22.dp2px(context).toInt()
    private val margin = 30.dp2px(context).toInt()

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.list_item_hp_tab_item_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val data = data[position]

        holder.getView<TextView>(R.id.tv_title).run {
            text = data.title
            // The title and sub-title both switch style on the same comparison, so exactly one row
            // appears selected when the index is in range.
            setTextColor(ContextCompat.getColor(context, if (selectedIndex == position) R.color.color_FF4D5B else R.color.color_333333))
        }


        holder.getView<TextView>(R.id.tv_sub_title).run {
            text = data.sub_title
            setTextColor(ContextCompat.getColor(context, if (selectedIndex == position) android.R.color.white else R.color.color_999999))
            background = if (selectedIndex == position) {
                ContextCompat.getDrawable(context, R.drawable.bg_hp_tab_shape)
            } else {
                null
            }
        }


        holder.itemView.run {

            // Both margins are reassigned on every bind so a recycled view never keeps an edge
            // margin. With three items, row 0 gets start 22dp, row 1 gets start 30dp, and row 2
            // gets start 30dp and end 22dp.
            holder.itemView.layoutParams = (layoutParams as RecyclerView.LayoutParams).apply {
                marginStart = if(position == 0) borderMargin else margin
                marginEnd = if(position == itemCount -1) borderMargin else 0
            }

            // The listener runs before selectedIndex changes, so during the callback the adapter
            // still reports the previous selection.
            setOnClickListener {
                listener?.onItemClick(position, data)
                selectedIndex = position
            }
        }

    }
}
