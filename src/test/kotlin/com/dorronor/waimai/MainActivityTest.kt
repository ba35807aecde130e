/*
 * Checks MainActivity's bottom bar with location permission granted and the privacy prompt turned
 * off in Hawk. The bar gets four tabs, the first labelled 首页, and tapping tabs 2 and 3 or calling
 * selectHomePage leaves the chosen page visible and the others hidden. The pages list is read once
 * from bar.fragments, so the same fragment objects are checked after each switch.
 */
package com.dorronor.waimai

import android.Manifest
import android.view.ViewGroup
import android.widget.TextView
import com.dorronor.AppTestBase
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.home.widget.AppBottomBar
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTestBase() {

    @Test
    fun theFooterBuildsTheBarAndEachTabShowsItsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Hawk.put("showPrivacyProtocol", false)
        val controller = launch(MainActivity::class.java)
        val activity = controller.get()
        val bar = activity.findViewById<AppBottomBar>(R.id.bottomBar)
        waitFor { bar.childCount == 4 }
        assertEquals("首页", bar.getChildAt(0).findViewById<TextView>(R.id.tv_label).text.toString())
        val pages = bar.fragments
        assertTrue(pages[0].isVisible)

        bar.getChildAt(2).performClick()
        waitFor(300)
        assertTrue(pages[2].isVisible)
        bar.getChildAt(3).performClick()
        waitFor(300)
        assertTrue(pages[3].isVisible)
        assertFalse(pages[0].isVisible)

        activity.selectHomePage()
        waitFor(300)
        assertTrue(pages[0].isVisible)
        assertFalse(pages[3].isVisible)
        // The home page's module list fills asynchronously and must have children before the
        // activity is torn down.
        waitFor { (activity.findViewById<ViewGroup>(R.id.llModule)?.childCount ?: 0) > 0 }
        controller.pause().stop().destroy() // closing the app from the home page tears its tabs down
    }
}
