/*
 * Drives the goods detail screen against the fake server, checking both the views and the rows the
 * server state records. Each test opens a goods id through open(), which waits until the action
 * bar is built. It then taps the collect, share, spec and coupon controls. In the spec dialog
 * flows, a value is picked in the first row of the RecyclerView, the list is given time to rebind,
 * and then the second row is used, so the short waits between taps matter. Goods 3 is the rush-buy
 * that gets bought, goods 4 offers a reminder instead of a buy button, and goods 1 is the plain
 * goods.
 */
package com.dorronor.mall.detail

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorronor.AppTestBase
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.QiangGouGoodsDetailActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.CouponseDialog
import com.dorronor.mall.dialog.SpecificationsDialog
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class QiangGouGoodsDetailTest : AppTestBase() {

    /**
     * Starts the detail screen for the given id and returns only once the action container has
     * children, because the tests tap child 0 right away.
     */
    private fun open(id: String): QiangGouGoodsDetailActivity {
        val a = launch(QiangGouGoodsDetailActivity::class.java,
            QiangGouGoodsDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), id)).get()
        waitFor { a.findViewById<ViewGroup>(R.id.llActionContainer).childCount > 0 }
        return a
    }

    /**
     * Reads a TextView's text as a String, so the asserts compare plain strings rather than spans.
     */
    private fun text(a: QiangGouGoodsDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun e1_rushBuyDetailCollectsRemindsSharesAndBuys() {
        val a = open("3")
        assertEquals("鲜榨橙汁", text(a, R.id.tvGoodsDesc))
        assertTrue(text(a, R.id.tvPrice).contains("9.9"))
        assertEquals(2, a.findViewById<ViewGroup>(R.id.llCoupons).childCount)
        assertEquals("鲜果小铺", text(a, R.id.tvShopName))

        val collect = a.findViewById<TextView>(R.id.tvCollection)
        collect.performClick()
        // Collecting while logged out starts the login screen instead of calling the server, and
        // the class name of the started intent carries "Login".
        assertTrue(nextStarted(a)!!.component!!.className.contains("Login"))
        login("13800000002", "654321")
        collect.performClick()
        // The selection flag flips only after the server answers, so this wait comes before the
        // toast is read.
        waitFor { collect.isSelected }
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        // The server stores the collect under the goods id, with the type mall_product.
        assertTrue(server.state().rows("collects").any { it["can_id"].asString == "3" && it["type"].asString == "mall_product" })

        a.findViewById<android.view.View>(R.id.ivShare).performClick()
        // The share dialog shows asynchronously. It is dismissed so that the spec dialog opened
        // next is the latest one.
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        ShadowDialog.getLatestDialog().dismiss()

        // Here child 0 of the action container is the buy button, and tapping it opens the spec
        // dialog at once.
        a.findViewById<ViewGroup>(R.id.llActionContainer).getChildAt(0).performClick()
        val spec = ShadowDialog.getLatestDialog() as SpecificationsDialog
        val rows = spec.findViewById<RecyclerView>(R.id.rvList)!!
        // Gives the list time to bind before its rows are read. Picking a value rebinds the list,
        // hence the second wait.
        waitFor(100)
        (rows.getChildAt(0).findViewById<ViewGroup>(R.id.flTag)).getChildAt(1).performClick()
        waitFor(100)
        // One tap on add in the count row takes the count from 1 to 2, and the order intent
        // carries that as number.
        rows.getChildAt(1).findViewById<Button>(R.id.btAdd).performClick()
        spec.findViewById<Button>(R.id.btConfirm)!!.performClick()
        val order = nextStarted(a)!!
        assertEquals(OrderSubmitActivity::class.java.name, order.component!!.className)
        // Picking the second value of the first row selects stock 202.
        assertEquals("202", order.getStringExtra("stockId"))
        assertEquals(2, order.getIntExtra("number", 0))

        val before = open("4")
        // For goods 4, the first action is the reminder label rather than a buy button.
        val tip = before.findViewById<ViewGroup>(R.id.llActionContainer).getChildAt(0) as TextView
        assertEquals("活动提醒", tip.text.toString())
        tip.performClick()
        // The label changes only after the server has stored the reminder, so the row check
        // follows the wait.
        waitFor { (before.findViewById<ViewGroup>(R.id.llActionContainer).getChildAt(0) as TextView).text != "活动提醒" }
        assertTrue(server.state().rows("mall_warns").any { it["product_id"].asString == "4" })
    }

    @Test
    fun e4_claimsAShopCouponOnceFromTheGoodsPage() {
        login()
        val a = open("3")
        // Each opening shows a fresh coupon dialog, so the dialog is cast and its list looked up
        // again after every tap.
        a.findViewById<android.view.View>(R.id.tvGetCoupons).performClick()
        var rows = (ShadowDialog.getLatestDialog() as CouponseDialog).findViewById<RecyclerView>(R.id.rvCoupons)!!
        waitFor(100)
        // Row 0 cannot be claimed by this user, while row 1 can.
        assertFalse(rows.getChildAt(0).isEnabled)
        assertTrue(rows.getChildAt(1).isEnabled)
        rows.getChildAt(1).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // Lets the dialog and the list settle after the toast before the dialog is reopened.
        waitFor(300)
        a.findViewById<android.view.View>(R.id.tvGetCoupons).performClick()
        rows = (ShadowDialog.getLatestDialog() as CouponseDialog).findViewById<RecyclerView>(R.id.rvCoupons)!!
        waitFor(100)
        // After the claim, the reopened dialog shows the same coupon disabled, and tapping it
        // again must not claim it a second time.
        assertFalse(rows.getChildAt(1).isEnabled)
        rows.getChildAt(1).performClick()
        waitFor(300)
        // Exactly one coupon row for uid 1 and coupon 2 shows that the disabled row sent nothing.
        assertEquals(1, server.state().rows("coupons").count { it["uid"].asString == "1" && it["coupon_id"].asString == "2" })
    }

    @Test
    fun e5_specDialogShowsPriceRangeDisablesSoldOutAndCapsCount() {
        login("13800000002", "654321")
        // Goods 1 has stock items at several prices, so before any pick the dialog shows the
        // lowest and the highest joined by a dash.
        val plain = open("1")
        plain.findViewById<android.view.View>(R.id.tvSpecifications).performClick()
        var spec = ShadowDialog.getLatestDialog() as SpecificationsDialog
        waitFor(100)
        assertEquals("¥39.9-¥72.9", spec.findViewById<TextView>(R.id.tvGoodsPrice)!!.text.toString())
        var rows = spec.findViewById<RecyclerView>(R.id.rvList)!!
        rows.getChildAt(0).findViewById<ViewGroup>(R.id.flTag).getChildAt(1).performClick()
        waitFor(100)
        // With the second value of the first row picked, the second value of the next row is
        // disabled as a sold-out combination, and confirm stays disabled.
        assertFalse(rows.getChildAt(1).findViewById<ViewGroup>(R.id.flTag).getChildAt(1).isEnabled)
        assertFalse(spec.findViewById<Button>(R.id.btConfirm)!!.isEnabled)

        val rush = open("3")
        rush.findViewById<android.view.View>(R.id.tvSpecifications).performClick()
        spec = ShadowDialog.getLatestDialog() as SpecificationsDialog
        rows = spec.findViewById<RecyclerView>(R.id.rvList)!!
        waitFor(100)
        // Goods 3 caps the count at 2. The first tap on add raises 1 to 2, and the other two taps
        // are refused with the maximum-reached toast.
        rows.getChildAt(0).findViewById<ViewGroup>(R.id.flTag).getChildAt(0).performClick()
        waitFor(100)
        repeat(3) { rows.getChildAt(1).findViewById<Button>(R.id.btAdd).performClick() }
        assertEquals("2", rows.getChildAt(1).findViewById<TextView>(R.id.tvCount).text.toString())
        assertEquals("已达到可购买的最大数量", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun e5_specDialogKeepsAnInStockValueEnabledBesideTwoSoldOutCombinations() {
        // The stock items are the live JsonObjects of the server state, so addProperty changes
        // what the server sends the next time the screen loads.
        val stock = server.state().find("mall_products", "product_id", "1")["stock_items"].asJsonArray.map { it.asJsonObject }
        // Zeroes the combinations 1_4 and 2_3 and keeps 2_4 in stock with 5. This runs before
        // open, so the detail already sees the new stock.
        mapOf("1_4" to "0", "2_3" to "0", "2_4" to "5").forEach { (k, n) -> stock.first { it["stock_name"].asString == k }.addProperty("stock", n) }
        val a = open("1")
        a.findViewById<android.view.View>(R.id.tvSpecifications).performClick()
        val rows = (ShadowDialog.getLatestDialog() as SpecificationsDialog).findViewById<RecyclerView>(R.id.rvList)!!
        waitFor(100)
        // Once the first value of the first row is picked, only the combinations that include that
        // pick decide which values of the second row stay enabled.
        rows.getChildAt(0).findViewById<ViewGroup>(R.id.flTag).getChildAt(0).performClick()
        waitFor(100)
        assertTrue(rows.getChildAt(1).findViewById<ViewGroup>(R.id.flTag).getChildAt(0).isEnabled)
        assertFalse(rows.getChildAt(1).findViewById<ViewGroup>(R.id.flTag).getChildAt(1).isEnabled)
    }

    @Test
    fun e6_posterCardSharesTheSharersLinkToWeChat() {
        login()
        val a = open("1")
        // The poster card opened from cvShare carries the goods name and a WeChat option.
        a.findViewById<android.view.View>(R.id.cvShare).performClick()
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val card = ShadowDialog.getLatestDialog() as ActivityDetailDialog
        assertEquals("坚果礼盒", card.findViewById<TextView>(R.id.tv_goods_name)!!.text.toString())
        card.findViewById<android.view.View>(R.id.tv_wx)!!.performClick()
        val wx = nextStarted(a)!!
        // The WeChat option starts an intent aimed at this package, and its text holds the
        // sharer's uid and the goods id.
        assertEquals("com.tencent.mm", wx.`package`)
        assertTrue(wx.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("share_uid=1&product_id=1"))
    }

    @Test
    fun e6_commissionShareAfterThePlainShareSendsTheSharersLink() {
        login()
        val a = open("1")
        a.findViewById<android.view.View>(R.id.ivShare).performClick()
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }
        val plain = ShadowDialog.getLatestDialog()
        plain.dismiss()
        a.findViewById<android.view.View>(R.id.cvShare).performClick()
        // A dismissed dialog stays the latest dialog, so the wait also requires a different
        // instance before the tap.
        waitFor { ShadowDialog.getLatestDialog().let { it is ActivityDetailDialog && it !== plain } }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_wx)!!.performClick()
        // Opening the plain share first must not drop the sharer's uid from the link of the later
        // commission share.
        assertTrue(nextStarted(a)!!.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.contains("share_uid=1&"))
    }
}
