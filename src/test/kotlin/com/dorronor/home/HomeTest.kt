/*
 * Drives MainActivity's home tab under Robolectric and checks each result against the tables and
 * config held in server.state(). home() grants location, sets the privacy flag and waits for the
 * module container to fill, and most tests begin there. Each step taps a view through tap, row or
 * a direct click, then reads the Intent that the tap started through started, so every tap is
 * paired with the read that follows it. Some tests change the served config with
 * module(...).addProperty and then call page().refreshData(), expecting the home page to rebuild
 * from the changed data. Others feed location results back by hand or advance the main looper's
 * clock.
 */
package com.dorronor.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.MallActivity
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.LiveActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ShopCartActivity
import com.dorronor.waimai.activity.WaiMaiActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.dialog.RedPackage_Dialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.dorronor.waimai.home.widget.AppBottomBar
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Each test gets its app, fake server and login helpers from AppTestBase. This class adds only
 * view-walking helpers.
 */
class HomeTest : AppTestBase() {

    /** The app as started on a phone whose user agreed to the policy and allows location. */
    private fun home(): MainActivity {
        // Granting both location permissions before launch means the granted-permission path runs.
        // c2_denied skips home() to reach the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Hawk.put("showPrivacyProtocol", false)
        val main = launch(MainActivity::class.java).get()
        // A null container counts as zero children, so the wait keeps polling until llModule
        // exists and holds at least one module.
        waitFor { (main.findViewById<ViewGroup>(R.id.llModule)?.childCount ?: 0) > 0 }
        return main
    }

    /**
     * This takes the first fragment of the bottom bar and casts it. It throws ClassCastException
     * if that tab is not a NewHomeFragment.
     */
    private fun MainActivity.page() = findViewById<AppBottomBar>(R.id.bottomBar).fragments[0] as NewHomeFragment

    /**
     * It reads the config array of the first micropage row and returns the first entry whose
     * "module" equals name. It throws NoSuchElementException when there is none. c4 and c6 add
     * properties to the returned object and then refresh, expecting the home page to show the
     * change.
     */
    private fun module(name: String): JsonObject = server.state().table("micropages")[0].asJsonObject["config"].asJsonArray
        .map { it.asJsonObject }.first { it["module"].asString == name }

