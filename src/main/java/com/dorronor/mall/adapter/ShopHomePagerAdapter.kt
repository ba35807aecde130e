/*
 * Feeds a ViewPager from parallel lists of titles and fragments, and keeps each fragment in the
 * manager by hiding and showing it instead of letting the state adapter remove it.
 */
package com.dorronor.mall.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class ShopHomePagerAdapter(private val fm: FragmentManager, private val titles: ArrayList<String>,
                           private val fragments: ArrayList<Fragment>) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // The page count comes from titles, so fragments needs at least as many entries or getItem
        // goes out of range.
        return titles.size
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Super is not called, so the fragment stays added to fm and is only hidden;
        // instantiateItem shows it again.
        fm.beginTransaction().hide(fragments[position]).commit()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fm.beginTransaction().show(fragment).commit()
        return fragment
    }
}
