/*
 * Two lists in a partial-shadow popup share one state: the main categories and the index current
 * of the chosen one. The left adapter marks current, and a tap on it moves current and redraws
 * both lists. The right adapter reads children(), which is rebuilt from current on every count and
 * bind, so it follows the left choice. A tap on the right reports that category and dismisses.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R
import com.dorronor.waimai.model.HomeCategory
import com.lxj.xpopup.impl.PartShadowPopupView

/**
 * Takeaway categories in two columns: the main categories on the left, the chosen one's
 * sub-categories on the right, led by the main category itself ("全部"). Reports the title and id
 * of the category tapped on the right.
 */
class WaiMaiShopCategoryPopWin(context: Context) : PartShadowPopupView(context) {

    fun interface OnItemClickListener {
        fun onClick(title: String, cateId: String)
    }

    private var primaries: List<HomeCategory.Cate> = emptyList()
    /**
     * Index into primaries of the main category whose children are shown; set back to 0 for each
     * new list.
     */
    private var current = 0
    private var listener: OnItemClickListener? = null
    private val primaryAdapter = CateAdapter(true)
    private val childAdapter = CateAdapter(false)

    init {
        findViewById<RecyclerView>(R.id.rvPrimary)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = primaryAdapter
        }
        findViewById<RecyclerView>(R.id.rvSecondary)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = childAdapter
        }
    }

    fun setPrimaryDataList(list: List<HomeCategory.Cate>?) {
        // A null list empties both columns.
        primaries = list.orEmpty()
        current = 0
        primaryAdapter.notifyDataSetChanged()
        childAdapter.notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun children(): List<HomeCategory.Cate> {
        val primary = primaries.getOrNull(current) ?: return emptyList()
        // The main category comes first, so row 0 stands for it; e.g. a category with two children
        // gives three rows.
        return listOf(primary) + primary.children.orEmpty()
    }

    override fun getImplLayoutId() = R.layout.mall_popwin_waimai_category

    private inner class CateAdapter(private val primary: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = if (primary) primaries.size else children().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.mall_item_popwin_list, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val text = holder.itemView as TextView
            if (primary) {
                text.text = primaries[position].title
                text.isSelected = position == current
                text.setOnClickListener {
                    current = holder.adapterPosition
                    notifyDataSetChanged()
                    childAdapter.notifyDataSetChanged()
                }
            } else {
                // The category is captured at bind time; both adapters are redrawn whenever
                // current changes, so shown rows hold the current main category's entries.
                val cate = children()[position]
                // Row 0 shows the fixed label instead of the main category's title, but a tap on
                // it still reports the main category's own title and id.
                text.text = if (position == 0) context.getString(R.string.mall_全部) else cate.title
                // No child row is ever marked.
                text.isSelected = false
                text.setOnClickListener {
                    listener?.onClick(cate.title.orEmpty(), cate.cate_id.orEmpty())
                    dismiss()
                }
            }
        }
    }
}
