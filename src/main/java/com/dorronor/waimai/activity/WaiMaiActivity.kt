/*
 * Adds both pages to one container and switches between them with hide and show. Neither page is
 * destroyed, so each keeps its state while the other is visible.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.fragment.WaiMaiMineFragment
import com.dorronor.waimai.R
import com.dorronor.waimai.home.fragment.NewHomeFragment

/**
 * The takeaway channel opened from a link: its home page and its own Mine page, one shown at a
 * time; a loading cover stays until the home page reports it has loaded.
 */
class WaiMaiActivity : AppCompatActivity() {

    /**
     * After a restore, the fragments the system recreated are found by tag and reused, so new
     * copies are not stacked in the container.
     */
    private val pages by lazy {
        listOf(
            supportFragmentManager.findFragmentByTag(TAG_HOME) as? NewHomeFragment ?: NewHomeFragment(),
            supportFragmentManager.findFragmentByTag(TAG_MINE) as? WaiMaiMineFragment ?: WaiMaiMineFragment()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waimai)
        // Pages are added only on a fresh start; on a restore, the fragment manager already holds
        // both pages with their saved visibility.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fmContainer, pages[0], TAG_HOME)
                .add(R.id.fmContainer, pages[1], TAG_MINE).hide(pages[1]).commitNow()
        }
        listOf(R.id.tvTabHome, R.id.tvTabMine).forEachIndexed { i, id ->
            findViewById<View>(id).setOnClickListener {
                // 1 - i picks the other tab: tapping Mine (i = 1) hides the home page (index 0)
                // and shows Mine.
                supportFragmentManager.beginTransaction().hide(pages[1 - i]).show(pages[i]).commitNow()
            }
        }
    }

    fun initialSuccessful() {
        findViewById<View>(R.id.v_loading).visibility = View.GONE
    }

    private companion object {
        const val TAG_HOME = "waimai_home"
        const val TAG_MINE = "waimai_mine"
    }
}
