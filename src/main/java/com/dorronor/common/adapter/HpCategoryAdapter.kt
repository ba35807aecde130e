/*
 * Shows a single-select list of category titles, each row being a plain TextView. The selected row
 * uses color_FD7F00 text on white, and the others use color_333333 on color_F9F9F9. Position 0
 * starts selected. A tap stores the new position, rebinds every row to repaint the colors, then
 * reports the tap to the listener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.waimai.R

/**
 * @class 盒盒二级分类列表
 *
 */
class HpCategoryAdapter(context: Context): BaseRvAdapter<HpCateInfoBean>(context) {

    /**
     * Only a row tap changes this value, so inserting or removing items leaves it on the same
     * index rather than the same category.
     */
    private var selectedPosition = 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val infoBean = data.get(position)
        val textView = (holder.itemView as TextView)
        textView.text = infoBean.title
        val selectedColor = ContextCompat.getColor(textView.context,
            if (selectedPosition == position) R.color.color_FD7F00 else R.color.color_333333
        )
        val selectedBackColor = ContextCompat.getColor(textView.context,
            if (selectedPosition == position) R.color.white else R.color.color_F9F9F9
        )
        textView.setTextColor(selectedColor)
        textView.setBackgroundColor(selectedBackColor)
        holder.itemView.setOnClickListener {
            selectedPosition = position
            // Rebinding every row is what removes the highlight from the previously selected row.
            notifyDataSetChanged()
            if (listener != null){
                listener?.onItemClick(position,infoBean)
            }

        }
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.list_item_hp_cate_layout
    }
}
