/*
 * A one-column pick list in a partial-shadow popup, shared by the sort and category windows.
 * Subclasses feed titles and values through setList and route onPick to their own listener type. A
 * row tap records the row as selected, redraws the marks, reports the title and value pair and
 * dismisses the popup.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R
import com.lxj.xpopup.impl.PartShadowPopupView

/**
 * A list dropped under a filter bar: one row per title, the chosen one marked; a tap reports the
 * row's title and value and closes the list. Titles and values pair by index.
 */
abstract class ListPopWin(context: Context) : PartShadowPopupView(context) {
    private var titles: List<String> = emptyList()
    private var values: List<String> = emptyList()
    /**
     * Index of the marked row; -1 marks none, as before the first tap.
     */
    private var selected = -1
    protected var onPick: ((title: String, value: String) -> Unit)? = null

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = titles.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.mall_item_popwin_list, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val text = holder.itemView as TextView
            text.text = titles[position]
            text.isSelected = position == selected
            text.setOnClickListener {
                selected = holder.adapterPosition
                notifyDataSetChanged()
                // When the value list is shorter than the titles, the rows past its end report an
                // empty value.
                onPick?.invoke(titles[selected], values.getOrElse(selected) { "" })
                dismiss()
            }
        }
    }

    init {
        findViewById<RecyclerView>(R.id.rvPopList)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    /**
     * A null list keeps the one already held, so titles and values can arrive in separate calls in
     * either order.
     */
    protected fun setList(titles: List<String>?, values: List<String>?) {
        if (titles != null) this.titles = titles
        if (values != null) this.values = values
        adapter.notifyDataSetChanged()
    }

    override fun getImplLayoutId() = R.layout.mall_popwin_list
}
