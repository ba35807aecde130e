/*
 * Feeds a fixed fragment list to a ViewPager. The set-user-visible-hint behaviour makes the pager
 * call setUserVisibleHint, which pages can use to tell when they are shown.
 */
package com.dorronor.mall.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages through a fixed list of fragments, telling each when it becomes the visible page.
 */
class FragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
