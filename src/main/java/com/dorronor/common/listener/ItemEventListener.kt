/*
 * Callback for in-row actions, passing the row position, its item and an ItemEvent.
 */
package com.dorronor.common.listener

interface ItemEventListener<T> {
    fun onItemEvent(position: Int, itemData: T, event: ItemEvent)
}
