/*
 * Splits the category cells into pages and shows each page as a grid RecyclerView inside a
 * ViewPager. setData rebuilds the pages. instantiateItem creates a fresh grid and MallCateAdapter
 * for each page and forwards cell taps to the listener. Each page view is also the key object the
 * pager tracks, which isViewFromObject and destroyItem rely on.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.model.HpCategoryBean

/**
 * Pages of the home category module: two rows of columns cells a page ("four" and "five"), or
 * every cell on one page ("six").
 */
class MallCateVpAdapter(private val context: Context, private val columns: Int, private val type: String?) : PagerAdapter() {
    private var pages: List<List<HpCategoryBean.ContentBean>> = emptyList()
    private var listener: BaseListener<HpCategoryBean.ContentBean>? = null

    fun setData(data: HpCategoryBean) {
        val content = data.content.orEmpty()
        // Thirteen cells with five columns give pages of 10 and 3; for six, every cell stays on
        // one page.
        pages = if (type == "six") listOf(content) else content.chunked(columns * 2)
        notifyDataSetChanged()
    }

    fun setOnCateClickListener(listener: BaseListener<HpCategoryBean.ContentBean>) {
        this.listener = listener
    }

    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, item: Any) = view == item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Cell width is the container's inner width over columns: 360 px with 15 px padding each
        // side and 5 columns gives 66 px.
        val width = (container.measuredWidth - container.paddingStart - container.paddingEnd) / columns
        val adapter = MallCateAdapter(context, width, null, null, columns, type.orEmpty())
        adapter.addData(pages[position])
        // listener is read at tap time, so one set after the page was built still gets the taps.
        adapter.setOnItemClickListener(BaseListener { index, item -> listener?.onItemClick(index, item) })
        val page = RecyclerView(context)
        page.layoutManager = GridLayoutManager(context, columns)
        page.adapter = adapter
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
