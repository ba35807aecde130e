/*
 * Shows sub categories as a multi-select list, keyed by cate_id. A row click adds or removes the
 * item in an insertion-ordered map, refreshes every row so the check icon follows the map, then
 * reports the change through selectedChangeListener. removeSubCategory and setSelectedSubCategory
 * change the same map from outside, and getSelectedSubCategoryList returns a new list in selection
 * order.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.waimai.R

class HpSubCategoryAdapter(context: Context) : BaseRvAdapter<HpCateInfoBean.HpSubCateInfoBean>(context) {

    /**
     * Receives the clicked item and true if it was just added or false if it was removed; it is
     * not called when the limit blocks an add.
     */
    var selectedChangeListener: ((subCate: HpCateInfoBean.HpSubCateInfoBean, selected: Boolean) -> Unit)? =
        null

    /**
     * One entry per cate_id, so a repeated id counts once; the map keeps the order in which items
     * were selected.
     */
    private val selectedSubCategory = linkedMapOf<String, HpCateInfoBean.HpSubCateInfoBean>()

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = item.title
        holder.getView<ImageView>(R.id.iv_selected).visibility =
            if (selectedSubCategory.containsKey(item.cate_id)) View.VISIBLE else View.INVISIBLE

        holder.itemView.setOnClickListener {
            val isSelected = selectedSubCategory.containsKey(item.cate_id)
            if (isSelected) {
                selectedSubCategory.remove(item.cate_id)
            } else {
                // At most 8 sub categories can be selected
                if (selectedSubCategory.size >= 8) {
                    Toast.makeText(context, R.string.select_category_limit, Toast.LENGTH_SHORT).show()
                    // Leaves the map unchanged and skips both the refresh and the listener.
                    return@setOnClickListener
                }
                selectedSubCategory[item.cate_id] = item
            }
            // A full refresh is needed because the check icon is only set while binding.
            notifyDataSetChanged()
            selectedChangeListener?.invoke(item, !isSelected)
        }
    }

    fun removeSubCategory(cateId: String) {
        selectedSubCategory.remove(cateId)
        notifyDataSetChanged()
    }

    fun setSelectedSubCategory(selectedList: List<HpCateInfoBean.HpSubCateInfoBean>?) {
        selectedList?.forEach {
            selectedSubCategory[it.cate_id] = it
        }
    }

    fun getSelectedSubCategoryList(): ArrayList<HpCateInfoBean.HpSubCateInfoBean> {
        return ArrayList(selectedSubCategory.values)
    }

    override fun getLayoutResourceId(viewType: Int): Int = R.layout.list_item_hp_sub_cate_layout
}
