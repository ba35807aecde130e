/*
 * Shows a full-screen two-pane picker. Tapping a category in rvCategory refills rvSubCategory with
 * that category's children, and each selected subcategory appears as a removable chip in
 * llCategoryContainer. Selection changes flow from subCateAdapter into onSubCategoryChange, which
 * adds or removes chips. Tapping a chip goes the other way and tells the adapter to drop that
 * selection. The confirm button's count comes from the chips, so chips and adapter selection must
 * stay in step; confirm passes the adapter's selected list to onConfirmClickListener and closes.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.adapter.HpCategoryAdapter
import com.dorronor.common.adapter.HpSubCategoryAdapter
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.dialog_hp_select_cate_layout.*

class HpSelectCateDialog(context: Context,
                         private val cateList: List<HpCateInfoBean>,
                         private val selectedSubCategoryList: List<HpCateInfoBean.HpSubCateInfoBean>?) : Dialog(context, R.style.Dialog) {

    // Created in onCreate and used by the category click handler and the chip click handlers, so
    // none of those may run before onCreate.
    private lateinit var subCateAdapter: HpSubCategoryAdapter
    // If this is still null when confirm is tapped, confirm only dismisses.
    var onConfirmClickListener: ((List<HpCateInfoBean.HpSubCateInfoBean>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hp_select_cate_layout)
        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        rvSubCategory.apply {
            layoutManager = LinearLayoutManager(context)
            subCateAdapter = HpSubCategoryAdapter(context)
            // Starts with the first category's children, so cateList must hold at least one entry.
            subCateAdapter.addData(cateList[0].child)
            subCateAdapter.selectedChangeListener = this@HpSelectCateDialog::onSubCategoryChange
            subCateAdapter.setSelectedSubCategory(selectedSubCategoryList)
            adapter = subCateAdapter
        }
        rvCategory.apply {
            layoutManager = LinearLayoutManager(context)
            val categoryAdapter = HpCategoryAdapter(context)
            categoryAdapter.addData(cateList)
            categoryAdapter.setOnItemClickListener(object : BaseListener<HpCateInfoBean> {
                override fun onItemClick(position: Int, data: HpCateInfoBean?) {
                    // Only the shown list is replaced; chips already in llCategoryContainer stay
                    // as they are.
                    subCateAdapter.clearData()
                    subCateAdapter.addData(data!!.child)
                    subCateAdapter.notifyDataSetChanged()
                }

            })
            adapter = categoryAdapter
        }

        // Chips for the preselected items are built here, so the count starts at their number:
        // three preselected items give 3.
        selectedSubCategoryList?.forEach {
            llCategoryContainer.addView(getSubCategoryView(it))
        }
        changeBtnText()

        btConfirm.setOnClickListener {
            onConfirmClickListener?.invoke(subCateAdapter.getSelectedSubCategoryList())
            dismiss()
        }

        ivClose.setOnClickListener {
            dismiss()
        }
    }

    private fun onSubCategoryChange(subCategory: HpCateInfoBean.HpSubCateInfoBean, addFlag: Boolean) {
        if (addFlag) {//选中
            llCategoryContainer.addView(getSubCategoryView(subCategory))
        } else {//取消选中
            removeSubCategory(subCategory.cate_id)
        }
        changeBtnText()
    }

    private fun changeBtnText() {
        // The number shown is the count of chip views, not a count taken from the adapter.
        btConfirm.text = context.getString(R.string.confirm_format, llCategoryContainer.childCount)
    }

    private fun getSubCategoryView(subCategory: HpCateInfoBean.HpSubCateInfoBean): View {
        val view = layoutInflater.inflate(R.layout.item_hp_sub_cate_layout, llCategoryContainer, false)
        view.findViewById<TextView>(R.id.tv_name).text = subCategory.title
        // removeSubCategory finds this chip again through this cate_id tag.
        view.tag = subCategory.cate_id
        view.setOnClickListener {
            // Deselects the item in the adapter, removes this chip directly and then refreshes the
            // count.
            subCateAdapter.removeSubCategory(subCategory.cate_id)
            llCategoryContainer.removeView(it)
            changeBtnText()
        }
        return view
    }

    private fun removeSubCategory(cateId: String) {
        // Removes only the first chip whose tag matches and then stops; children without a String
        // tag never match.
        for (i in 0 until llCategoryContainer.childCount) {
            val child = llCategoryContainer.getChildAt(i)
            if (cateId == child.tag as? String) {
                llCategoryContainer.removeView(child)
                break
            }
        }
    }
}
