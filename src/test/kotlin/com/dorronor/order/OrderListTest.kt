/*
 * Exercises the combined order list that ContainerActivity shows for type "order", and the order
 * tabs of MainActivity, across takeaway, errand, dine-in and mall orders. Helpers open the
 * logged-in list with its first ten orders loaded, find a row by order id, read its status and
 * bottom buttons, and tap a child by its exact text. Rows are bound off screen into fresh view
 * holders, so they need not be laid out. Actions go through tip dialogs, alert dialogs and
 * activities started for a result. expect repeats a read until it matches, so server round trips
 * settle before each assertion.
 */
package com.dorronor.order

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.common.activity.CommonOrderListActivity
import com.dorronor.common.activity.RunHelpDeloveryActivity
import com.dorronor.common.activity.RunOrderDetailsActivity
import com.dorronor.common.activity.RunOrderEvaluationActivity
import com.dorronor.common.adapter.CommonOrderListAdapter
import com.dorronor.common.fragment.AllOrderTypeFragment
import com.dorronor.common.fragment.Run_OrderFragment
import com.dorronor.common.model.ProductModle
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ApplyForRefundActivity
import com.dorronor.waimai.activity.ContainerActivity
import com.dorronor.waimai.activity.LookMerchantEvaluationActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.MerchantEvaluationActivity
import com.dorronor.waimai.activity.OrderDetailsActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.fragment.TangShiOrderFragment
import com.dorronor.waimai.fragment.WaimaiOrderWithTitleFragment
import com.dorronor.waimai.home.widget.AppBottomBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderListTest : AppTestBase() {

    /** The order list as ContainerActivity shows it, the first page loaded. */
    private fun ordersScreen(): ActivityController<ContainerActivity> {
        login()
        return launch(ContainerActivity::class.java, ContainerActivity.buildIntent(RuntimeEnvironment.getApplication(), "order"))
            .also { c -> waitFor { adapter(c.get()).data.size == 10 } }
    }

    private fun openOrders(): FragmentActivity = ordersScreen().get()

    /**
     * The list under rvList must use CommonOrderListAdapter or the cast throws.
     */
    private fun adapter(act: Activity) = act.findViewById<RecyclerView>(R.id.rvList).adapter as CommonOrderListAdapter

    /** Row pos of the list, as its own adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun bind(list: RecyclerView, pos: Int): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A new holder of the row's own view type is created and bound directly. The returned view
        // is detached from the list and shows the data as it was at bind time; later changes do
        // not rebind it.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    /**
     * indexOfFirst gives -1 for an id not in the loaded data, and binding -1 fails, so the id must
     * already be loaded.
     */
    private fun row(act: Activity, id: String) = bind(act.findViewById(R.id.rvList), adapter(act).data.indexOfFirst { it.order_id == id })

    private fun status(act: Activity, id: String) = row(act, id).findViewById<TextView>(R.id.tv_order_status).text.toString()

    /**
     * Depth-first search for a TextView whose whole text equals the string, unlike the substring
     * match of findViewsWithText. It returns the first hit in child order, or null.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * The text doubles as the failure message, so a missing button reports its own label.
     */
    private fun tap(row: View, text: String) = assertNotNull(text, find(row, text)?.performClick())

    /**
     * Labels of the row's bottom buttons in display order; every child of ll_bottom_container must
     * be a TextView or the cast fails.
     */
    private fun buttons(row: View) = row.findViewById<LinearLayout>(R.id.ll_bottom_container).let { c ->
        (0 until c.childCount).map { (c.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Clicks the positive button of the latest dialog, which must be the app's tip dialog
     * containing tv_tip_positive.
     */
    private fun confirmTip() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tip_positive).performClick()

    private fun expect(want: Any?, what: () -> Any?) {
        // After the wait, the value is read and asserted again, so a mismatch fails showing both
        // the wanted and the actual value.
        waitFor { what() == want }
        assertEquals(want, what())
    }

    /**
     * Fails if nothing was started, checks that the intent targets cls, and returns it so the
     * caller can read extras.
     */
    private fun started(act: Activity, cls: Class<*>): Intent = nextStarted(act)!!.also { assertEquals(cls.name, it.component?.className) }

    /**
     * After a second page loads, the data must cover exactly view types 18 to 21. The test then
     * checks status and buttons for unpaid takeaway 1002, delivering takeaway 1001 and errand
     * 2001, and the errand web link.
     */
    @Test
    fun g1_orderListShowsEveryKindPagedWithTheButtonsItsStateAllows() {
        val act = openOrders()
        act.findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoLoadMore()
        waitFor { adapter(act).data.size > 10 }
        // Collects the view type of every loaded position into a set, so duplicates collapse.
        assertEquals(setOf(18, 19, 20, 21), adapter(act).data.indices.map { adapter(act).getItemViewType(it) }.toSet())
        assertEquals("待支付", status(act, "1002"))
        assertEquals(listOf("取消订单", "去支付"), buttons(row(act, "1002")))
        assertEquals(listOf("申请退款", "申请客服介入", "催单", "确认收货"), buttons(row(act, "1001")))
        assertEquals(listOf("取消订单", "催单"), buttons(row(act, "2001")))
        launch(CommonOrderListActivity::class.java, CommonOrderListActivity.buildIntent(act, CommonOrderListActivity.ORDER_TYPE_WAIMAI))
        act.findViewById<View>(R.id.tvRun).performClick()
        assertEquals(Api.ROUTE_URL + "paotui/order/index.html", started(act, WebActivity::class.java).getStringExtra("url"))
    }

    /**
     * Runs takeaway actions in order on one list. It pays and cancels 1002, cancels 1004 and works
     * 1001 through reminder, intervention, receipt and a refused reminder. It then opens details,
     * reorders, evaluates and views the evaluation.
     */
    @Test
    fun g2_takeawayActionsFromTheOrderListChangeTheOrder() {
        val screen = ordersScreen()
        val act = screen.get()
        tap(row(act, "1002"), "去支付")
        // The amount travels as a double extra; 24.0 is expected for 1002, compared with zero
        // tolerance.
        assertEquals(24.0, started(act, ToPayNewActivity::class.java).getDoubleExtra(ToPayNewActivity.MONEY, 0.0), 0.0)
        // Cancelling the unpaid 1002 needs no dialog, while cancelling 1004 below must be
        // confirmed with confirmTip.
        tap(row(act, "1002"), "取消订单")
        expect("已取消") { status(act, "1002") }
        tap(row(act, "1004"), "取消订单")
        confirmTip()
        expect("已取消") { status(act, "1004") }
        val shipping = row(act, "1001")
        // Holds the data object bound now, so the wait below can tell when the adapter's data has
        // been replaced by new objects.
        val bound = adapter(act).data.first { it.order_id == "1001" }
        tap(shipping, "催单")
        confirmTip()
        expect("催单成功") { ShadowToast.getTextOfLatestToast() }
        waitFor { adapter(act).data.none { it === bound } } // the list has reloaded: a user taps on after that
        tap(shipping, "申请客服介入")
        confirmTip()
        // Intervention keeps the delivery status and adds the marker in parentheses; confirming
        // receipt keeps the marker on the completed status.
        expect("配送中(客服介入中)") { status(act, "1001") }
        tap(shipping, "确认收货")
        confirmTip()
        expect("已完成(客服介入中)") { status(act, "1001") }
        tap(shipping, "催单")
        confirmTip()
        // A reminder on the completed order is refused with a toast.
        expect("当前订单不能催单") { ShadowToast.getTextOfLatestToast() }

        // Rebinds 1001 so the row carries the buttons of the completed state.
        val done = row(act, "1001")
        done.performClick()
        val detail = launch(OrderDetailsActivity::class.java, started(act, OrderDetailsActivity::class.java)).get()
        // Products are listed one per line as name, x and count, then ¥ and price.
        expect("招牌鸡腿饭 x1 ¥22\n卤蛋 x2 ¥2") { detail.findViewById<TextView>(R.id.tv_products).text.toString() }
        assertEquals("已完成(客服介入中)", detail.findViewById<TextView>(R.id.tv_status).text.toString())
        tap(done, "再来一单")
        @Suppress("UNCHECKED_CAST")
        val again = started(act, ShopActivity::class.java).getSerializableExtra(ShopActivity.ORDER_AGAIN) as ArrayList<ProductModle>
        // Reorder passes the old products as a serializable ArrayList of ProductModle; ids 101 and
        // 103 must come back in that order.
        assertEquals(listOf("101", "103"), again.map { it.product_id })
        tap(done, "去评价")
        // The evaluation screen is started asynchronously, so the test waits for a started
        // activity before reading it.
        waitFor { shadowOf(act).peekNextStartedActivity() != null }
        val evaluate = Robolectric.buildActivity(MerchantEvaluationActivity::class.java, started(act, MerchantEvaluationActivity::class.java)).setup().get()
        evaluate.findViewById<View>(R.id.tvSubmit).performClick()
        // Submitting without a rating is refused; a rating of 4 with a comment then succeeds.
        expect("请选择评分") { ShadowToast.getTextOfLatestToast() }
        evaluate.findViewById<RatingBar>(R.id.rb_shop).rating = 4f
        evaluate.findViewById<EditText>(R.id.etComment).setText("好吃")
        evaluate.findViewById<View>(R.id.tvSubmit).performClick()
        expect("评价成功") { ShadowToast.getTextOfLatestToast() }
        // Pausing and resuming the screen is how the test gets the list reloaded; 1001 must then
        // offer only view-evaluation and reorder.
        screen.pause().resume()
        expect(listOf("查看评价", "再来一单")) { buttons(row(act, "1001")) }
        tap(row(act, "1001"), "查看评价")
        val look = launch(LookMerchantEvaluationActivity::class.java, started(act, LookMerchantEvaluationActivity::class.java)).get()
        expect("好吃") { look.findViewById<TextView>(R.id.tv_content).text.toString() }
        assertEquals(4f, look.findViewById<RatingBar>(R.id.rb_shop).rating, 0f)
    }

    @Test
    fun g2_takeawayTabListCancelsAndDeletes() {
        login()
        val main = launch(MainActivity::class.java).get()
        val bar = main.findViewById<AppBottomBar>(R.id.bottomBar)
        waitFor { bar.childCount == 4 }
        bar.getChildAt(2).performClick()
        // A fixed pause lets the tab switch finish before the child fragment's view is read.
        waitFor(300)
        val list = (bar.fragments[2] as AllOrderTypeFragment).childFragmentManager.findFragmentByTag("外卖订单")!!.requireView().findViewById<RecyclerView>(com.yimiaoss.waimai.R.id.content_view)
        waitFor { list.adapter!!.itemCount == 7 }
        tap(bind(list, 1), "取消订单")
        expect("已取消") { bind(list, 1).findViewById<TextView>(R.id.tv_status).text.toString() }
        bind(list, 3).findViewById<View>(R.id.tv_delete).performClick()
        expect("订单未完成，不能删除") { ShadowToast.getTextOfLatestToast() }
        bind(list, 1).findViewById<View>(R.id.tv_delete).performClick()
        expect(6) { list.adapter!!.itemCount }
    }

    @Test
    fun g4_errandActionsFromTheOrderList() {
        launch(MainActivity::class.java)
        val screen = ordersScreen()
        val act = screen.get()
        tap(row(act, "2001"), "取消订单")
        // Errand cancellation uses a platform AlertDialog rather than the tip dialog that
        // confirmTip reads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        expect("已取消") { status(act, "2001") }
        tap(row(act, "2002"), "确认收货")
        expect(listOf("再来一单", "去评价")) { buttons(row(act, "2002")) }
        row(act, "2002").performClick()
        started(act, RunOrderDetailsActivity::class.java)
        tap(row(act, "2002"), "去评价")
        val evaluate = Robolectric.buildActivity(RunOrderEvaluationActivity::class.java, started(act, RunOrderEvaluationActivity::class.java)).setup().get()
        // Errand evaluation is submitted without setting any rating, unlike the takeaway
        // evaluation, and still succeeds.
        evaluate.findViewById<View>(R.id.tvSubmit).performClick()
        expect("评价成功") { ShadowToast.getTextOfLatestToast() }
        screen.pause().resume()
        expect(listOf("再来一单")) { buttons(row(act, "2002")) }
        tap(row(act, "2002"), "再来一单")
        val form = Robolectric.buildActivity(RunHelpDeloveryActivity::class.java, started(act, RunHelpDeloveryActivity::class.java)).setup().get()
        expect("一份合同文件") { form.findViewById<EditText>(R.id.etContent).text.toString() }
        // The reorder form's extra-fee spinner must offer three entries.
        assertEquals(3, form.findViewById<Spinner>(R.id.spXiaoFei).count)
        form.findViewById<View>(R.id.tvSubmit).performClick()
        waitFor { form.isFinishing }
        screen.pause().resume()
        // After the reload the newest order sits at index 0; its type must be paotui before it is
        // read.
        waitFor { adapter(act).data[0].type == "paotui" }
        val created = adapter(act).data[0]
        assertEquals(listOf("取消订单", "去支付"), buttons(row(act, created.order_id)))
        tap(row(act, created.order_id), "去支付")
        // The new order's pei_amount is a string here, parsed to double to match the money extra.
        assertEquals(created.pei_amount.toDouble(), started(act, ToPayNewActivity::class.java).getDoubleExtra(ToPayNewActivity.MONEY, 0.0), 0.0)
    }

    @Test
    fun g5_dineInOrdersOpenTheirPages() {
        val act = openOrders()
        assertEquals("用餐中", status(act, "3002"))
        row(act, "3002").performClick()
        assertTrue(started(act, WebActivity::class.java).getStringExtra("url")!!.endsWith("detail-3002.html"))
        row(act, "3002").findViewById<View>(R.id.tv_order_type).performClick()
        val screen = launch(CommonOrderListActivity::class.java, started(act, CommonOrderListActivity::class.java)).get()
        val list = screen.findViewById<RecyclerView>(R.id.rvList)
        expect(2) { list.adapter!!.itemCount }
        bind(list, 1).performClick()
        assertTrue(started(screen, WebActivity::class.java).getStringExtra("url")!!.endsWith("detail-3001.html"))
    }

    @Test
    fun g6_eachOrderKindOpensItsOwnList() {
        val act = openOrders()
        mapOf(
            "1002" to WaimaiOrderWithTitleFragment::class.java, "2001" to Run_OrderFragment::class.java,
            "5002" to AllOrderFragment::class.java, "3002" to TangShiOrderFragment::class.java
        ).forEach { (id, page) ->
            val row = row(act, id)
            (row.findViewById<View>(R.id.tv_order_type) ?: row.findViewById(R.id.v_bg)).performClick()
            val screen = launch(CommonOrderListActivity::class.java, started(act, CommonOrderListActivity::class.java)).get()
            assertEquals(page, screen.supportFragmentManager.findFragmentById(com.yimiaoss.waimai.R.id.fl_content)!!.javaClass)
        }
    }

    @Test
    fun g7_allOrdersTabSwitchesListsFromTheTitleDropdown() {
        login()
        val bar = launch(MainActivity::class.java).get().findViewById<AppBottomBar>(R.id.bottomBar)
        waitFor { bar.childCount == 4 }
        bar.getChildAt(2).performClick()
        waitFor(300)
        val page = bar.fragments[2] as AllOrderTypeFragment
        val title = page.requireView().findViewById<TextView>(R.id.tvTitle)
        title.performClick()
        // Robolectric's application shadow records the latest PopupWindow shown.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup's row 1 is bound off screen with bind and clicked.
        bind(popup.contentView.findViewById(R.id.rv_list), 1).performClick()
        assertEquals("商城订单", title.text.toString())
        assertTrue(page.childFragmentManager.findFragmentByTag("外卖订单")!!.isHidden)
        assertTrue(page.childFragmentManager.findFragmentByTag("商城订单")!!.isVisible)
    }

    @Test
    fun g7_allOrdersTabKeepsOneSetOfListsWhenTheScreenIsRecreated() {
        login()
        val main = launch(MainActivity::class.java)
        fun openTab() = main.get().findViewById<AppBottomBar>(R.id.bottomBar).let { bar ->
            waitFor { bar.childCount == 4 }
            bar.getChildAt(2).performClick()
            waitFor(300)
        }
        openTab()
        main.recreate() // before the lists' delayed first loads have run
        openTab()
        val pages = main.get().supportFragmentManager.fragments.filter { it.id == R.id.fl_main_content }
        // listOf(3) checks at once that there is a single AllOrderTypeFragment and that it holds
        // three child fragments.
        assertEquals(listOf(3), pages.filterIsInstance<AllOrderTypeFragment>().map { it.childFragmentManager.fragments.size })
        assertEquals(1, pages.count { it.isVisible })
    }

    @Test
    fun g8_pickupCodeShowsAsQr() {
        val act = openOrders()
        tap(row(act, "5003"), "查看券码")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("12345678", dialog.findViewById<TextView>(R.id.tvPickCode).text.toString())
        assertNotNull(dialog.findViewById<ImageView>(R.id.ivPickCode).drawable)
    }

    @Test
    fun g9_refundReasonIsAskedAndSent() {
        val act = openOrders()
        tap(row(act, "1001"), "申请退款")
        val ask = shadowOf(act).nextStartedActivityForResult
        val refund = Robolectric.buildActivity(ApplyForRefundActivity::class.java, ask.intent).setup().get()
        refund.findViewById<View>(R.id.btSubmit).performClick()
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast())
        refund.findViewById<EditText>(R.id.etReason).setText("送错了")
        refund.findViewById<View>(R.id.btSubmit).performClick()
        // The refund screen's recorded result code and intent are delivered to the list through
        // its shadow, since Robolectric does not do it by itself.
        shadowOf(act).receiveResult(ask.intent, shadowOf(refund).resultCode, shadowOf(refund).resultIntent)
        expect("退款申请已提交") { ShadowToast.getTextOfLatestToast() }
        // Only the first button is compared, as the row may hold more after it.
        expect(listOf("退款详情")) { buttons(row(act, "1001")).take(1) }
        assertEquals("退款中", status(act, "1001"))
    }
}
