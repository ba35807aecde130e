/*
 * Supplies tag views for a flow layout, one per category, each showing its title with an 8 dp end
 * margin. mData is the same list object handed to the superclass, so addData and clearData change
 * that list in place and send no change notice themselves.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.model.CateNodeInfo
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SubCategoryTagAdapter(data: ArrayList<CateNodeInfo>) : TagAdapter<CateNodeInfo>(data) {
    private var inflater: LayoutInflater? = null

    private val mData: ArrayList<CateNodeInfo> = data

    /**
     * Creates the inflater from the first context it receives and reuses it afterwards.
     */
    private fun layoutInflater(context: Context): LayoutInflater {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        return inflater!!
    }

    fun addData(data: List<CateNodeInfo>?) {
        // Null or empty input leaves the list unchanged.
        data?.takeIf { it.isNotEmpty() }?.run {
            mData.addAll(data)
        }
    }

    fun clearData() {
        mData.clear()
    }

    fun setSelectPosition(position: Int) {
        // Positions at or beyond the list size are ignored.
        if(position < mData.size){
            setSelectedList(position)
        }
    }

    override fun getView(parent: FlowLayout?, position: Int, t: CateNodeInfo?): View? {
        // Returns null when no parent is given; inflating against the parent without attaching
        // gives layout params that can be cast to margin params.
        return parent?.let {
            val view = layoutInflater(it.context).let { it1 -> it1.inflate(R.layout.tag_item_layout, parent, false) }
            (view.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = dp2px(8, view.context).toInt()
            view.findViewById<TextView>(R.id.tv_category_title).text = t?.title
            view
        }
    }
}
