package com.dorronor.order

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.AppTestBase
import com.dorronor.common.adapter.CommonOrderListAdapter
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ContainerActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class OrderListTest : AppTestBase() {

    private fun openOrders(): FragmentActivity {
        login()
        return launch(ContainerActivity::class.java, ContainerActivity.buildIntent(RuntimeEnvironment.getApplication(), "order")).get()
    }

    private fun adapter(act: FragmentActivity) = act.findViewById<RecyclerView>(R.id.rvList).adapter as CommonOrderListAdapter

    /** The row of the order, bound by the list's own adapter. */
    private fun row(act: FragmentActivity, orderId: String): View {
        val adapter = adapter(act)
        val pos = adapter.data.indexOfFirst { it.order_id == orderId }
        val holder = adapter.createViewHolder(act.findViewById(R.id.rvList), adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    private fun buttons(row: View) = row.findViewById<LinearLayout>(R.id.ll_bottom_container).let { c ->
        (0 until c.childCount).map { (c.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun g1_orderListShowsEveryKindPagedWithTheButtonsItsStateAllows() {
        val act = openOrders()
        waitFor { adapter(act).data.size == 10 }
        act.findViewById<SmartRefreshLayout>(R.id.srlRefresh).autoLoadMore()
        waitFor { adapter(act).data.size == 13 }
        assertEquals(setOf(18, 19, 20, 21), (0 until 13).map { adapter(act).getItemViewType(it) }.toSet())
        val unpaid = row(act, "1002")
        assertEquals("待支付", unpaid.findViewById<TextView>(R.id.tv_order_status).text.toString())
        assertEquals(listOf("取消订单", "去支付"), buttons(unpaid))
        assertEquals(listOf("申请退款", "申请客服介入", "催单", "确认收货"), buttons(row(act, "1001")))
        assertEquals(listOf("取消订单", "催单"), buttons(row(act, "2001")))
    }
}
