/*
 * An ArrayList that calls notifyDataSetChanged on the given FragmentPagerAdapter after each
 * overridden mutation, so the pager refreshes whenever the backing list changes. Only the
 * overridden methods notify; retainAll, or removal through an iterator, changes the list without a
 * refresh. update swaps the whole contents with one notification.
 */
package com.dorronor.mall.adapter

import androidx.fragment.app.FragmentPagerAdapter

/**
 * 监听更新的列表
 * @param adapter 适配器
 */
class PagerAdapterList<T>(private val adapter: FragmentPagerAdapter) : ArrayList<T>() {

    override val size: Int
        get() = super.size

    override fun add(element: T): Boolean {
        return super.add(element).also { adapter.notifyDataSetChanged() }
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        adapter.notifyDataSetChanged()
    }

    override fun addAll(index: Int, elements: Collection<T>) =
        super.addAll(index, elements).also { adapter.notifyDataSetChanged() }

    override fun addAll(elements: Collection<T>) =
        super.addAll(elements).also { adapter.notifyDataSetChanged() }

    override fun clear() {
        super.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Notifies even when the element was absent and nothing was removed.
     */
    override fun remove(element: T) = super.remove(element).also { adapter.notifyDataSetChanged() }

    override fun removeAt(index: Int) = super.removeAt(index).also { adapter.notifyDataSetChanged() }

    override fun removeAll(elements: Collection<T>) =
        super.removeAll(elements).also { adapter.notifyDataSetChanged() }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
        adapter.notifyDataSetChanged()
    }

    override fun set(index: Int, element: T): T =
        super.set(index, element).also { adapter.notifyDataSetChanged() }

    /**
     * Calls the super methods directly, so the overridden clear and addAll don't each notify; a
     * single notification follows both.
     */
    fun update(elements: Collection<T>) {
        super.clear()
        super.addAll(elements)
        adapter.notifyDataSetChanged()
    }
}
