/*
 * Checks that the banner video on a rush-buy detail page opens full screen with the product's
 * video URL. Closing the full-screen screen writes a playback position back to
 * Api.currentVideoPosition. The banner player is read through SmallVideoUtil.currentBigAGVideo
 * after the page has loaded.
 */
package com.dorronor.mall.detail

import android.view.View
import com.dorronor.AppTestBase
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.GoodVideoFullscreenActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.waimai.utils.SmallVideoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class GoodVideoTest : AppTestBase() {

    @Test
    fun e7_bannerVideoGoesFullScreenAndBackWithItsPosition() {
        val a = launch(QiangGouGoodsDetailActivity::class.java,
            QiangGouGoodsDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), "9")).get()
        waitFor { a.findViewById<android.view.ViewGroup>(com.dorronor.waimai.R.id.llActionContainer).childCount > 0 }
        // The extra pause lets the banner video be set up after the action buttons appear.
        waitFor(300)
        val banner = SmallVideoUtil.currentBigAGVideo
        assertEquals(View.VISIBLE, banner.visibility)
        banner.findViewById<View>(cn.jzvd.R.id.fullscreen).performClick()
        val full = nextStarted(a)!!
        assertEquals(GoodVideoFullscreenActivity::class.java.name, full.component!!.className)
        // The video URL for product "9" is Api.BASE_URL plus video/product9.mp4.
        assertEquals(Api.BASE_URL + "video/product9.mp4", full.getStringExtra("url"))

        val screen = Robolectric.buildActivity(GoodVideoFullscreenActivity::class.java, full).setup().get()
        // Resetting the position to -1 before pressing back means the next assertion passes only
        // if closing the screen stored a position.
        Api.currentVideoPosition = -1
        screen.findViewById<View>(com.dorronor.waimai.R.id.my_video).findViewById<View>(cn.jzvd.R.id.back).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(Api.currentVideoPosition >= 0)
    }
}
