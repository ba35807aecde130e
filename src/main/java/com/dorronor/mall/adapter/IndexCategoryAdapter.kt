/*
 * Renders the category column. The row whose cate_id equals selectCateId is painted white with a
 * visible indicator and highlight text color, and every other row is grey with no indicator. A tap
 * notifies the registered listener, records the tapped id as the selection, and rebinds all rows
 * so the old highlight is cleared.
 */
package com.dorronor.mall.adapter

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat

import com.dorronor.mall.model.MallCateBean
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.mall_rv_item_cate.view.*

class IndexCategoryAdapter : CommonRecyclerAdapter<MallCateBean.ItemsBean>(R.layout.mall_rv_item_cate) {
    private var mListener: OnItemClickListener? = null
    var selectCateId: String? = null
    private var mPosition: Int = 0

    override fun onBindData(holder: CommonHolder, item: MallCateBean.ItemsBean) {
        with(holder.itemView) {
            tvCategory.text = item.title
        }

        if (item.cate_id == selectCateId) {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            holder.itemView.v_indicator.visibility = View.VISIBLE
            holder.itemView.tvCategory.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cate_left_indicate));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#F5F5F5"))
            holder.itemView.v_indicator.visibility = View.GONE
            holder.itemView.tvCategory.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.newThemeTitleColor));
        }

        // With no selection yet, a row bound while currentPosition is 0 gets the highlighted
        // style, overriding the grey style applied just above.
        if (selectCateId == null && currentPosition == 0) {
            holder.itemView.v_indicator.visibility = View.VISIBLE
            holder.itemView.tvCategory.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cate_left_indicate));
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
    }

    override fun onItemClicked(itemView: View, position: Int, item: MallCateBean.ItemsBean) {
        // The listener runs before selectCateId changes, so reading selectCateId inside onClick
        // still returns the previous selection.
        mListener?.onClick(item)
        selectCateId = item.cate_id
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun onClick(item: MallCateBean.ItemsBean)
    }
}
