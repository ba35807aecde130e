/*
 * Exercises the mall pay screen and the payment sheet against the fake server. payScreen() starts
 * MallPayActivity with a deadline made from the current clock plus the given seconds. status() and
 * money() read the order status and the balance as the server stored them. Paying 47.9 leaves uid
 * 1 with 40.60, so that user's balance starts at 88.50, and the other balance asserts follow from
 * that figure.
 */
package com.dorronor.mall.order

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorronor.AppTestBase
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.dialog.PaymentDialog
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MallPayTest : AppTestBase() {

    /**
     * Both helpers force the server row with !!, so an unknown id throws instead of returning
     * null.
     */
    private fun status(id: String) = server.state().find("orders", "order_id", id)!!["order_status"].asString

    private fun money(uid: String) = server.state().find("users", "uid", uid)!!["money"].asString

    /** The pay screen as the order lists start it: the order's amount and its deadline in ms. */
    private fun payScreen(id: String, amount: Double, secondsLeft: Long) = launch(MallPayActivity::class.java,
        MallPayActivity.buildIntent(RuntimeEnvironment.getApplication(), id, amount, System.currentTimeMillis() + secondsLeft * 1000)).get()

    @Test
    fun f2_payScreenCountsDownAndPaysFromTheBalance() {
        login()
        val a = payScreen("5001", 47.9, 900)
        val time = a.findViewById<TextView>(R.id.tv_time)
        // 900 seconds is 15:00, so the first tick of the countdown reads 14 minutes and some
        // seconds.
        waitFor { time.text.startsWith("支付剩余时间 14:") }
        assertEquals("¥47.9", a.findViewById<TextView>(R.id.tv_payment_amount).text.toString())
        // The tip is filled in only after the balance loads, and reading it earlier would give
        // empty text.
        waitFor { a.findViewById<TextView>(R.id.tv_money_tip).text.isNotEmpty() }
        assertEquals("需支付¥47.9", a.findViewById<TextView>(R.id.tv_money_tip).text.toString())
        a.findViewById<View>(R.id.bt_confirm).performClick()
        waitFor { a.isFinishing }
        // A paid order finishes the screen with RESULT_OK, and 88.50 less 47.90 leaves 40.60.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("1", status("5001"))
        assertEquals("40.60", money("1"))
    }

    @Test
    fun f2_payRefusedPastTheDeadlineOrWhenTheBalanceRanShort() {
        login()
        val late = payScreen("5001", 47.9, -5)
        // With a deadline 5 seconds past, the timeout text shows at once, before any tick.
        assertEquals("支付超时", late.findViewById<TextView>(R.id.tv_time).text.toString())
        late.findViewById<View>(R.id.bt_confirm).performClick()
        waitFor(300)
        // Confirming after the deadline neither pays nor closes the screen.
        assertFalse(late.isFinishing)

        val a = payScreen("5001", 47.9, 900)
        waitFor { a.findViewById<TextView>(R.id.tv_money_tip).text.isNotEmpty() }
        // Meanwhile the balance pays for other goods (59.00 less a 3.00 red packet), leaving 32.50
        val made = HttpUtils.postWithObserver<JsonObject>("mall/order/create", """{"product_id":"9","number":1}""").blockingFirst()
        // The new order is paid from the balance through the client directly. 88.50 less 56.00
        // leaves 32.50, which is below the 47.9 this screen asks for.
        HttpUtils.postWithObserver<JsonObject>("client/payment/order", """{"order_id":"${made.data["order_id"].asString}","code":"money"}""").blockingFirst()
        a.findViewById<View>(R.id.bt_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        // The refused payment leaves order 5001 at status 0 and the balance unchanged.
        assertEquals("0", status("5001"))
        assertEquals("32.50", money("1"))
    }

    @Test
    fun f3_paymentSheetCombinesTheBalanceAndLeavesThirdPartyPayUnpaid() {
        launch(MainActivity::class.java)
        login("13800000002", "654321")
        // A user without balance buys goods 9 (59.00): the sheet offers the balance plus one other way
        val a = launch(OrderSubmitActivity::class.java, OrderSubmitActivity.buildIntent(RuntimeEnvironment.getApplication(), "9", null, 1, limitCount = Int.MAX_VALUE)).get()
        waitFor { a.findViewById<TextView>(R.id.tv_order_price).text.isNotEmpty() }
        a.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it is PaymentDialog } }
        val sheet = ShadowDialog.getShownDialogs().last { it is PaymentDialog } as PaymentDialog
        // With no balance, the balance row is disabled and the first other way is selected in
        // advance.
        assertFalse(sheet.findViewById<View>(R.id.clMoney)!!.isEnabled)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.clWechatFriend)!!.visibility)
        assertTrue(sheet.findViewById<View>(R.id.ivAli)!!.isSelected)
        assertEquals("需支付¥59", sheet.findViewById<TextView>(R.id.tvAliTip)!!.text.toString())
        // Picking the other row moves the selection, and its tip shows the same full amount
        // because no balance is taken.
        sheet.findViewById<View>(R.id.clWechat)!!.performClick()
        assertFalse(sheet.findViewById<View>(R.id.ivAli)!!.isSelected)
        assertEquals("需支付¥59", sheet.findViewById<TextView>(R.id.tvWechatTip)!!.text.toString())
        sheet.findViewById<View>(R.id.btConfirm)!!.performClick()
        // Confirming with a third-party way closes the submit screen, but the order is stored
        // unpaid: user 2, amount 59.00, pay_status 0.
        waitFor { a.isFinishing }
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        val order = server.state().rows("orders").last()
        assertEquals(listOf("2", "59.00", "0"), listOf("user", "amount", "pay_status").map { order[it].asString })
    }
}
