/*
 * Checks the order rows of the container screen and the native bridge of a bargain page against
 * the fake server. Rows are found with row() and tap() by the texts they show. status() reads an
 * order's order_status straight from the server state, so the asserts see what the server stored
 * rather than what the list shows.
 */
package com.dorronor.mall.order

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ContainerActivity
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A tall screen, so the pages of orders are laid out whole. */
@Config(qualifiers = "h6000dp")
class MallOrderActionsTest : AppTestBase() {

    /**
     * Throws if the order id is not in the server state, because the result of find is forced with
     * !!.
     */
    private fun status(id: String) = server.state().find("orders", "order_id", id)!!["order_status"].asString

    @Test
    fun g3_mallOrderRowsPayCancelAndConfirmOnTheServer() {
        login()
        // Opens the container on its "order" page.
        val a = launch(ContainerActivity::class.java, ContainerActivity.buildIntent(RuntimeEnvironment.getApplication(), "order")).get()
        val list = a.findViewById<RecyclerView>(R.id.rvList)
        waitFor { list.row("鲜榨橙汁", "待收货") != null }
        // The unpaid order is the oldest mall order: on the second page
        a.findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoLoadMore()
        // The second page arrives asynchronously, and its row exists only after it is laid out.
        waitFor { list.row("坚果礼盒", "待付款") != null }
        list.row("坚果礼盒", "待付款")!!.tap("去付款")
        val pay = nextStarted(a)!!
        assertEquals(MallPayActivity::class.java.name, pay.component!!.className)
        // The pay intent carries the order id and the order's amount, which is 47.9 for order
        // 5001.
        assertEquals("5001", pay.getStringExtra("orderId"))
        assertEquals(47.9, pay.getDoubleExtra("orderMoney", 0.0), 0.001)

        // Paid meanwhile (the row is not refreshed yet): cancelling it is refused
        HttpUtils.postWithObserver<JsonObject>("client/payment/order", """{"order_id":"5001","code":"money"}""").blockingFirst()
        list.row("坚果礼盒", "待付款")!!.tap("取消订单")
        waitFor { ShadowToast.getTextOfLatestToast() == "订单当前状态不能取消" }
        assertEquals("订单当前状态不能取消", ShadowToast.getTextOfLatestToast())
        // The refused cancel leaves the order at status 1, the paid state set just before.
        assertEquals("1", status("5001"))

        list.row("鲜榨橙汁", "待收货")!!.tap("确认收货")
        waitFor { list.row("鲜榨橙汁", "已完成") != null }
        // Confirming order 5002 sets its status to 8 on the server, and the row is redrawn as
        // completed.
        assertEquals("8", status("5002"))
    }

    @Test
    fun g3_orderPageSharesABargainAsACardWithItsQrCode() {
        login()
        val page = WebActivity.buildIntent(RuntimeEnvironment.getApplication(), Api.BASE_URL + "willing/cut/detail?log_id=1")
        val web = launch(WebActivity::class.java, page).get()
        // The page's JavaScript object is looked up on the shadow WebView, and its appNativeMethod
        // is called by reflection with the JSON a page would send.
        val bridge = shadowOf(web.findViewById<WebView>(R.id.wvWeb)).getJavascriptInterface("JHAPP")
        bridge.javaClass.getMethod("appNativeMethod", String::class.java).invoke(bridge,
            """{"function_name":"appNativeOrderAction","params":{"order_function":"share","params":{"from":"cut","log_id":"1"}}}""")
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val card = ShadowDialog.getLatestDialog()
        assertEquals("蓝牙耳机", card.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        // A non-null drawable shows that the QR code was rendered into the card.
        assertNotNull(card.findViewById<ImageView>(R.id.ivQrCode).drawable)
    }
}
