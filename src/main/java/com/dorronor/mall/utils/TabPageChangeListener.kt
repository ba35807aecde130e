/*
 * Page change listener that reacts only to page selection, copying the selected index into the tab
 * adapter's selectedIndex.
 */
package com.dorronor.mall.utils

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dorronor.waimai.home.adapter.HpTabAdapter
import com.dorronor.waimai.model.HpTabConfigBean

public class TabPageChangeListener(
    private val configList: List<HpTabConfigBean.ConfigBean>,
    private val fragmentManager: FragmentManager,
    private val tabAdapter: HpTabAdapter?
) : ViewPager.OnPageChangeListener {
    /**
     * Scroll state and drag progress are not used; only onPageSelected changes anything.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // With a null tabAdapter the ?. call skips the assignment and selection changes are
        // ignored.
        tabAdapter?.selectedIndex = position
    }
}