    /**
     * For example, tap("外卖") finds the TextView labelled 外卖 and then walks up to the cell layout
     * that has the click listener. It throws a NullPointerException if no TextView matches. If no
     * ancestor has a listener, the walk reaches a parent that is not a View and the cast fails.
     */
    private fun View.tap(text: String) {
        // The search is depth-first and checks the view before its children, in child index order.
        // The first exact text match in layout order wins.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = find(this)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * It clicks the item at adapter position 0 without waiting for layout. It fails through !! if
     * that holder has not been bound yet.
     */
    private fun Activity.row(list: Int) =
        findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

    /**
     * This fails with a NullPointerException when the activity recorded no start since the last
     * read.
     */
    private fun started(a: Activity): Intent = nextStarted(a)!!

    @Test
    fun c1_homeShowsEveryModuleAndItsCellsOpenTheirScreens() {
        val main = home()
        val config = server.state().table("micropages")[0].asJsonObject["config"].asJsonArray.map { it.asJsonObject["module"].asString }
        // Header, background, barrage and fixbox are left out of the expected count. For example,
        // a config of 10 entries with header and fixbox among them must yield 8 children in
        // llModule.
        assertEquals(config.count { it !in listOf("header", "background", "barrage", "fixbox") },
            main.findViewById<ViewGroup>(R.id.llModule).childCount)

        main.findViewById<View>(R.id.llModule).tap("商城")
        // The mall cell must carry pageId "2" as a String extra, not as a number.
        started(main).let { assertEquals(MallActivity::class.java.name, it.component!!.className); assertEquals("2", it.getStringExtra("pageId")) }
        main.findViewById<View>(R.id.llModule).tap("外卖")
        assertEquals(WaiMaiActivity::class.java.name, started(main).component!!.className)
        main.findViewById<View>(R.id.llModule).tap("直播")
        assertEquals(LiveActivity::class.java.name, started(main).component!!.className)
        main.findViewById<View>(R.id.llModule).tap("美食")
        // The category cell opens a web page whose URL is Api.BASE_URL plus the shop list path
        // with cate_id=1.
        assertEquals(Api.BASE_URL + "waimai/shop/list.html?cate_id=1", started(main).getStringExtra("url"))
        // Each row call clicks the first item of one horizontal list, and the started call right
        // after it reads that click's intent.
        main.row(R.id.rvWaimaiShop)
        started(main).let { assertEquals(ShopActivity::class.java.name, it.component!!.className); assertEquals("1", it.getStringExtra(ShopActivity.SHOP_ID)) }
        main.row(R.id.rvRushBuy)
        started(main).let { assertEquals(QiangGouGoodsDetailActivity::class.java.name, it.component!!.className); assertEquals("3", it.getStringExtra("productId")) }
        main.row(R.id.rvGroupBuy)
        assertEquals(PintuanGoodsDetailsActivity::class.java.name, started(main).component!!.className)
        main.row(R.id.rvBargain)
        assertEquals(BargainGoodsDetailsActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun c2_homeShowsTheNearbyPlaceAndReloadsForOnePickedByHand() {
        // These coordinates are set as system properties only for the launch. The finally block
        // clears them even if home() throws, so later tests do not see them.
        System.setProperty("device.lat", "39.9121")
        System.setProperty("device.lon", "116.3746")
        val main = try { home() } finally { System.clearProperty("device.lat"); System.clearProperty("device.lon") }
        val label = main.findViewById<TextView>(R.id.tv_address)
        // The address arrives asynchronously after the location is resolved, so the test waits for
        // a non-empty label before comparing.
        waitFor { label.text.isNotEmpty() }
        assertEquals("西单北大街120号", label.text.toString())
        // Api.LAT is compared with a tolerance of 1e-6 because it is a Double.
        assertEquals(39.9121, Api.LAT, 1e-6)

        label.performClick()
        val request = started(main)
        // The picker is built from the exact Intent MainActivity started, so the extras
        // MainActivity put on it reach the picker.
        val pick = Robolectric.buildActivity(ReceivingAddressActivity::class.java, request).setup().get()
        pick.findViewById<EditText>(R.id.et_address_keyword).setText("前门")
        pick.findViewById<View>(R.id.tv_address_search).performClick()
        val places = pick.findViewById<ListView>(R.id.lv_address)
        waitFor { places.adapter.count > 0 }
        places.performItemClick(null, 0, 0)
        // Robolectric does not deliver results between separately built activities. The picker's
        // result code and Intent are therefore passed to main by hand, together with the original
        // request.
        shadowOf(main).receiveResult(request, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        // The label changes only after main reloads for the chosen place, so the test waits for
        // the new text rather than asserting at once.
        waitFor { main.findViewById<TextView>(R.id.tv_address).text.toString() == "前门东大街小区" }
        assertEquals("前门东大街小区", Api.address)
        assertEquals(39.8992, Api.LAT, 1e-6)
    }

    @Test
    fun c2_deniedLocationAsksForAPlacePickedByHand() {
        // Storing the current time under LAST_REQUEST_LOCATION_DENIED, with no permission granted,
        // steers the launch into the denied path. That path shows an AlertDialog instead of
        // locating.
        Hawk.put(Api.LAST_REQUEST_LOCATION_DENIED, System.currentTimeMillis())
        Hawk.put("showPrivacyProtocol", false)
        val main = launch(MainActivity::class.java).get()
        waitFor { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A short pause lets the positive button's handler start the picker before it is read.
        waitFor(100)
        val request = started(main)
        // The request is flagged with location_by_self=true, which marks the picker as opened
        // because location was denied.
        assertTrue(request.getBooleanExtra("location_by_self", false))
        val pick = Robolectric.buildActivity(ReceivingAddressActivity::class.java, request).setup().get()
        val places = pick.findViewById<ListView>(R.id.lv_address)
        waitFor { places.adapter.count > 0 }
        places.performItemClick(null, 0, 0)
        shadowOf(main).receiveResult(request, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        waitFor { main.findViewById<ViewGroup>(R.id.llModule).childCount > 0 }
        // assertEquals compares objects here, so it passes only if the adapter's first item is a
        // String equal to the label.
        assertEquals(places.adapter.getItem(0), main.findViewById<TextView>(R.id.tv_address).text.toString())
        assertEquals(39.9105, Api.LAT, 1e-6)
    }

    @Test
    fun c3_aLoggedInUserGetsTheRecommendedRedPacketsOnce() {
        // login() must come before home() because the recommended red packets are expected only
        // for a logged-in user.
        login()
        home()
        waitFor { ShadowDialog.getLatestDialog() is RedPacketDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The number of offered packets comes from the tj_hongbao config, and both the dialog rows
        // and the stored rows are checked against it.
        val offered = server.state().config("tj_hongbao")["items"].asJsonArray.size()
        assertEquals(offered, dialog.findViewById<ViewGroup>(R.id.llList).childCount)
        // Only hongbao rows with a non-empty tj_id are counted. One row per offered packet shows
        // the packets were granted exactly once.
        assertEquals(offered, server.state().table("hongbao").count { it.asJsonObject["tj_id"].asString.isNotEmpty() })
        // ltime is in seconds and is multiplied by 1000 for java.util.Date. SimpleDateFormat uses
        // the JVM's default time zone and prints the Chinese prefix literally.
        val ltime = server.state().table("hongbao").last().asJsonObject["ltime"].asLong
        assertEquals(java.text.SimpleDateFormat("有效期至 yyyy.MM.dd").format(java.util.Date(ltime * 1000)),
            dialog.findViewById<ViewGroup>(R.id.llList).getChildAt(offered - 1).findViewById<TextView>(R.id.tv_time_limit).text.toString())
    }

    @Test
    fun c4_theFloatingButtonOpensItsActivityPageOrRedPacket() {
        val main = home()
        // The floating box (fb_hongbao) must be visible once the fixbox module is served.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fb_hongbao).visibility)
        main.findViewById<View>(R.id.iv_home_hongbao).performClick()
        // The first content entry of the fixbox module supplies the expected url, title and
        // jump_url.
        val content = module("fixbox")["content"].asJsonArray[0].asJsonObject
        val page = launch(WebViewActivity::class.java, started(main)).get()
        assertEquals(content["url"].asString, shadowOf(page.findViewById<WebView>(R.id.wvWeb)).lastLoadedUrl)
        assertEquals(content["title"].asString, page.findViewById<TextView>(R.id.tvTitle).text.toString())
        page.findViewById<View>(R.id.ivRightIcon).performClick()
        // The right icon's start is read straight from the application shadow, because it is
        // started from the page and not from main.
        assertEquals(content["jump_url"].asString, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("url"))

        // Setting is_hdurl to "0" and adding shop_id "2" should switch the button from opening a
        // page to showing a red packet. refreshData, followed by a fixed wait, reloads the changed
        // config.
        content.addProperty("is_hdurl", "0")
        content.addProperty("shop_id", "2")
        main.page().refreshData()
        waitFor(500)
        main.findViewById<View>(R.id.iv_home_hongbao).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RedPackage_Dialog)
        dialog.findViewById<View>(R.id.tvUse).performClick()
        // Using the red packet opens shop "2", the shop_id just added to the config.
        assertEquals("2", started(main).getStringExtra(ShopActivity.SHOP_ID))
    }

    @Test
    fun c5_theTickerShowsRecentOrdersAndPollsForNewOnes() {
        val main = home()
        val ticker = main.findViewById<TextView>(R.id.tvBarrage)
        // The ticker text ends with 下了单›. The first assertion checks that no initial entry is
        // labelled 刚刚.
        waitFor { ticker.text.endsWith("下了单›") }
        assertFalse(ticker.text.contains("刚刚"))

        // The new order is dated now, in seconds, so the ticker should call it 刚刚. The user "2"
        // should show as 小**.
        server.state().table("orders").add(JsonObject().apply {
            addProperty("order_id", "99"); addProperty("user", "2"); addProperty("order_status", "1")
            addProperty("dateline", System.currentTimeMillis() / 1000)
        })
        // Each round moves the main looper's clock 10 seconds and then pauses briefly. At most 31
        // rounds give 310 seconds of clock time for the ticker to poll, and the loop stops as soon
        // as the text matches.
        for (i in 0..30) {
            if (ticker.text.toString() == "小** 刚刚下了单›") break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            waitFor(100)
        }
        assertEquals("小** 刚刚下了单›", ticker.text.toString())
    }

    @Test
    fun c6_theSearchBarOpensTheSearchOfItsKind() {
        val main = home()
        main.findViewById<View>(R.id.rl_search_box).performClick()
        // The search screen is built from the Intent the search box started.
        val search = Robolectric.buildActivity(NewSearchActivity::class.java, started(main)).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("奶茶")
        search.findViewById<View>(R.id.tv_search).performClick()
        val list = search.findViewById<RecyclerView>(R.id.rv_list)
        waitFor { list.adapter!!.itemCount > 0 }
        // Searching 奶茶 must give exactly one result, not merely a non-empty list.
        assertEquals(1, list.adapter!!.itemCount)

        // Setting the header's "so" to "mall" and refreshing makes the same search box open
        // MallSearchActivity instead.
        module("header").addProperty("so", "mall")
        main.page().refreshData()
        waitFor(500)
        main.findViewById<View>(R.id.rl_search_box).performClick()
        assertEquals(MallSearchActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun c7_theCartButtonCountsTheLocalCartAndOpensIt() {
        val goods = Goods().apply { product_id = "1"; shop_id = "1"; price = "22" }
        // Two adds before launch mean the badge must read "2" from the local store as soon as the
        // page loads.
        repeat(2) { ShopCarOperator.getInstance().addCommodity(goods, "", "1", null) }
        val main = home()
        val count = main.findViewById<TextView>(R.id.tv_commodity_count)
        waitFor { count.text.toString() == "2" }
        assertEquals("2", count.text.toString())

        // The third add is followed by a REFRESH_SHOPITEM event. The badge is expected to move to
        // "3" after that event.
        ShopCarOperator.getInstance().addCommodity(goods, "", "1", null)
        EventBus.getDefault().post(MessageEvent(WaiMai_HomeFragment.REFRESH_SHOPITEM))
        waitFor { count.text.toString() == "3" }
        assertEquals("3", count.text.toString())
        main.findViewById<View>(R.id.fb_shop_car).performClick()
        assertEquals(ShopCartActivity::class.java.name, started(main).component!!.className)
    }
}
