/*
 * Wraps an ArrayList so that each mutation through it tells the given RecyclerView adapter to
 * refresh. Most changes trigger notifyDataSetChanged, while removals by element, index or range
 * report exact positions so the adapter can animate them.
 */
package com.dorronor.mall.adapter

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class AdapterList<T> (
    private val adapter: RecyclerView.Adapter<*>
) : ArrayList<T>() {

    override val size: Int
        get() = super.size

    override fun add(element: T): Boolean {
        val isAdd = super.add(element)
        adapter.notifyDataSetChanged()
        return isAdd
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        adapter.notifyDataSetChanged()
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val isAddAll = super.addAll(elements)
        adapter.notifyDataSetChanged()
        return isAddAll
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val isAddAll = super.addAll(index, elements)
        adapter.notifyDataSetChanged()
        return isAddAll
    }

    override fun remove(element: T): Boolean {
        // The index is read before removing, since afterwards the element is gone; if it is
        // absent, indexOf gives -1, but no notification is sent because remove returns false.
        val index = indexOf(element)
        val isRemove = super.remove(element)
        if (isRemove) adapter.notifyItemRemoved(index)
        return isRemove
    }

    override fun removeAt(index: Int): T {
        val element = super.removeAt(index)
        adapter.notifyItemRemoved(index)
        return element
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        val isRemoveAll = super.removeAll(elements)
        adapter.notifyDataSetChanged()
        return isRemoveAll
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
        // The count is toIndex minus fromIndex, since toIndex is exclusive: removing from 2 until
        // 5 reports three items starting at 2.
        adapter.notifyItemRangeRemoved(fromIndex, toIndex - fromIndex)
    }

    fun update(elements: Collection<T>) {
        // Calls the super methods directly, so the replacement sends a single notification.
        super.clear()
        super.addAll(elements)
        adapter.notifyDataSetChanged()
    }

    override operator fun set(index: Int, element: T): T {
        val result = super.set(index, element)
        adapter.notifyDataSetChanged()
        return result
    }

    fun clearAndAdd(elements: Collection<T>) {
        // These go through the overrides, so clear and addAll each notify before the final call.
        clear()
        addAll(elements)
        adapter.notifyDataSetChanged()
    }

    override fun clear() {
        super.clear()
        adapter.notifyDataSetChanged()
    }
}
