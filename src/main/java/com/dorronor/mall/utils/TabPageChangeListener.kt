package com.dorronor.mall.utils

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dorronor.waimai.home.adapter.HpTabAdapter
import com.dorronor.waimai.model.HpTabConfigBean
import kotlin.jvm.internal.Ref

public class TabPageChangeListener(
    private val configList: List<HpTabConfigBean.ConfigBean>,
    private val fragmentManager: FragmentManager,
    private val tabAdapter: Ref.ObjectRef<HpTabAdapter?>
) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        val adapter = tabAdapter
        // The adapter is read through the Ref on each call, so one assigned after construction is
        // still seen. Until it is set, selection is skipped.
        adapter.element?.selectedIndex = position
    }
}
