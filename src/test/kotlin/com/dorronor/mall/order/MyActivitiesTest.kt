/*
 * Drives MyBargainActivity, MyPintuanActivity and MyQianggouActivity under Robolectric after
 * logging in. The tab helper taps a tab of the SlidingTabLayout and reaches into the matching
 * ViewPager fragment's list. It waits until that list shows exactly the expected goods, so later
 * row lookups and taps run on a settled list. The tests then act on a row and check the Intent it
 * starts, the dialog it shows or the order state stored on the server.
 */
package com.dorronor.mall.order

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorronor.AppTestBase
import com.dorronor.mall.activity.MyBargainActivity
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.adapter.FragmentAdapter
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.waimai.R
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MyActivitiesTest : AppTestBase() {

    /** Taps tab i of the screen's six and answers that tab's list once it shows just the goods named. */
    private fun tab(a: Activity, i: Int, vararg goods: String): RecyclerView {
        (a.findViewById<SlidingTabLayout>(R.id.stlTabs).getTitleView(i).parent as View).performClick()
        // Pages and tabs share index i, so the fragment at page i is the list behind the tapped
        // tab.
        val pages = a.findViewById<ViewPager>(R.id.vpPages)
        // requireView throws unless the fragment at page i already has its view.
        val list = (pages.adapter as FragmentAdapter).getItem(i).requireView().findViewById<RecyclerView>(R.id.rvList)
        // Only rows with a tv_goods_desc count, and the texts are sorted so on-screen order
        // doesn't matter.
        fun shown() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_goods_desc)?.text?.toString() }.sorted()
        // The first wait lets the load finish; the 300 ms pause then gives a late second load time
        // to change the rows before the assertion reads them again.
        waitFor { shown() == goods.sorted() }
        waitFor(300)
        assertEquals(goods.sorted(), shown())
        return list
    }

    @Test
    fun g11_myBargainsTabsFilterAndAWonBargainGoesToTheOrder() {
        login()
        val a = launch(MyBargainActivity::class.java).get()
        assertEquals("我的砍价", a.findViewById<TextView>(R.id.tvTitle).text.toString())
        tab(a, 0, "蓝牙耳机", "双人下午茶券")
        // row returns null when no row matches, so !! fails the test right there.
        tab(a, 1, "蓝牙耳机").row("蓝牙耳机", "砍价中")!!
        // Passing no goods asserts that this tab lists no goods rows at all.
        tab(a, 4)
        tab(a, 2, "双人下午茶券").row("双人下午茶券", "砍价成功")!!.tap("提交订单")
        // !! fails the test at once if the tap started no activity.
        val next = nextStarted(a)!!
        assertEquals(OrderSubmitActivity::class.java.name, next.component!!.className)
        assertEquals("8", next.getStringExtra("productId"))
    }

    @Test
    fun g12_myGroupBuysTabsFilterAndShareTheGroupAsACard() {
        login("13800000002", "654321")
        val a = launch(MyPintuanActivity::class.java).get()
        tab(a, 0, "零食大礼包", "纯棉T恤")
        tab(a, 2)
        // Tapping the status text itself is what opens the ActivityDetailDialog.
        tab(a, 1, "零食大礼包", "纯棉T恤").row("纯棉T恤", "还差2人成团")!!.tap("还差2人成团")
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val card = ShadowDialog.getLatestDialog()
        assertEquals("纯棉T恤", card.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        // A non-null drawable means the QR view was given an image.
        assertNotNull(card.findViewById<ImageView>(R.id.ivQrCode).drawable)
    }

    @Test
    fun g13_myRushBuysShowOnlyRushBuyOrdersByStateAndConfirmReceipt() {
        login()
        val a = launch(MyQianggouActivity::class.java).get()
        tab(a, 0, "鲜榨橙汁")
        tab(a, 1)
        tab(a, 2, "鲜榨橙汁").row("鲜榨橙汁")!!.tap("确认收货")
        // Waits on the server's stored order rather than on the UI, so the next checks run only
        // after the confirmation has reached the server.
        waitFor { server.state().find("orders", "order_id", "5002")!!["order_status"].asString == "8" }
        // Tab 2 must now be empty, and tab 4 must list the order with "已完成".
        tab(a, 2)
        tab(a, 4, "鲜榨橙汁").row("鲜榨橙汁", "已完成")!!
    }

    @Test
    fun g13_anUnpaidRushBuyKeepsItsPayDeadlineWhenItsRowIsBoundAgain() {
        login()
        // Tagging order 5001 with from=qiang before launch is what puts it into the rush-buy
        // lists.
        server.state().find("orders", "order_id", "5001")!!.addProperty("from", "qiang")
        val a = launch(MyQianggouActivity::class.java).get()
        val list = tab(a, 1, "坚果礼盒")
        // Each call taps pay and reads the deadline carried by the started Intent; 0 if the extra
        // is missing.
        fun deadline(): Long {
            list.row("坚果礼盒")!!.tap("去付款")
            return nextStarted(a)!!.getLongExtra("orderEndTimestamp", 0)
        }
        val first = deadline()
        // The sleep runs past a second, so a deadline recomputed from the clock on rebind would
        // differ. notifyDataSetChanged forces that rebind, and the second reading must match the
        // first.
        Thread.sleep(1100)
        list.adapter!!.notifyDataSetChanged()
        waitFor(100)
        assertEquals(first, deadline())
    }
}
