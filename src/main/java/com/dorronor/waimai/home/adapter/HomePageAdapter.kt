/*
 * Hands the given fragments to the pager by index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the page on screen is resumed, and the others stop at started.
 */
package com.dorronor.waimai.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of the home tab module, one list fragment per tab in tab order.
 */
class HomePageAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
