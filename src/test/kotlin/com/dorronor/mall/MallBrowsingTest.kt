/*
 * Walks the mall screens under Robolectric: categories, activity lists, search, shop homes, yellow
 * pages and coupons. Each result is checked against server.state(), LitePal and toasts. Screens
 * are reached by launch, by JHRoute.route, or by tapping and then reading the next Intent started
 * on the application through started(). text() turns a view into the joined text it shows, and
 * row() waits until a RecyclerView position is bound. Both exist because lists fill
 * asynchronously. tap() adds a 300 ms pause after each click so posted work can run before the
 * next assertion. Two tests tap while holding the monitor of server.state(), to check clicks made
 * before an answer arrives.
 */
package com.dorronor.mall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorronor.AppTestBase
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.AllCateIndexActivity
import com.dorronor.mall.activity.CommonActivityListActivity
import com.dorronor.mall.activity.IndexActivity
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.activity.MallShopHomeActivity
import com.dorronor.mall.activity.MallShopInsideSearchActivity
import com.dorronor.mall.activity.MyBargainActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.ShopCouponsActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopMapActivity
import com.dorronor.waimai.home.widget.AppBottomBar
import com.dorronor.waimai.litepal.SearchHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.crud.DataSupport
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets its app, fake server and login helpers from AppTestBase. This class adds only
 * view-reading helpers.
 */
class MallBrowsingTest : AppTestBase() {

    /**
     * The getter looks up the application on each access instead of holding one instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** All the texts shown in the view, joined by spaces. */
    private fun View.text(): String = when (this) {
        is TextView -> text.toString()
        is ViewGroup -> (0 until childCount).map { getChildAt(it).text() }.filter { it.isNotEmpty() }.joinToString(" ")
        else -> ""
    }

    private fun Activity.list(id: Int): RecyclerView = findViewById(id)

