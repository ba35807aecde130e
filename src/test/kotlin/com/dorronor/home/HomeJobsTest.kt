/*
 * Drives the MainActivity home screen and the mall pages through Robolectric against the data
 * served by AppTestBase's server. The tests check that each block lists the expected rows, that
 * tabs, sort and filter popups reload them, that paging stops when no more data comes, and that
 * tapping a row starts the right screen. Views are found by walking the decor view tree and
 * picking RecyclerViews by adapter class, and rows are bound on demand even when they are
 * off-screen. Every interaction is followed by a wait because lists reload asynchronously. Started
 * Intents are taken from the shadow Application's queue in launch order.
 */
package com.dorronor.home

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorronor.AppTestBase
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.adapter.HomeDiscountGoodsAdapter
import com.dorronor.common.adapter.HomeRecommendShopAdapter
import com.dorronor.common.adapter.HpSubCategoryAdapter2
import com.dorronor.common.adapter.LifeListAdapter
import com.dorronor.common.adapter.NewsAdapter
import com.dorronor.common.dialog.HpSelectCateDialog
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.activity.MallActivity
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.activity.MallShopListActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.activity.YellowPageActivity
import com.dorronor.mall.adapter.HpGoodsCardAdapter
import com.dorronor.mall.adapter.HpShopListAdapter
import com.dorronor.mall.adapter.RvNearbyAdapter
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.home.adapter.HomeListAdapter
import com.dorronor.waimai.home.adapter.HomePageAdapter
import com.dorronor.waimai.model.HomeProductBean
import com.dorronor.waimai.model.ShopItems
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeJobsTest : AppTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Hides the privacy prompt and grants location before launching. It returns once some list
     * with a LifeListAdapter exists, then waits 500 ms more so the other blocks can fill.
     */
    private fun home(): View {
        Hawk.put("showPrivacyProtocol", false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val root = launch(MainActivity::class.java).get().window.decorView
        waitFor { views(root).any { it is RecyclerView && it.adapter is LifeListAdapter } }
        waitFor(500)
        return root
    }

    /**
     * Depth-first list of v and all its descendants, each parent before its children, so the
     * result follows layout order.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /**
     * RecyclerViews in tree order whose adapter is an instance of cls. For example, the home
     * yields two LifeListAdapter lists, the life block first.
     */
    private fun lists(root: View, cls: Class<*>) = views(root).filterIsInstance<RecyclerView>().filter { cls.isInstance(it.adapter) }

    /** The row's view: the shown one, else one bound by the list's own adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(rv: RecyclerView, pos: Int): View = rv.findViewHolderForAdapterPosition(pos)?.itemView
        ?: (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { a ->
            a.createViewHolder(rv, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView
        }

    private fun tap(root: View, text: String) {
        // An unmeasured root, such as a popup's content or a detached row, is laid out 1080 wide
        // and at most 1920 high before it is searched.
        if (root.width == 0) root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST)).also { root.layout(0, 0, 1080, root.measuredHeight) }
        // Takes the first TextView whose text matches exactly and climbs to the nearest view with
        // a click listener, which may be the TextView itself. It throws if either is missing.
        generateSequence(views(root).first { it is TextView && it.text.toString() == text }) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        waitFor(300)
    }

    /**
     * Polls until actual() equals expected, then asserts, so a timeout fails with both values
     * shown.
     */
    private fun <T> until(expected: T, actual: () -> T) {
        waitFor { actual() == expected }
        assertEquals(expected, actual())
    }

    private fun click(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        waitFor(300)
    }

    /**
     * Nearest ancestor of v that contains id. It reaches the tab, sort or filter controls that sit
     * in the same block as a list.
     */
    private fun module(v: View, id: Int) = generateSequence(v.parent) { it.parent }.filterIsInstance<View>().first { it.findViewById<View>(id) != null }

    /**
     * Joins the values of all extras as text, so a test can search for a substring without knowing
     * the key.
     */
    private fun extras(i: Intent) = i.extras!!.keySet().joinToString { i.extras!!.get(it).toString() }

    /**
     * Content of the popup shown most recently; tap and click then act inside it.
     */
    private fun popup() = shadowOf(app).latestPopupWindow.contentView

    /**
     * Each call removes one Intent from the queue, so assertions must follow the order in which
     * screens were started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * The nearest SmartRefreshLayout above v owns that list's load-more.
     */
    private fun refresh(v: View) = generateSequence(v.parent) { it.parent }.filterIsInstance<SmartRefreshLayout>().first()

    @Test
    fun c8_homeTabListsShowEachKindPageAndOpenRows() {
        val root = home()
        val pager = views(root).filterIsInstance<ViewPager>().first { it.adapter is HomePageAdapter }
        val pages = pager.adapter as HomePageAdapter
        // Selects page i, waits until its rvList has rows, then binds every row so that each item
        // kind's binding code runs.
        fun tab(i: Int): RecyclerView {
            pager.currentItem = i
            waitFor { (pages.getItem(i).view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0) > 0 }
            return pages.getItem(i).view!!.findViewById<RecyclerView>(R.id.rvList).also { rv -> (0 until rv.adapter!!.itemCount).forEach { row(rv, it) } }
        }
        // One count per page of the home pager. The list fixes both the number of pages and each
        // page's row count in the served data.
        assertEquals(listOf(3, 2, 10, 2, 4, 3, 2, 2, 2, 2), (0 until pages.count).map { tab(it).adapter!!.itemCount })

        val shops = tab(0)
        // Row 1 is opened through its cl_item child, and the SHOP_ID extra must equal that row's
        // shop_id.
        click(row(shops, 1), R.id.cl_item)
        assertEquals(((shops.adapter as HomeListAdapter).data[1] as ShopItems).shop_id, started().getStringExtra(ShopActivity.SHOP_ID))
        val rush = tab(1)
        assertEquals(listOf("鲜榨橙汁", "保温杯"), (rush.adapter as HomeListAdapter).data.map { (it as HomeProductBean).title })
        row(rush, 0).performClick()
        assertEquals(QiangGouGoodsDetailActivity::class.java.name, started().component!!.className)
        val goods = tab(2)
        row(goods, 6).performClick()
        assertEquals(BargainGoodsDetailsActivity::class.java.name, started().component!!.className)
        // autoLoadMore returns true when a load starts. The first load takes the list from 10 to
        // 11 rows, the second adds none, and after that the layout refuses to load more.
        assertTrue(refresh(goods).autoLoadMore())
        waitFor(500)
        assertEquals(11, goods.adapter!!.itemCount)
        refresh(goods).autoLoadMore()
        waitFor(500)
        assertEquals(11, goods.adapter!!.itemCount)
        assertFalse(refresh(goods).autoLoadMore())

        // Page 9's first row shows the price and area formatted from the house data.
        val house = row(tab(9), 0)
        assertEquals("320万", house.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("78m2", house.findViewById<TextView>(R.id.tv_area).text.toString())
    }

    @Test
    fun c9_likeFollowAndShareAPostAfterLoggingIn() {
        val root = home()
        val pager = views(root).filterIsInstance<ViewPager>().first { it.adapter is HomePageAdapter }
        pager.currentItem = 5
        // The life page is recognised by its first item being a LifeInfoBean, not by its adapter
        // position.
        waitFor { views(root).any { it is RecyclerView && (it.adapter as? HomeListAdapter)?.data?.firstOrNull() is LifeInfoBean } }
        val rv = views(root).filterIsInstance<RecyclerView>().first { (it.adapter as? HomeListAdapter)?.data?.firstOrNull() is LifeInfoBean }
        val posts = (rv.adapter as HomeListAdapter).data.map { it as LifeInfoBean }
        // Rows are located by life_id, so the test does not depend on list order.
        val mine = posts.indexOfFirst { it.life_id == "3" }
        val theirs = posts.indexOfFirst { it.life_id == "2" }

        // Before login, the like tap only starts Login2Activity and changes no count.
        click(row(rv, mine), R.id.tv_good_count)
        assertEquals(Login2Activity::class.java.name, started().component!!.className)

        // Logs in as the second account; the server-table checks below look for uid 2.
        login("13800000002", "654321")
        click(row(rv, mine), R.id.tv_good_count)
        until("点赞成功") { ShadowToast.getTextOfLatestToast() }
        // The count is read from a freshly fetched row: one like makes it 1, and a second tap
        // brings it back to 0.
        assertEquals("1", row(rv, mine).findViewById<TextView>(R.id.tv_good_count).text.toString())
        // The like is also stored on the server, in life_zans.
        assertTrue(server.state().table("life_zans").any { it.asJsonObject["uid"].asString == "2" && it.asJsonObject["life_id"].asString == "3" })
        click(row(rv, mine), R.id.tv_good_count)
        until("已取消点赞") { ShadowToast.getTextOfLatestToast() }
        assertEquals("0", row(rv, mine).findViewById<TextView>(R.id.tv_good_count).text.toString())

        click(row(rv, theirs), R.id.tv_focus)
        until("关注成功") { ShadowToast.getTextOfLatestToast() }
        // Following hides tv_focus and adds a collects entry with can_id 1.
        assertEquals(View.GONE, row(rv, theirs).findViewById<View>(R.id.tv_focus).visibility)
        assertTrue(server.state().table("collects").any { it.asJsonObject["uid"].asString == "2" && it.asJsonObject["can_id"].asString == "1" })

        click(row(rv, theirs), R.id.tv_share)
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        share.findViewById<View>(R.id.tvWechat)!!.performClick()
        // The share option starts an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, started().action)
    }

    @Test
    fun c10_lifeBlockTabsCategoryPickerOfEightAndPaging() {
        val root = home()
        // Destructuring needs at least two LifeListAdapter lists: the life block first, then the
        // community block.
        val (life, community) = lists(root, LifeListAdapter::class.java)
        assertEquals(3, life.adapter!!.itemCount)
        // Each tab reloads the block: the ended tab shows 1 item and the ongoing tab shows 2.
        tap(module(life, R.id.mi_indicator), "已结束")
        until(1) { life.adapter!!.itemCount }
        tap(module(life, R.id.mi_indicator), "进行中")
        until(2) { life.adapter!!.itemCount }

        val cates = module(community, R.id.rvCateList).findViewById<RecyclerView>(R.id.rvCateList)
        assertTrue(cates.adapter is HpSubCategoryAdapter2)
        // Tapping the first category opens the picker, which offers 9 sub-categories.
        row(cates, 0).performClick()
        waitFor { ShadowDialog.getLatestDialog() is HpSelectCateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        val subs = dialog.findViewById<RecyclerView>(R.id.rvSubCategory)
        assertEquals(9, subs.adapter!!.itemCount)
        (0 until 9).forEach { row(subs, it).performClick() }
        assertEquals(app.getString(R.string.select_category_limit), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.btConfirm).performClick()
        waitFor(300)
        // After confirmation the category bar has 9 entries, and the chosen category leads.
        assertEquals(9, cates.adapter!!.itemCount)
        assertEquals("报名活动", (row(cates, 0) as TextView).text.toString())

        // Category 1 has no posts and category 0 has two. Load-more then starts but adds nothing.
        row(cates, 1).performClick()
        until(0) { community.adapter!!.itemCount }
        row(cates, 0).performClick()
        until(2) { community.adapter!!.itemCount }
        assertTrue(refresh(community).autoLoadMore())
        waitFor(500)
        assertEquals(2, community.adapter!!.itemCount)
    }

    @Test
    fun c11_newsBlockTabsAndPaging() {
        val root = home()
        val news = lists(root, NewsAdapter::class.java).first()
        // The news block starts with 4 items and load-more adds none. The tabs reload it with 1
        // item and then 2.
        assertEquals(4, news.adapter!!.itemCount)
        assertTrue(refresh(news).autoLoadMore())
        waitFor(500)
        assertEquals(4, news.adapter!!.itemCount)
        tap(module(news, R.id.mi_indicator), "美食")
        until(1) { news.adapter!!.itemCount }
        // The title is found as the row's first TextView starting with that prefix, without
        // relying on view ids.
        assertEquals("本周美食节开幕，百家小吃汇聚", views(row(news, 0)).filterIsInstance<TextView>().map { it.text.toString() }.first { it.startsWith("本周") })
        tap(module(news, R.id.mi_indicator), "本地")
        until(2) { news.adapter!!.itemCount }
    }

    @Test
    fun c12_discountGoodsAndRecommendedShopsOpenTheShop() {
        val root = home()
        val discount = lists(root, HomeDiscountGoodsAdapter::class.java).first()
        assertEquals(2, discount.adapter!!.itemCount)
        // A discount goods row opens the shop with both the shop id and the product id as extras.
        row(discount, 0).performClick()
        val goods = started()
        assertEquals("2", goods.getStringExtra(ShopActivity.SHOP_ID))
        assertEquals("202", goods.getStringExtra("product_id"))

        val shops = lists(root, HomeRecommendShopAdapter::class.java).first()
        val card = row(shops, 1)
        assertEquals("甜心奶茶", card.findViewById<TextView>(R.id.tv_shop_title).text.toString())
        // The card itself opens shop 2. A product in its nested rv_list opens that product in the
        // same shop.
        card.performClick()
        assertEquals("2", started().getStringExtra(ShopActivity.SHOP_ID))
        val products = card.findViewById<RecyclerView>(R.id.rv_list)
        tap(row(products, 0), "杨枝甘露")
        val product = started()
        assertEquals("2", product.getStringExtra(ShopActivity.SHOP_ID))
        assertEquals("202", product.getStringExtra("product_id"))
    }

    @Test
    fun c13_goodsModuleSortsFiltersAndPages() {
        val root = home()
        val rv = lists(root, HpGoodsCardAdapter::class.java).first()
        val adapter = rv.adapter as HpGoodsCardAdapter
        val module = module(rv, R.id.llSales)
        // The goods block starts with 10 items. Each control below reloads adapter.data, and until
        // waits for the change.
        assertEquals(10, adapter.data.size)
        click(module, R.id.llSales)
        until("鲜榨橙汁") { adapter.data.first().title }
        click(module, R.id.llCategory)
        tap(popup(), "价格从低到高")
        // The price sort is checked by comparing the huodong_price values with a sorted copy of
        // themselves.
        fun prices() = adapter.data.map { it.huodong_price.toDouble() }
        until(prices().sorted()) { prices() }
        click(module, R.id.llFilter)
        tap(popup(), "电子券")
        // The filter choice applies only after tv_sure; the result is two vouchers.
        click(popup(), R.id.tv_sure)
        until(2) { adapter.data.size }
        assertEquals(setOf("洗车代金券", "双人下午茶券"), adapter.data.map { it.title }.toSet())
    }

    @Test
    fun c14_mallShopListByCategorySortNearbyAndOpen() {
        // The MallActivity page for pageId 2 shows 3 shops, and the rv_three_menu tab narrows the
        // list to one.
        val page = launch(MallActivity::class.java, Intent().putExtra("pageId", "2")).get().window.decorView
        waitFor { lists(page, HpShopListAdapter::class.java).isNotEmpty() }
        val shops = lists(page, HpShopListAdapter::class.java).first()
        until(3) { (shops.adapter as HpShopListAdapter).data.size }
        tap(module(shops, R.id.rv_three_menu).findViewById(R.id.rv_three_menu), "新店")
        until(listOf("悦享生活馆")) { (shops.adapter as HpShopListAdapter).data.map { it.title } }

        tap(page, "生活好店")
        // The Intent started by tapping the block title is passed straight to
        // MallShopListActivity, so the list screen gets exactly the extras the home sent.
        val activity = launch(MallShopListActivity::class.java, started()).get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvShopList)
        val adapter = rv.adapter as HpShopListAdapter
        until(1) { adapter.data.size }
        assertEquals("悦享生活馆", adapter.data[0].title)
        click(activity.window.decorView, R.id.llCategory)
        tap(popup(), "服务")
        until(listOf("清风洗护")) { adapter.data.map { it.title } }
        click(activity.window.decorView, R.id.llSort)
        tap(popup(), "按星级")
        until(3) { adapter.data.size }
        assertEquals(listOf("清风洗护", "鲜果小铺", "悦享生活馆"), adapter.data.map { it.title })
        // Sets the static location that the nearby filter measures from; nothing here resets it
        // afterwards.
        Api.LAT = 30.28
        Api.LON = 120.17
        click(activity.window.decorView, R.id.llFilter)
        until("悦享生活馆") { adapter.data[0].title }
        assertEquals(listOf("悦享生活馆", "鲜果小铺", "清风洗护"), adapter.data.map { it.title })
        row(rv, 0).performClick()
        // The list screen passes the id under shopId, not under ShopActivity.SHOP_ID.
        assertEquals("2", started().getStringExtra("shopId"))
    }

    @Test
    fun c15_takeawayShopListTabsCategorySortAndFilter() {
        val root = home()
        // The takeaway shop list is the last RvNearbyAdapter list in the tree.
        val rv = lists(root, RvNearbyAdapter::class.java).last()
        val adapter = rv.adapter as RvNearbyAdapter
        fun titles() = adapter.data.map { it.title }
        val module = module(rv, R.id.llSort)
        tap(module, "专送")
        until(listOf("老王快餐", "便利蜂超市")) { titles() }
        tap(module, "美食")
        until(listOf("老王快餐")) { titles() }
        click(module, R.id.llCategory)
        // Two taps in the category popup leave one shop in the list.
        tap(popup(), "甜品饮品")
        tap(popup(), "全部")
        until(listOf("甜心奶茶")) { titles() }
        click(module, R.id.tv_tab)
        // Tapping tv_tab brings the list back to all three shops.
        until(3) { titles().size }
        click(module, R.id.llSort)
        tap(popup(), app.getString(R.string.销量最高))
        // A sort choice closes its popup at once, unlike the filter popup, which waits for
        // tv_sure.
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        until(listOf("便利蜂超市", "老王快餐", "甜心奶茶")) { titles() }
        click(module, R.id.llFilter)
        tap(popup(), app.getString(R.string.新店开业))
        click(popup(), R.id.tv_sure)
        until(listOf("甜心奶茶")) { titles() }
    }

    @Test
    fun c16_mallMicroPageTitleBarSearchShareBack() {
        // The micropage link routes to MallActivity, with the page id taken from the path.
        JHRoute.route(Api.ROUTE_URL + "waimai/micropage/detail-2.html")
        val intent = started()
        assertEquals("2", intent.getStringExtra("pageId"))
        val controller = launch(MallActivity::class.java, intent)
        val activity = controller.get()
        until("搜索商城商品") { activity.findViewById<TextView>(R.id.tvTitle)?.text?.toString() }
        assertTrue(lists(activity.window.decorView, HpGoodsCardAdapter::class.java).isNotEmpty())
        click(activity.window.decorView, R.id.rlSearchBox)
        assertEquals(MallSearchActivity::class.java.name, started().component!!.className)
        click(activity.window.decorView, R.id.ivShare)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvWechat).performClick()
        // The shared content carries the page link, found among the intent's extras.
        assertTrue(extras(started()).contains("detail-2.html"))
        click(activity.window.decorView, R.id.ivBack)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun c17_mallPageWithAnUnknownIdIsNoCrash() {
        var err: Throwable? = null
        // RxJava errors that nothing handles are captured here instead of being thrown. The
        // handler is cleared in finally so that other tests keep the default behaviour.
        RxJavaPlugins.setErrorHandler { err = it }
        try {
            launch(MallActivity::class.java, Intent().putExtra("pageId", "99"))
            // Waits at most 1000 ms for an error; the test passes only if none arrives.
            waitFor(1000) { err != null }
            assertNull(err)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
