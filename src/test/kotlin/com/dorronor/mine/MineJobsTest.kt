/*
 * Drives the app's personal-centre screens under Robolectric: the Mine tab of MainActivity, the
 * takeaway channel's Mine page, the ucenter page hosted by ContainerActivity, the message centre
 * and its detail screen, and ContainerActivity's choice of page by type. Each test logs in through
 * the base class where it needs user data, launches a screen, waits until the asynchronous loads
 * fill the views, then taps tiles and rows. It then checks the intent each tap starts or the state
 * the test server holds. The small helpers read a TextView's text, take the class of the next
 * started activity, tap a row by its visible text, confirm the dial dialog and fetch a laid-out
 * RecyclerView row.
 */
package com.dorronor.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorronor.AppTestBase
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.fragment.CommonOrderListFragment
import com.dorronor.common.fragment.WaiMaiMineFragment
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ContainerActivity
import com.dorronor.waimai.activity.DiancanTipActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.MessageDetailActivity
import com.dorronor.waimai.activity.MyMessageActivity
import com.dorronor.waimai.activity.WaiMaiActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.fragment.WaiMai_ShopCarFragment
import com.dorronor.waimai.home.widget.AppBottomBar
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MineJobsTest : AppTestBase() {

    /**
     * Reads the text of the TextView with this id under v; a missing id gives a null view and the
     * call throws, which fails the test.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Class name of the next activity the given one started, or null when nothing was started or
     * the intent has no component, as with a dial intent.
     */
    private fun started(activity: Activity) = nextStarted(activity)?.component?.className

    /** Taps the view showing text, or its row. */
    private fun tapText(root: View, text: String) {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The
        // parent of the first match is clicked, so the label must sit directly inside the
        // clickable row. With no match, found[0] throws and the test fails.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        (found[0].parent as View).performClick()
    }

    /** Confirms the dial dialog; the dial leaves the app. */
    private fun dial(activity: Activity): Intent? {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A short pause lets the dialog's click handler start the dial before the started intent
        // is read.
        waitFor(50)
        return nextStarted(activity)
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so i must be
     * on screen; the !! turns that into a test failure.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Checks the Mine tab logged out and then logged in. Logged out, the name shows the login
     * prompt and the red-packet count opens Login2Activity. After login the tab shows name,
     * balance, red-packet count and the unread dot. The count then opens a web page, the first
     * module tile opens MyPintuanActivity and the customer-service row dials.
     */
    @Test
    fun h1_mineTabShowsProfileAndModulesAndRoutesTiles() {
        val activity = launch(MainActivity::class.java).get()
        val bar = activity.findViewById<AppBottomBar>(R.id.bottomBar)
        // The bar is filled asynchronously; four children means every tab exists before index 3 is
        // clicked.
        waitFor { bar.childCount == 4 }
        bar.getChildAt(3).performClick()
        // Waits until the tab's fragment has a view and its module container holds four tiles.
        waitFor { bar.fragments[3].view?.findViewById<ViewGroup>(R.id.llContainer)?.childCount == 4 }
        val v = bar.fragments[3].requireView()
        assertEquals("立即登录", text(v, R.id.tvName))
        v.findViewById<View>(R.id.tvRedPacket).performClick()
        assertEquals(Login2Activity::class.java.name, started(activity))

        login()
        // Tapping another tab and then the Mine tab again is how the test gets the tab shown
        // afresh after login.
        bar.getChildAt(0).performClick()
        bar.getChildAt(3).performClick()
        waitFor { text(v, R.id.tvName) == "小明" }
        assertEquals("88.50", text(v, R.id.tvBalance))
        assertEquals("3", text(v, R.id.tvRedPacket))
        assertTrue(v.findViewById<View>(R.id.vNewMessage).visibility == View.VISIBLE)
        v.findViewById<View>(R.id.tvRedPacket).performClick()
        // Once logged in, the same count opens a web page whose url extra is built on
        // Api.ROUTE_URL.
        assertEquals(Api.ROUTE_URL + "waimai/ucenter/hongbao/index.html", nextStarted(activity)?.getStringExtra("url"))
        v.findViewById<ViewGroup>(R.id.llContainer).getChildAt(0).performClick()
        assertEquals(MyPintuanActivity::class.java.name, started(activity))
        // No view's text may contain the 点餐提醒 label, so that entry must be absent from this tab.
        assertTrue(ArrayList<View>().also { v.findViewsWithText(it, "点餐提醒", View.FIND_VIEWS_WITH_TEXT) }.isEmpty())
        tapText(v, "联系客服")
        // If no intent was started, data.toString() gives "null", so the assertion fails with that
        // value shown.
        assertEquals("tel:4001234567", dial(activity)?.data.toString())
    }

    /**
     * Takeaway channel: opens WaiMaiActivity and switches to its Mine tab. It checks the coupon
     * count and five rows in the container, and that the red-packet link, the first row and the
     * customer-service row each start the expected screen.
     */
    @Test
    fun h2_takeawayChannelMinePageShowsCardsAndRows() {
        login()
        val activity = launch(WaiMaiActivity::class.java).get()
        activity.findViewById<View>(R.id.tvTabMine).performClick()
        // first throws if no WaiMaiMineFragment is attached, so the tab click must have added it
        // by the time it returns.
        val v = activity.supportFragmentManager.fragments.first { it is WaiMaiMineFragment }.requireView()
        waitFor { text(v, R.id.tvName) == "小明" }
        assertEquals("1", text(v, R.id.tvCoupons))
        assertEquals(5, v.findViewById<ViewGroup>(R.id.llContainer).childCount)
        v.findViewById<View>(R.id.tvViewRedPacket).performClick()
        // This channel's red-packet link goes to a different page from the one the Mine tab opens
        // in the first test.
        assertEquals(Api.ROUTE_URL + "waimai/hongbaopackage/index.html", nextStarted(activity)?.getStringExtra("url"))
        v.findViewById<ViewGroup>(R.id.llContainer).getChildAt(0).performClick()
        assertEquals(ReceiveAddressActivity::class.java.name, started(activity))
        tapText(v, "联系客服")
        assertEquals("tel:4001234567", dial(activity)?.data.toString())
    }

    /**
     * Opens the ucenter page through ContainerActivity.buildIntent with type "ucenter". It checks
     * the four order tiles and the points, then follows the red-packet tile, a function tile,
     * balance and the two function lists.
     */
    @Test
    fun h3_ucenterPageShowsProfileTilesAndFunctionRows() {
        login()
        val ctx = RuntimeEnvironment.getApplication()
        val activity = launch(ContainerActivity::class.java, ContainerActivity.buildIntent(ctx, "ucenter")).get()
        // The whole window is searched because the page is a fragment inside the container.
        waitFor { text(activity.window.decorView, R.id.tvName) == "小明" }
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.llOrderConfigs).childCount)
        assertEquals("120", text(activity.window.decorView, R.id.tvJiFen))
        activity.findViewById<View>(R.id.llRedPacket).performClick()
        // The started intent is launched as a real WebViewActivity so the test can check the URL
        // the WebView loaded, not only the extra.
        val page = launch(WebViewActivity::class.java, nextStarted(activity)).get()
        assertEquals(Api.ROUTE_URL + "waimai/ucenter/hongbao/index.html", shadowOf(page.findViewById<WebView>(R.id.wvWeb)).lastLoadedUrl)
        activity.findViewById<ViewGroup>(R.id.llFunctions).getChildAt(0).performClick()
        assertEquals(MyPintuanActivity::class.java.name, started(activity))
        activity.findViewById<View>(R.id.llBalance).performClick()
        // Balance is expected to pass allow_tixian as the string "1".
        assertEquals("1", nextStarted(activity)?.getStringExtra("allow_tixian"))
        val rows = activity.findViewById<RecyclerView>(R.id.rvFunction1)
        // rvFunction1 holds three rows; the third, index 2, opens DiancanTipActivity.
        assertEquals(3, rows.adapter!!.itemCount)
        row(rows, 2).findViewById<View>(R.id.rlItem).performClick()
        assertEquals(DiancanTipActivity::class.java.name, started(activity))
        // The first row of the second function list is the customer-service entry that dials.
        row(activity.findViewById(R.id.rvFunction2), 0).findViewById<View>(R.id.rlItem).performClick()
        assertEquals("tel:4001234567", dial(activity)?.data.toString())
    }

    /**
     * buildActivity().setup() runs create, start and resume synchronously, so the balance tile is
     * tapped before any profile data has come back; the balance screen must still open.
     */
    @Test
    fun h3_ucenterBalanceOpensBeforeTheProfileHasLoaded() {
        login()
        val ctx = RuntimeEnvironment.getApplication()
        synchronized(server.state()) { // the server answers after the tap
            val activity = Robolectric.buildActivity(ContainerActivity::class.java, ContainerActivity.buildIntent(ctx, "ucenter")).setup().get()
            activity.findViewById<View>(R.id.llBalance).performClick()
            assertEquals(WaimaiBalanceActivity::class.java.name, started(activity))
        }
    }

    /**
     * Message centre: the first page has ten notices and load-more brings the count to eleven. The
     * chat tab holds two entries, the first opening a web chat page. Back on notices,
     * mark-all-read clears row 0's dot, and the server's table is left with only uid "2" unread.
     */
    @Test
    fun h4_messageCentreTabsPagingAndMarkAllRead() {
        login()
        val activity = launch(MessageActivity::class.java).get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvMessage)
        waitFor { rv.adapter!!.itemCount == 10 }
        // autoLoadMore fires the SmartRefreshLayout's load-more callback as a pull-up would.
        activity.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.srlRefresh).autoLoadMore()
        waitFor { rv.adapter!!.itemCount == 11 }
        assertEquals("商家已接单", text(row(rv, 0), R.id.tvTitle))

        activity.findViewById<View>(R.id.tv_chat_title).performClick()
        val chat = activity.findViewById<RecyclerView>(R.id.rvChatMessage)
        waitFor { chat.adapter!!.itemCount == 2 }
        row(chat, 0).performClick()
        assertEquals(Api.ROUTE_URL + "waimai/ucenter/msg/chat-1002.html", nextStarted(activity)?.getStringExtra("url"))

        activity.findViewById<View>(R.id.title_tv).performClick()
        // The test expects the notice tab to show ten rows again after switching back, not eleven.
        waitFor { rv.adapter!!.itemCount == 10 }
        activity.findViewById<View>(R.id.tv_right_title).performClick()
        // Waiting on both the count and the dot avoids reading row 0 before the reloaded list is
        // bound.
        waitFor { rv.adapter!!.itemCount == 10 && row(rv, 0).findViewById<View>(R.id.vPoint).visibility == View.GONE }
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.vPoint).visibility)
        // Reads the server's messages table directly; is_read and uid are compared as strings.
        val unread = server.state().table("messages").map { it.asJsonObject }
            .filter { it["is_read"].asString == "0" }.map { it["uid"].asString }
        assertEquals(listOf("2"), unread)
    }

    @Test
    fun h5_readingOneMessageMarksItReadInTheList() {
        login()
        val list = launch(MessageActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.rvMessage)
        waitFor { rv.adapter!!.itemCount == 10 }
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.vPoint).visibility)
        row(rv, 0).performClick()
        // The list starts the detail screen for a result; the recorded intent is relaunched as a
        // real MessageDetailActivity.
        val open = shadowOf(list).nextStartedActivityForResult
        val detail = launch(MessageDetailActivity::class.java, open.intent).get()
        assertEquals("商家已接单", text(detail.window.decorView, R.id.tvTitle))
        waitFor { server.state().find("messages", "message_id", "4")["is_read"].asString == "1" }
        // An extra pause lets a late error toast appear before the test asserts that none was
        // shown.
        waitFor(200)
        assertNull(ShadowToast.getTextOfLatestToast())
        detail.findViewById<View>(R.id.back_iv).performClick()
        // Robolectric does not hand results back by itself, so the cancelled result is delivered
        // here; the list must refresh its dot even though the result is not RESULT_OK.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_CANCELED, null)
        waitFor { row(rv, 0).findViewById<View>(R.id.vPoint).visibility == View.GONE }
    }

    @Test
    fun h6_messageSummaryByCategory() {
        login()
        val activity = launch(MyMessageActivity::class.java).get()
        val v = activity.window.decorView
        waitFor { text(v, R.id.tvTipMsg3) == "端午节配送时间调整" }
        assertEquals("您的订单1001商家已接单，正在为您备餐。", text(v, R.id.tvOrderMsg))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.vOrderPoint).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.vTipPoint).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.vTipPoint3).visibility)
    }

    /**
     * Before login, buildIntent for "order" targets Login2Activity rather than the container.
     * After login, "order", "other" and "ucenter" each put their own fragment in fmContainer.
     */
    @Test
    fun h7_containerShowsThePageOfItsType() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals(Login2Activity::class.java.name, ContainerActivity.buildIntent(ctx, "order").component?.className)
        login()
        // Builds a fresh, fully set-up container on every call and returns whatever fragment sits
        // in fmContainer.
        fun page(type: String) = Robolectric.buildActivity(ContainerActivity::class.java, ContainerActivity.buildIntent(ctx, type))
            .setup().get().supportFragmentManager.findFragmentById(R.id.fmContainer)
        assertTrue(page("order") is CommonOrderListFragment)
        assertTrue(page("other") is WaiMai_ShopCarFragment)
        assertTrue(page("ucenter") is com.dorronor.waimai.mine.fragment.NewMineFragment)
    }
}