    /**
     * A RecyclerView with no adapter yet counts as 0, so waits on count() can start before the
     * list is set up.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    /** The row's view once laid out. */
    private fun RecyclerView.row(i: Int): View {
        // findViewHolderForAdapterPosition stays null until the position is bound and laid out.
        // The wait keeps the !! below from failing on a slow load.
        waitFor { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * It reads and removes the application's next recorded start. It may be null, and callers that
     * dereference it then fail.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    private fun tap(view: View) {
        view.performClick()
        waitFor(300)
    }

    @Test
    fun d1_categoryTreeOpensASubCategorysGoods() {
        val bar = launch(MainActivity::class.java).get().findViewById<AppBottomBar>(R.id.bottomBar)
        // The bottom bar gets its four tabs asynchronously, so the test waits before tapping the
        // second one.
        waitFor { bar.childCount == 4 }
        tap(bar.getChildAt(1))
        val tab = bar.fragments[1].requireView()
        val subs = tab.findViewById<RecyclerView>(R.id.rvProducts)
        // The second tab first shows the two subcategories of the default category, with 零食 first.
        waitFor { subs.count() == 2 }
        assertEquals("零食", subs.row(0).text())
        // Choosing the second left-hand category changes the right-hand list, so that position 1
        // reads 服饰.
        tap(tab.findViewById<RecyclerView>(R.id.rvCategory).row(1))
        assertEquals("服饰", subs.row(1).text())
        tap(subs.row(1))
        // Tapping the subcategory opens a goods list titled with its name, which holds one
        // product.
        val goods = launch(CommonActivityListActivity::class.java, started()).get()
        assertEquals("服饰", goods.findViewById<TextView>(R.id.tvTitle).text)
        waitFor { goods.list(R.id.rvProducts).count() > 0 }
        assertEquals(1, goods.list(R.id.rvProducts).count())
        assertTrue(goods.list(R.id.rvProducts).row(0).text().contains("纯棉T恤"))

        // Routing the productList URL with cate_id=2 must open AllCateIndexActivity, not
        // IndexActivity as d2's URL without cate_id does.
        JHRoute.route(Api.ROUTE_URL + "willing/productList?cate_id=2")
        val tree = launch(AllCateIndexActivity::class.java, started()).get()
        waitFor { tree.list(R.id.rvProducts).count() > 0 }
        assertEquals("日用", tree.list(R.id.rvProducts).row(0).text())
        assertEquals(3, tree.list(R.id.rvCategory).count())
    }

    @Test
    fun d2_categoryListShowsEachCategorysGoods() {
        JHRoute.route(Api.ROUTE_URL + "willing/productList")
        val index = launch(IndexActivity::class.java, started()).get()
        val goods = index.list(R.id.rvProducts)
        waitFor { goods.count() > 0 }
        // Switching to the third category keeps four goods but changes the first one to 洗车代金券.
        // That is why the test waits on the content and not on the count.
        assertEquals(4, goods.count())
        tap(index.list(R.id.rvCategory).row(2))
        waitFor { goods.row(0).text().contains("洗车代金券") }
        assertEquals(4, goods.count())
        tap(goods.row(0))
        val detail = started()
        assertEquals(QiangGouGoodsDetailActivity::class.java.name, detail.component!!.className)
        // The productId extra for the first goods must be "2".
        assertEquals("2", detail.getStringExtra("productId"))
    }

    @Test
    fun d3_activityListsSortFilterPageAndOpenMyOrders() {
        val all = launch(CommonActivityListActivity::class.java,
            CommonActivityListActivity.buildItent(app, "all", null, app.getString(R.string.mall_精品推荐))).get()
        val list = all.list(R.id.rvProducts)
        waitFor { list.count() > 0 }
        // The first page holds 10 goods. autoLoadMore appends the next page, which holds one, so
        // the count reaches 11.
        assertEquals(10, list.count())
        assertTrue(list.row(0).text().contains("鲜榨橙汁"))
        all.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.srlMain).autoLoadMore()
        waitFor { list.count() > 10 }
        assertEquals(11, list.count())

        tap(all.findViewById(R.id.llCategory))
        // The category choice comes from the popup window's own list. Picking row 2 reloads the
        // list, which shows 10 goods led by 蓝牙耳机.
        tap((shadowOf(app).latestPopupWindow.contentView as ViewGroup).findViewById<RecyclerView>(R.id.rvPopList).row(2))
        waitFor { list.count() == 10 }
        assertTrue(list.row(0).text().contains("蓝牙耳机"))

        tap(all.findViewById(R.id.llFilter))
        val filter = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        // In the filter popup, the second product type is picked and then confirmed with tv_sure,
        // leaving two goods.
        tap(filter.findViewById<RecyclerView>(R.id.rvProductType).row(1))
        tap(filter.findViewById(R.id.tv_sure))
        waitFor { list.count() == 2 }
        assertTrue(list.row(1).text().contains("双人下午茶券"))
        // Sorting by sales reloads the list, which shows 10 goods led by 鲜榨橙汁 again.
        tap(all.findViewById(R.id.llSales))
        waitFor { list.count() == 10 }
        assertTrue(list.row(0).text().contains("鲜榨橙汁"))

        // The bargain list loads two goods, and its iv_dd button opens MyBargainActivity.
        val bargains = launch(CommonActivityListActivity::class.java, CommonActivityListActivity.buildItent(app, "bargainList", null, "")).get()
        waitFor { bargains.list(R.id.rvProducts).count() == 2 }
        tap(bargains.findViewById(R.id.iv_dd))
        assertEquals(MyBargainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun d3b_filterTappedBeforeTheCategoriesAnswerIsIgnored() {
        // The launch and the filter click both run while this thread holds the monitor of
        // server.state(). The click therefore lands before the category data has arrived.
        val all = synchronized(server.state()) { // holds the stand-in's replies until the tap is done
            launch(CommonActivityListActivity::class.java, CommonActivityListActivity.buildItent(app, "all", null, "")).get()
                .also { it.findViewById<View>(R.id.llFilter).performClick() }
        }
        waitFor { all.list(R.id.rvProducts).count() > 0 }
        // The test expects the early filter click to be ignored, so the unfiltered first page of
        // 10 still loads.
        assertEquals(10, all.list(R.id.rvProducts).count())
    }

    @Test
    fun d4_searchFiltersByKeywordAndKeepsHistory() {
        val search = launch(MallSearchActivity::class.java, MallSearchActivity.buildIntent(app)).get()
        val hot = search.findViewById<ViewGroup>(R.id.tflHotSearch)
        waitFor { hot.childCount > 0 }
        // The first hot search tag must read 坚果.
        assertEquals("坚果", hot.getChildAt(0).text())
        tap(search.findViewById(R.id.tvSearch))
        // Searching with an empty box must not search, only show the toast.
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast())

        val box = search.findViewById<EditText>(R.id.etSearch)
        val results = search.list(R.id.rvProducts)
        // Searching T恤, 坚果 and then T恤 again must leave the history as T恤, 坚果. The repeated word
        // is kept once, and the history lists the newest search first.
        for (word in listOf("T恤", "坚果", "T恤")) {
            box.setText(word)
            tap(search.findViewById(R.id.tvSearch))
        }
        // Search results include the shop name in the row text. The T恤 search must leave out the
        // 保温杯 goods.
        waitFor { results.count() == 1 && results.row(0).text().contains("纯棉T恤") }
        assertTrue(results.row(0).text().contains("悦享生活馆"))
        assertFalse(results.row(0).text().contains("保温杯"))
        val history = search.findViewById<ViewGroup>(R.id.tflHistorySearch)
        assertEquals(listOf("T恤", "坚果"), (0 until history.childCount).map { history.getChildAt(it).text() })

        box.setText("榴莲")
        tap(search.findViewById(R.id.tvSearch))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.empty).visibility)
        // ivClean deletes every SearchHistory row in LitePal and hides the history block.
        tap(search.findViewById(R.id.ivClean))
        assertEquals(0, DataSupport.findAll(SearchHistory::class.java).size)
        assertEquals(View.GONE, search.findViewById<View>(R.id.rlHistorySearch).visibility)
    }

