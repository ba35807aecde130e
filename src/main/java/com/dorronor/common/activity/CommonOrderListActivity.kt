/*
 * Shows one kind of order list, picked by an integer extra. buildIntent stores the type under
 * "order_type", and onCreate reads it back, sets the title and puts the matching fragment into the
 * content container. A missing or unknown type falls through to the takeaway list.
 */
package com.dorronor.common.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.common.fragment.Run_OrderFragment
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.TangShiOrderFragment
import com.dorronor.waimai.fragment.WaimaiOrderWithTitleFragment

class CommonOrderListActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun buildIntent(context: Context, orderType: Int): Intent {
            val intent = Intent(context, CommonOrderListActivity::class.java)
            intent.putExtra("order_type", orderType)
            return intent
        }

        @JvmField
        val ORDER_TYPE_WAIMAI = 18
        @JvmField
        val ORDER_TYPE_RUN = 19
        @JvmField
        val ORDER_TYPE_MALL = 20
        @JvmField
        val ORDER_TYPE_TANG_SHI = 21
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_order_list)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // With no extra the default is ORDER_TYPE_WAIMAI. Any value other than 19, 20 or 21, such
        // as 0 or 18, takes the else branch and gets the takeaway fragment built with false.
        val fragment: Fragment = when (intent.getIntExtra("order_type", ORDER_TYPE_WAIMAI)) {
            ORDER_TYPE_RUN -> {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.跑腿订单)
                Run_OrderFragment()
            }
            ORDER_TYPE_MALL -> {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.商城订单)
                AllOrderFragment.newInstance(true)
            }
            ORDER_TYPE_TANG_SHI -> {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.堂食订单)
                TangShiOrderFragment()
            }
            else -> {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.外卖订单)
                WaimaiOrderWithTitleFragment.newInstance(false)
            }
        }
        supportFragmentManager.beginTransaction().run{
            // The container id comes from the com.yimiaoss.waimai R class, not the
            // com.dorronor.waimai R used for the layout, so the two must resolve to the same id.
            replace(com.yimiaoss.waimai.R.id.fl_content, fragment)
            // commitNow applies the replace before onCreate returns, and it must not be combined
            // with addToBackStack. On recreation onCreate runs again, and this replace swaps any
            // restored fragment for a new one.
            commitNow()
        }
    }


}
