/*
 * Shows a horizontal row of category titles and keeps exactly one marked as selected through
 * selectedPosition. Binding sets isSelected on the title whose position matches, while a tap,
 * setSelectPosition or setAndGetSelectPositionByCate changes the index, refreshes all rows and
 * asks the snap helper to move to that index. The first item gets a wider start margin than the
 * rest.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.model.CateNodeInfo

/**
 * 分类title适配器
 */
class SubCategoryAdapter(context: Context, recyclerView: RecyclerView) : BaseRvAdapter<CateNodeInfo>(context) {

    /**
     * Starts at 0, so the first title shows as selected before any tap or call.
     */
    private var selectedPosition = 0

    private var snapHolder: HorizontalCenterSnapHelper = HorizontalCenterSnapHelper(recyclerView)

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.list_item_sub_category_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val tvTitle = holder.getView<TextView>(R.id.tv_category_title)
        tvTitle.text = item.title
        tvTitle.isSelected = selectedPosition == position
        tvTitle.setOnClickListener {
            listener?.onItemClick(position, item)
            selectedPosition = position
            notifyDataSetChanged()
            snapHolder.snapToTargetPosition(selectedPosition)
        }
        // The margin is set on every bind because holders are recycled: a view first bound at
        // position 0 with 10 dp would keep that margin at a later position unless reset to 8 dp.
        holder.itemView.let {
            var params = it.layoutParams
            if (position == 0) {
                (params as RecyclerView.LayoutParams).marginStart = dp2px(10, context).toInt()
            } else {
                (params as RecyclerView.LayoutParams).marginStart = dp2px(8, context).toInt()
            }
            it.layoutParams = params
        }
    }

    fun setSelectPosition(position: Int, withAnimation: Boolean) {
        this.selectedPosition = position
        // With withAnimation false only the index is stored, and rows show the change the next
        // time they are bound.
        if (withAnimation) {
            notifyDataSetChanged()
            snapHolder.snapToTargetPosition(selectedPosition)
        }
    }

    /**
     * Returns the index of the first item whose cate_id matches, after selecting it with
     * animation, or -1 with the selection unchanged.
     */
    fun setAndGetSelectPositionByCate(cateId: String): Int {
        for (i in data.indices) {
            val subCategoryBean = data[i]
            if (subCategoryBean.cate_id == cateId) {
                setSelectPosition(i, true)
                return i
            }
        }
        return -1
    }

    fun getItem(position: Int): CateNodeInfo? {
        // Null when position is past the end, e.g. size 3 and position 3.
        return data.takeIf { it.size > position }?.let { data[position] }
    }
}
