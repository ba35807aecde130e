/*
 * Shows the user's bargains as six BargainListFragment pages in a view pager with a tab strip. The
 * tab titles come from the mall_my_bargain string array. The pages keep the order that
 * getFragments gives them.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.mall.adapter.FragmentAdapter
import com.dorronor.mall.fragment.BargainListFragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_my_bargain.*

class MyBargainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bargain)
        val fragmentAdapter = FragmentAdapter(supportFragmentManager, getFragments())
        vpPages.adapter = fragmentAdapter
        // Setting the offscreen limit to the page count keeps every page alive once it is built,
        // so switching tabs does not rebuild it.
        vpPages.offscreenPageLimit = fragmentAdapter.count
        stlTabs.setViewPager(vpPages, resources.getStringArray(R.array.mall_my_bargain))
        tvTitle.setText(R.string.mall_我的砍价)
        ivBack.setOnClickListener { finish() }
    }

    private fun getFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(BargainListFragment.newInstance(0))
        fragments.add(BargainListFragment.newInstance(1))
        fragments.add(BargainListFragment.newInstance(2))
        // The arguments run 0, 1, 2, 5, 3, 4, so the fourth tab gets 5. The titles in
        // mall_my_bargain must follow this order, because the tab strip matches titles to pages by
        // position.
        fragments.add(BargainListFragment.newInstance(5))
        fragments.add(BargainListFragment.newInstance(3))
        fragments.add(BargainListFragment.newInstance(4))
        return fragments
    }
}
