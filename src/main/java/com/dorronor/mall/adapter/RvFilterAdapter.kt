/*
 * Keeps one selected index over parallel title and value lists, matched by index. Titles drive the
 * rows and the count; values supply what is reported. Tapping a row moves the selection and
 * reports its value. setPosition and setSelectCate set the selection without reporting.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R

/**
 * One choice group of a filter popup: shows the titles, reports the value of the one tapped.
 * With cancelable, tapping the chosen one again drops the choice and reports "".
 */
class RvFilterAdapter @JvmOverloads constructor(context: Context, private val cancelable: Boolean = true) :
    RecyclerView.Adapter<RvFilterAdapter.Holder>() {

    interface OnSelectListener {
        fun onSelect(value: String)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val inflater = LayoutInflater.from(context)
    private var titles: List<String> = emptyList()
    private var values: List<String> = emptyList()
    private var position = -1
    private var listener: OnSelectListener? = null

    fun setListener(listener: OnSelectListener) {
        this.listener = listener
    }

    fun setTitle(titles: List<String>) {
        this.titles = titles
        notifyDataSetChanged()
    }

    fun setData(values: List<String>) {
        // Rows are not refreshed, since only titles are shown.
        this.values = values
    }

    /** Marks the choice at position, -1 for none, without reporting it. */
    fun setPosition(position: Int) {
        this.position = position
        notifyDataSetChanged()
    }

    /** Marks the choice whose value is value, without reporting it. */
    fun setSelectCate(value: String?) {
        // A null value, or one not in values, gives -1 and clears the choice; the rows are not
        // refreshed here.
        position = values.indexOf(value)
    }

    override fun getItemCount() = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.mall_rv_item_filter, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = titles[position]
        holder.text.isSelected = position == this.position
        holder.text.setOnClickListener(View.OnClickListener {
            // adapterPosition is read at tap time because the bound position can be stale; -1
            // means the row is no longer in the adapter.
            val clicked = holder.adapterPosition
            if (clicked < 0) return@OnClickListener
            this.position = if (cancelable && clicked == this.position) -1 else clicked
            notifyDataSetChanged()
            // A tapped index with no matching value reports "", the same as a dropped choice.
            listener?.onSelect(if (this.position < 0) "" else values.getOrElse(clicked) { "" })
        })
    }
}
