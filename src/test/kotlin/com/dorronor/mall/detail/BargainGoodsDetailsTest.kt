/*
 * Tests starting a bargain from the bargain goods page and the progress view of an existing
 * bargain. cut() opens the goods page for an id, waits for the action buttons and clicks the first
 * one. The next screen then depends on the product: the bargain page opens directly, or
 * SelectAddressDialog appears first. The results are read from the intent started after the goods
 * activity finishes and from the mall_cuts table.
 */
package com.dorronor.mall.detail

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.mall.activity.BargainDetailsActivity
import com.dorronor.mall.activity.BargainGoodsDetailsActivity
import com.dorronor.mall.dialog.SelectAddressDialog
import com.dorronor.waimai.activity.AddAddressActivity
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class BargainGoodsDetailsTest : AppTestBase() {

    /**
     * The caller must be logged in beforehand for the bargain to start.
     */
    private fun cut(id: String): BargainGoodsDetailsActivity {
        val a = launch(BargainGoodsDetailsActivity::class.java,
            BargainGoodsDetailsActivity.buildIntent(RuntimeEnvironment.getApplication(), id)).get()
        val actions = a.findViewById<ViewGroup>(R.id.llActionContainer)
        waitFor { actions.childCount > 0 }
        // The first action is the start-bargain button. The 300 ms pause lets the click's work run
        // before the caller checks for a dialog or a finishing activity.
        actions.getChildAt(0).performClick()
        waitFor(300)
        return a
    }

    @Test
    fun e3_startsABargainInStoreAndWithADeliveryAddress() {
        login()
        // Product "8" starts at once and finishes the goods page. It opens bargain log "3", stored
        // with is_ziti "1", which is the in-store case.
        var a = cut("8")
        waitFor { a.isFinishing }
        var page = nextStarted(a)!!
        assertEquals(BargainDetailsActivity::class.java.name, page.component!!.className)
        assertEquals("3", page.getStringExtra("logId"))
        assertEquals("1", server.state().find("mall_cuts", "log_id", "3")["is_ziti"].asString)

        // The second user first adds an address, with every field set to 小红. The dialog for
        // product "7" then lists two addresses.
        login("13800000002", "654321")
        val add = launch(AddAddressActivity::class.java).get()
        listOf(R.id.et_contact, R.id.et_mobile, R.id.et_addr, R.id.et_house).forEach { add.findViewById<EditText>(it).setText("小红") }
        add.findViewById<Button>(R.id.bt_save).performClick()
        waitFor { add.isFinishing }
        a = cut("7")
        val address = ShadowDialog.getLatestDialog() as SelectAddressDialog
        assertEquals(2, address.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
        address.findViewById<Button>(R.id.btBtn).performClick()
        waitFor { a.isFinishing }
        page = nextStarted(a)!!
        assertEquals("4", page.getStringExtra("logId"))
        // Confirming the dialog stores the new log "4" with addr_id "3".
        assertEquals("3", server.state().find("mall_cuts", "log_id", "4")["addr_id"].asString)
    }

    @Test
    fun e8_bargainPageShowsItsProgress() {
        val a = launch(BargainDetailsActivity::class.java,
            BargainDetailsActivity.buildIntent(RuntimeEnvironment.getApplication(), "1")).get()
        waitFor { a.findViewById<TextView>(R.id.tvGoodsName).text == "蓝牙耳机" }
        // For bargain "1", one friend has cut 43.00 and the price after the bargain reads ¥86. The
        // page shows three images and one helper.
        assertEquals("已有 1 位好友帮砍，共砍掉 43.00 元", a.findViewById<TextView>(R.id.tvBargainTip).text.toString())
        assertEquals("砍成价¥86", a.findViewById<TextView>(R.id.tvPriceAfterBargain).text.toString())
        assertEquals(3, a.findViewById<ViewGroup>(R.id.llImages).childCount)
        assertEquals(1, a.findViewById<ViewGroup>(R.id.llUser).childCount)
    }
}
