/*
 * Shows a product's specification groups as rows of selectable tags, followed by one footer row
 * holding a quantity stepper and a purchase-limit tip. Tapping a tag changes that group's
 * selectedSpecifications, reports through onSelectListener whether every group now has a choice,
 * and redraws the list. The add button does nothing but toast until selectSpec is set, and it caps
 * the count by the stock of selectSpec and, when joinActivity is true, by limitCount. buyCount
 * holds the chosen quantity.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.model.StockInfoBean
import com.dorronor.waimai.R
import com.zhy.view.flowlayout.FlowLayout

/**
 * 规格信息
 */
class SpecificationsAdapter(context: Context, private val limitCount: Int = 1, var joinActivity: Boolean)
    : BaseRvAdapter<SpecificationsProperty>(context) {
    //普通Item
    val VIEW_TYPE_NORMAL = 18
    //底部
    val VIEW_TYPE_BOTTOM = 19

    /**
     * onBindViewHolder copies this into the footer's tvCount, so a value changed from outside
     * shows only after the next bind.
     */
    var buyCount = 1
    var selectSpec: StockInfoBean? = null
        set(value) {
            // Clearing the stock selection resets the quantity to 1, so a count chosen for one
            // entry does not carry over.
            if (value == null) buyCount = 1
            field = value
        }
    /**
     * Receives true only when every group has a selection, otherwise false.
     */
    var onSelectListener: ((Boolean) -> Unit?)? = null


    /**
     * 该商品限购数量，
     */
    private val limitTip: String?
        get() = if (!joinActivity) null else if (limitCount > 99) context.getString(R.string.mall_不限购) else context.getString(R.string.mall_default_limit_tip, limitCount)

    /**
     * Outside an activity the count is bounded only by stock; inside one, by the smaller of
     * limitCount and stock.
     */
    private val mLimitCount: Int
        get() = if (joinActivity) limitCount else Int.MAX_VALUE

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            val item = data[position]
            holder.getView<TextView>(R.id.tvSpecificationsTitle).text = item.specificationsTitle
            val specifications = item.specifications
            val flowLayout = holder.getView<FlowLayout>(R.id.flTag)
            // Tags are rebuilt on every bind because the row view may be recycled from another
            // group.
            flowLayout.removeAllViews()
            specifications.forEach { spe ->
                val tagView = getTagView(flowLayout, spe)
                tagView.setOnClickListener {
                    // Tapping a selected tag clears the group's choice and tapping any other tag
                    // replaces it, so each group holds at most one selection.
                    item.selectedSpecifications = if (spe.isSelected) null else spe
                    notifyListener()
                    // A full refresh redraws every tag's selected state as well as the footer.
                    notifyDataSetChanged()
                }
                flowLayout.addView(tagView)
            }
        } else if (getItemViewType(position) == VIEW_TYPE_BOTTOM) {

            val view = holder.getView<TextView>(R.id.tvCount)
            view.text = buyCount.toString()
        }
    }

    private fun notifyListener() {
        // Empty data leaves isFull true, so a product with no groups reports complete.
        var isFull = true
        // The labelled run lets forEach stop at the first group without a selection.
        run breaking@{
            data.forEach {
                if (it.selectedSpecifications == null) {
                    isFull = false
                    return@breaking
                }
            }
        }
        if (isFull) {
            onSelectListener?.invoke(true)
        } else {
            onSelectListener?.invoke(false)
        }
    }


    fun getData(): List<SpecificationsProperty> {
        return data
    }

    private fun getTagView(parent: ViewGroup, specificationsDetail: SpecificationsDetail): View {
        val view = inflater.inflate(R.layout.mall_item_specifications_tag_layout, parent, false)
        // Only a TextView root gets the name, enabled and selected state; any other root is
        // returned unchanged.
        if (view is TextView) {
            view.text = specificationsDetail.specificationsName
            view.isEnabled = specificationsDetail.specificationsEnable
            view.isSelected = specificationsDetail.isSelected
        }
        return view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        if (viewType == VIEW_TYPE_BOTTOM) {
            val view = baseViewHolder.getView<TextView>(R.id.tvCount)
            // The tip and both listeners are set once, when the footer holder is created, not on
            // each bind; when joinActivity is false the tip is null and the TextView shows
            // nothing.
            baseViewHolder.getView<TextView>(R.id.tvTip).text = limitTip
            view.text = buyCount.toString()
            baseViewHolder.getView<Button>(R.id.btAdd).setOnClickListener {
                if (selectSpec == null) {
                    ToastUtil.show(R.string.mall_select_spe_tip)
                } else {
                    // The count is read back from the TextView; with joinActivity true, limitCount
                    // 2 and stock "5" the cap is 2, so a tap at 2 only shows a toast.
                    var c = view.text.toString().toInt()
                    if (c >= minOf(mLimitCount, selectSpec!!.stock.toIntValue())) {
                        ToastUtil.show(R.string.mall_count_tip)
                    } else {
                        c += 1
                        view.text = c.toString()
                        buyCount = c
                    }
                }
            }
            baseViewHolder.getView<Button>(R.id.btSubtract).setOnClickListener {
                var c = view.text.toString().toInt()
                // The empty branch makes a tap at 1 do nothing, so the count never drops below 1.
                if (c <= 1) {
                } else {
                    c -= 1
                    view.text = c.toString()
                    buyCount = c
                }
            }
        }
        return baseViewHolder
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_NORMAL) R.layout.mall_list_item_specifications_layout else R.layout.mall_item_specifications_bottom_layout
    }

    override fun getItemCount(): Int {
        // The extra position is the footer, which getItemViewType puts at index data.size.
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < data.size) VIEW_TYPE_NORMAL else VIEW_TYPE_BOTTOM
    }
}
