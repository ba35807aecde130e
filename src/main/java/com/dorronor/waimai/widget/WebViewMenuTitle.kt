/*
 * Inflates its layout into itself and wires the controls to two outlets. The close button goes
 * straight to the caller's click listener. Grid taps and the back entry both go through one
 * OnItemClickListener, told apart by position -1 and the "back" string.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.WebViewMenuAdapter

/**
 * A web page's own menu panel: its title and icon, a close button, a back entry and a grid of
 * entries; an entry tap reports (position, entry, null), the back entry (-1, null, "back").
 */
class WebViewMenuTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onItemClicked(position: Int, data: HpCategoryBean.ContentBean?, view: String?)
    }

    private val adapter = WebViewMenuAdapter(context)
    private var listener: OnItemClickListener? = null

    init {
        orientation = VERTICAL
        // Attached to this view, so every findViewById below finds ids from this layout.
        LayoutInflater.from(context).inflate(R.layout.view_webview_menu_title, this, true)
        findViewById<RecyclerView>(R.id.rv_menu).let {
            // Four entries per row.
            it.layoutManager = GridLayoutManager(context, 4)
            it.adapter = adapter
        }
        // Grid and back clicks are dropped while no item listener is set.
        adapter.setOnItemClickListener(BaseListener { position, item -> listener?.onItemClicked(position, item, null) })
        findViewById<View>(R.id.tv_menu_back).setOnClickListener { listener?.onItemClicked(-1, null, "back") }
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.tv_menu_title).text = title
    }

    fun setIvIcon(url: String?) {
        // Glide ties the load to this view's context.
        Glide.with(context).load(url).into(findViewById<ImageView>(R.id.iv_menu_icon))
    }

    fun setMenuData(list: List<HpCategoryBean.ContentBean>) {
        // Cleared first, so each call replaces the entries instead of adding to them.
        adapter.clearData()
        adapter.addData(list)
    }

    fun setOnCloseClickListener(listener: OnClickListener) {
        findViewById<View>(R.id.iv_menu_close).setOnClickListener(listener)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
