/*
 * Tests the group-buy detail page's three ways to order and the share page of a group order. Each
 * button's result is read from the Intent it started. Joining a listed group goes through
 * PinTuanListDialog and then PintuanTipDialog before OrderSubmitActivity opens. Submitting that
 * order must add a member to the group in mall_groups.
 */
package com.dorronor.mall.detail

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.PindanDetailActivity
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.dialog.PinTuanListDialog
import com.dorronor.mall.dialog.PintuanTipDialog
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class PintuanGoodsDetailsTest : AppTestBase() {

    @Test
    fun e2_groupBuyDetailBuysAloneStartsAGroupAndJoinsAListedOne() {
        login()
        val a = launch(PintuanGoodsDetailsActivity::class.java,
            PintuanGoodsDetailsActivity.buildIntent(RuntimeEnvironment.getApplication(), "5")).get()
        val actions = a.findViewById<ViewGroup>(R.id.llActionContainer)
        // Product "5" shows two actions: buy alone, which sets solebuy "1", and start a group,
        // which sets neither solebuy nor groupId.
        waitFor { actions.childCount == 2 }
        actions.getChildAt(0).performClick()
        var order = nextStarted(a)!!
        assertEquals("1", order.getStringExtra("solebuy"))
        actions.getChildAt(1).performClick()
        order = nextStarted(a)!!
        assertNull(order.getStringExtra("solebuy"))
        assertNull(order.getStringExtra("groupId"))

        a.findViewById<View>(R.id.tvViewMore).performClick()
        val list = (ShadowDialog.getLatestDialog() as PinTuanListDialog).findViewById<RecyclerView>(R.id.rvList)
        // The group list in the dialog fills asynchronously. The short pause lets its first row
        // exist before getChildAt(0) is used.
        waitFor(100)
        list.getChildAt(0).findViewById<View>(R.id.btJoinTeam).performClick()
        val tip = ShadowDialog.getLatestDialog() as PintuanTipDialog
        // The tip dialog must name the group's leader, 小红, before the join is confirmed.
        assertTrue(tip.findViewById<TextView>(R.id.tvTitle).text.contains("小红"))
        tip.findViewById<View>(R.id.btJoinTeam).performClick()
        order = nextStarted(a)!!
        assertEquals(OrderSubmitActivity::class.java.name, order.component!!.className)
        assertEquals("1", order.getStringExtra("groupId"))

        val submit = launch(OrderSubmitActivity::class.java, order).get()
        waitFor(500)
        submit.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting the order must raise group "1" to two members, with "1" as the second member.
        waitFor { server.state().find("mall_groups", "group_id", "1")["members"].asJsonArray.size() == 2 }
        assertEquals("1", server.state().find("mall_groups", "group_id", "1")["members"].asJsonArray[1].asString)
    }

    @Test
    fun e9_groupBuyOrderSharePageShowsTheGroup() {
        login("13800000002", "654321")
        // The second user opens order "5006". The page must show one member still missing, the
        // goods name and a generated QR image.
        val a = launch(PindanDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PindanDetailActivity::class.java).putExtra("orderId", "5006")).get()
        val status = a.findViewById<TextView>(R.id.tv_pindan_status)
        waitFor { status.text.isNotEmpty() }
        assertEquals("还差1人拼团成功", status.text.toString())
        assertEquals("零食大礼包", a.findViewById<TextView>(R.id.tv_goods_name).text.toString())
        assertNotNull(a.findViewById<ImageView>(R.id.iv_qr_code).drawable)
    }
}
