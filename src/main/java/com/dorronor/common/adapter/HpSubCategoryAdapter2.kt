/*
 * Shows up to eight sub categories as single-select tags, plus a trailing "+" tag while fewer than
 * nine items exist. Selection is held only as selectedCateId, so a click, setSelectSubCategory and
 * getSelectedSubCategoryIndex all work through that id. Every click, including one on "+", is
 * passed on to listener with the position and the item, which is null for "+".
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R

class HpSubCategoryAdapter2(context: Context) : BaseRvAdapter<HpCateInfoBean.HpSubCateInfoBean>(context) {

    private var selectedCateId = ""

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The extra trailing position has no item and shows "+"
        val item = if (position < data.size) data[position] else null
        (holder.itemView as TextView).text = item?.title ?: "+"
        (holder.itemView as TextView).isSelected = selectedCateId == item?.cate_id

        holder.itemView.setOnClickListener {
            // A click on "+" keeps the current selection.
            val needSelectCateId = item?.cate_id ?: selectedCateId
            selectedCateId = needSelectCateId
            notifyDataSetChanged()
            listener?.onItemClick(position, item)
        }

        val textView = holder.itemView as TextView
        val lp = textView.layoutParams as RecyclerView.LayoutParams
        // Positions 1, 4 and 7 get 4dp on both sides; every other position has its margins reset,
        // because recycled views keep their old layout params.
        if (position % 3 == 1) {
            val margin = 4.dp2px(context).toInt()
            lp.marginStart = margin
            lp.marginEnd = margin
        } else {
            lp.marginStart = 0
            lp.marginEnd = 0
        }
        textView.layoutParams = lp
    }

    /**
     * The extra slot holds "+". For example, 3 items give 4 rows with "+" at position 3, while 10
     * items give 9 rows with no "+".
     */
    override fun getItemCount(): Int = Math.min(9, super.getItemCount() + 1)

    fun setSelectSubCategory(subCategory: HpCateInfoBean.HpSubCateInfoBean) {
        if (selectedCateId != subCategory.cate_id) {
            selectedCateId = subCategory.cate_id
            notifyDataSetChanged()
        }
    }

    fun getSelectedSubCategoryIndex(): Int {
        // Returns -1 when nothing is selected or the id is not in data; otherwise it returns the
        // index in data.
        if (selectedCateId.isEmpty()) return -1
        data.forEachIndexed { index, subCateInfoBean ->
            if (subCateInfoBean.cate_id == selectedCateId) {
                return index
            }
        }
        return -1
    }

    fun isEmpty(): Boolean = data.isEmpty()

    fun getCateList(): List<HpCateInfoBean.HpSubCateInfoBean> = data

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_hp_sub_category_layout
}
