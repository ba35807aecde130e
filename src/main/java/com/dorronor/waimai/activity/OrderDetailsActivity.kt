package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

/**
 * A takeaway order, named by its id in [ORDER_ID].
 */
open class OrderDetailsActivity : AppCompatActivity() {
    companion object {
        const val ORDER_ID = "order_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.订单详情)
        findViewById<TextView>(R.id.tv_order_id).text = getString(R.string.订单号s, intent.getStringExtra(ORDER_ID))
    }
}
