/*
 * Item listener that switches the ViewPager to the clicked tab's position.
 */
package com.dorronor.mall.utils

import androidx.viewpager.widget.ViewPager
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.model.HpTabConfigBean

internal class TabItemClickListener<T>(private val pager: ViewPager) :
    BaseListener<HpTabConfigBean.ConfigBean> {
    override fun onItemClick(position: Int, item: HpTabConfigBean.ConfigBean?) {
        // The item is ignored; false makes the switch jump straight to the page without smooth
        // scrolling.
        pager.setCurrentItem(position, false)
    }
}
