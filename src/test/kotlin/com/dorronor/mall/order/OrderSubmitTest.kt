/*
 * Checks the order submit screen: the total it shows after each choice, the order it creates and
 * the payment that follows. reads() waits for the total to reach a text and returns what is shown,
 * so a mismatch fails in assertEquals with the real text. The created order is read back from the
 * server state as the last row of orders.
 */
package com.dorronor.mall.order

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.dialog.SelectCouponsDialog
import com.google.gson.JsonObject
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.mine.activity.ReceiveAddressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderSubmitTest : AppTestBase() {

    /**
     * Forces the row with !!, so a missing row throws.
     */
    private fun s(row: JsonObject?, field: String) = row!![field].asString

    /**
     * Returns the last shown dialog of type T, which is the one just opened even when an older one
     * is still listed.
     */
    private inline fun <reified T> shown(): T = ShadowDialog.getShownDialogs().last { it is T } as T

    @Test
    fun f1_submitRepricesEachChoiceCreatesTheOrderAndPays() {
        login()
        // As the group-buy page starts it for goods 5 (group price 29.90, freight 6)
        val intent = OrderSubmitActivity.buildIntent(RuntimeEnvironment.getApplication(), "5", null, 1, limitCount = Int.MAX_VALUE)
        val a = launch(OrderSubmitActivity::class.java, intent).get()
        val total = a.findViewById<TextView>(R.id.tv_order_price)
        fun reads(text: String) = waitFor { total.text.toString() == text }.let { total.text.toString() }
        // The platform red packet (3 off from 15) applies; the shop coupon needs 30
        assertEquals("¥32.9", reads("¥32.9"))
        assertEquals("收货人：小明  13800000001", a.findViewById<TextView>(R.id.tv_person_info).text.toString())
        a.findViewById<View>(R.id.iv_add).performClick()
        // For two pieces, 59.80 plus 6 less 3 is 62.8.
        assertEquals("¥62.8", reads("¥62.8"))
        a.findViewById<View>(R.id.tv_coupon_price).performClick()
        waitFor(100)
        // Choosing the first coupon takes another 5.00 off, from 62.8 to 57.8.
        shown<SelectCouponsDialog>().findViewById<RecyclerView>(R.id.rvList)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("¥57.8", reads("¥57.8"))
        a.findViewById<View>(R.id.vg_logistics).performClick()
        // The address screen is started for a result. The test launches it with that intent, taps
        // the second of the two addresses and feeds its result back to the submit screen.
        val pick = shadowOf(a).nextStartedActivityForResult
        val addresses = launch(ReceiveAddressActivity::class.java, pick.intent).get()
        addresses.findViewById<RecyclerView>(R.id.rv_list).let { waitFor { it.childCount == 2 }; it.getChildAt(1).performClick() }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(addresses).resultIntent)
        waitFor { a.findViewById<TextView>(R.id.tv_address_logistics).text.contains("建国路88号") }
        assertEquals("收货地址：北京市朝阳区建国路88号", a.findViewById<TextView>(R.id.tv_address_logistics).text.toString())
        a.findViewById<View>(R.id.tv_shop_consumption).performClick()
        // Choosing the shop option drops the 6 freight, from 57.8 to 51.8.
        assertEquals("¥51.8", reads("¥51.8"))
        a.findViewById<EditText>(R.id.et_mark).setText("下午取")
        a.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it is PaymentDialog } }
        shown<PaymentDialog>().findViewById<View>(R.id.btConfirm)!!.performClick()
        waitFor { a.isFinishing }

        val order = server.state().rows("orders").last()
        // The stored order has pei_type 2 from the shop option, the amount 51.80 and coupon 1.
        assertEquals(listOf("5", "2", "2", "51.80", "1", "1", "下午取"),
            listOf("product_id", "number", "pei_type", "amount", "order_status", "coupon_id", "remark").map { s(order, it) })
        // The balance pays the order, and 88.50 less 51.80 leaves 36.70.
        assertEquals("36.70", s(server.state().find("users", "uid", "1"), "money"))
        val next = nextStarted(a)!!
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        // After paying, the screen opens the order's link, taken from the server row, in the web
        // screen.
        assertEquals(s(order, "link"), next.getStringExtra("url"))
    }

    @Test
    fun f1_aCountOverTheBuyLimitIsRefusedAndRolledBack() {
        login()
        // A rush-buy of goods 3, two a person, one of them bought already
        val a = launch(OrderSubmitActivity::class.java, OrderSubmitActivity.buildIntent(RuntimeEnvironment.getApplication(), "3", "201", 1, limitCount = 2)).get()
        waitFor { a.findViewById<TextView>(R.id.tv_order_price).text.isNotEmpty() }
        a.findViewById<View>(R.id.iv_add).performClick()
        // With one already bought, a count of 2 would pass the limit. The add is refused, the
        // count stays at 1 and the add button is disabled.
        waitFor { ShadowToast.getTextOfLatestToast() == "每人限购2件" }
        assertEquals("每人限购2件", ShadowToast.getTextOfLatestToast())
        assertFalse(a.findViewById<View>(R.id.iv_add).isEnabled)
        a.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it is PaymentDialog } }
        // Submitting still works and stores the rolled-back count of 1.
        assertEquals("1", s(server.state().rows("orders").last(), "number"))
    }
}
