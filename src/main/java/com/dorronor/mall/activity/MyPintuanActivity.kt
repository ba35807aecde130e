/*
 * Shows the user's group-buy orders as six PintuanListFragment pages in a view pager with a tab
 * strip. The tab titles come from the mall_my_pintuan string array, and the screen reuses the
 * bargain screen's layout.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.mall.adapter.FragmentAdapter
import com.dorronor.mall.fragment.PintuanListFragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_my_bargain.*

class MyPintuanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bargain)
        val fragmentAdapter = FragmentAdapter(supportFragmentManager, getFragments())
        // Every page stays alive once it is built. The limit is set before the adapter, the
        // reverse of the bargain screen, with the same outcome.
        vpPages.offscreenPageLimit = fragmentAdapter.count
        vpPages.adapter = fragmentAdapter
        stlTabs.setViewPager(vpPages, resources.getStringArray(R.array.mall_my_pintuan))
        tvTitle.setText(R.string.mall_我的拼团)
        ivBack.setOnClickListener { finish() }
    }

    private fun getFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(PintuanListFragment.newInstance(0))
        fragments.add(PintuanListFragment.newInstance(1))
        fragments.add(PintuanListFragment.newInstance(2))
        // As on the bargain screen, 5 sits at the fourth position, and the titles in
        // mall_my_pintuan must be listed in this same order.
        fragments.add(PintuanListFragment.newInstance(5))
        fragments.add(PintuanListFragment.newInstance(3))
        fragments.add(PintuanListFragment.newInstance(4))
        return fragments
    }
}
