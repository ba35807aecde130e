/*
 * List modules implement this; callers invoke onUpdateList to redraw them.
 */
package com.dorronor.waimai.home.fragment

/**
 * Redraws one list module of a home page, e.g. after the cart changed on another screen.
 */
interface UpdateListListener {
    fun onUpdateList()
}
