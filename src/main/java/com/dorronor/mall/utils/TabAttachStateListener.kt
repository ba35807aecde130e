package com.dorronor.mall.utils

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dorronor.waimai.home.adapter.HpTabAdapter
import com.dorronor.waimai.home.fragment.HomeListFragment
import com.dorronor.waimai.model.HpTabConfigBean

public class TabAttachStateListener(
    private val pager: ViewPager,
    private val fragmentList: List<HomeListFragment>,
    private val configList: List<HpTabConfigBean.ConfigBean>,
    private val fragmentManager: FragmentManager,
    private val tabAdapter: HpTabAdapter?
) : View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(v: View?) {
        // Detaching removes all tab fragments in one transaction, applied synchronously so they are
        // gone before this callback returns; state loss is allowed, as the host may be tearing down.
        fragmentManager.beginTransaction().let {
            fragmentList.forEach { fragment ->
                it.remove(fragment)
            }
            it.commitNowAllowingStateLoss()
        }
        // The listener unregisters itself, so the cleanup runs once.
        pager.removeOnAttachStateChangeListener(this)
    }
    override fun onViewAttachedToWindow(v: View?) {
    }
}