    @Test
    fun d5_shopHomeHasATabPerCategoryAndShares() {
        JHRoute.route(Api.ROUTE_URL + "willing/shop?shop_id=1")
        val home = launch(MallShopHomeActivity::class.java, started()).get()
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        // The pager has one page per shop category, so the shop served here must produce two
        // pages.
        waitFor { pager.adapter?.count == 2 }
        assertEquals("鲜果小铺", home.findViewById<TextView>(R.id.tvShopLabel).text)
        // The lambda finds the fragment again on every call, because the visible page changes
        // after currentItem is set. This relies on the fragments being stored in the fragment
        // manager in pager order.
        val items = { home.supportFragmentManager.fragments[pager.currentItem].requireView().findViewById<RecyclerView>(R.id.rvShopItems) }
        waitFor { items().count() == 2 }
        assertTrue(items().row(0).text().contains("坚果礼盒"))
        pager.currentItem = 1
        waitFor { items().count() == 2 }
        assertTrue(items().row(0).text().contains("鲜榨橙汁"))

        // Sharing through tvWechat must start an ACTION_SEND Intent whose text contains the shop's
        // route path.
        tap(home.findViewById(R.id.ivShare))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvWechat))
        val share = started()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("willing/shop?shop_id=1"))
    }

    @Test
    fun d6_searchInsideOneShop() {
        // The shop is opened directly with shopId "3", so the in-shop search covers only that
        // shop.
        val home = launch(MallShopHomeActivity::class.java, Intent(app, MallShopHomeActivity::class.java).putExtra("shopId", "3")).get()
        tap(home.findViewById(R.id.rlSearchBar))
        val search = launch(MallShopInsideSearchActivity::class.java, started()).get()
        tap(search.findViewById(R.id.tvSearch))
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast())
        search.findViewById<EditText>(R.id.etSearch).setText("洗")
        tap(search.findViewById(R.id.tvSearch))
        val results = search.list(R.id.rvProducts)
        waitFor { results.count() > 0 }
        // The keyword 洗 must match exactly three goods in that shop, led by 洗车代金券.
        assertEquals(3, results.count())
        assertTrue(results.row(0).text().contains("洗车代金券"))
    }

    @Test
    fun d7_yellowPageCollectsSharesCallsAndMaps() {
        login()
        val page = launch(YellowPageActivity::class.java, Intent(app, YellowPageActivity::class.java).putExtra("shopId", "1")).get()
        waitFor { page.findViewById<TextView>(R.id.tvShopTitle).text == "鲜果小铺" }
        assertTrue(page.findViewById<ViewGroup>(R.id.llModule).childCount > 0)

        // The collects table is read once, and its size is checked after each tap. The test counts
        // on that object reflecting each change.
        val collects = server.state().table("collects")
        val before = collects.size()
        // The first tap adds one collect row, and the second removes it again. Toasts confirm each
        // step.
        tap(page.findViewById(R.id.ivCollect))
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        assertEquals(before + 1, collects.size())
        tap(page.findViewById(R.id.ivCollect))
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast())
        assertEquals(before, collects.size())

        tap(page.findViewById(R.id.tvCall))
        // The call button's tel: URI must use the phone stored for the shop in mall_shops.
        assertEquals("tel:" + server.state().find("mall_shops", "shop_id", "1")["phone"].asString, started().dataString)
        tap(page.findViewById(R.id.rlAddress))
        assertEquals(ShopMapActivity::class.java.name, started().component!!.className)
        tap(page.findViewById(R.id.tvQrCode))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tap(page.findViewById(R.id.ivShare))
        // The share dialog fills in the shop name asynchronously, so the test waits for it before
        // checking that the dialog is showing.
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_shop_name)?.text == "鲜果小铺" }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun d7b_collectTappedBeforeTheYellowPageAnswersSendsNothing() {
        login()
        val collects = server.state().table("collects")
        val before = collects.size()
        // The collect tap happens while the monitor is held, so it comes before the page has its
        // shop data.
        val page = synchronized(server.state()) { // holds the stand-in's replies until the tap is done
            launch(YellowPageActivity::class.java, Intent(app, YellowPageActivity::class.java).putExtra("shopId", "1")).get()
                .also { it.findViewById<View>(R.id.ivCollect).performClick() }
        }
        waitFor { page.findViewById<TextView>(R.id.tvShopTitle).text == "鲜果小铺" }
        // The extra pause gives any request from the early tap time to land before the row count
        // is compared.
        waitFor(300)
        assertEquals(before, collects.size())
    }

    @Test
    fun d8_shopCouponsAreClaimedOnce() {
        val coupons = launch(ShopCouponsActivity::class.java, Intent(app, ShopCouponsActivity::class.java).putExtra("shopId", "1")).get()
        val list = coupons.list(R.id.rvShopCoupons)
        waitFor { list.count() == 2 }
        val claimed = server.state().table("coupons")
        // While logged out, the tap opens a screen whose class name contains Login. The coupons
        // table keeps its single row.
        tap(list.row(1))
        assertTrue(started().component!!.className.contains("Login"))
        assertEquals(1, claimed.size())

        login()
        // After login the same tap claims the coupon, adding one row and then disabling the item.
        // A third tap only shows the already-claimed toast.
        tap(list.row(1))
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, claimed.size())
        waitFor { !list.row(1).isEnabled }
        assertFalse(list.row(1).isEnabled)
        tap(list.row(1))
        assertEquals("您已领取过该优惠券", ShadowToast.getTextOfLatestToast())
    }
}
