/*
 * Adapts a title string to the tab layout's CustomTabEntity, returning the same title on every
 * call.
 */
package com.dorronor.mall.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A text-only tab.
 */
class TabEntity(private val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title

    /** No icon: 0 is no resource. */
    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
