/*
 * Shows one errand order read-only. onCreate sets the layout, then posts the order_id extra as
 * JSON to client/paotui/order/detail. When the response arrives, show copies its fields into the
 * text views. Until then, or if the response carries no data, the views keep the layout's
 * defaults.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.RunOrderBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import org.json.JSONObject

/**
 * One errand order as client/paotui/order/detail gives it.
 */
class RunOrderDetailsActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity?, orderId: String) {
            // The id travels under "order_id", the same key onCreate reads back to build the
            // request body.
            activity?.startActivity(Intent(activity, RunOrderDetailsActivity::class.java).putExtra("order_id", orderId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_order_details)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.common_订单详情)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        // startActivity always passes a non-null id, so the body has the form {"order_id":"..."}.
        val json = JSONObject().put("order_id", intent.getStringExtra("order_id")).toString()
        HttpUtils.postUrlWithBaseResponse(this, "client/paotui/order/detail", json, true,
            object : OnRequestSuccess<BaseResponse<RunOrderBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<RunOrderBean>?) {
                    // Both the response and its data may be null, and then show is skipped.
                    data?.data?.let { show(it) }
                }
            })
    }

    private fun show(order: RunOrderBean) {
        findViewById<TextView>(R.id.tvStatus).text = order.status_label
        // As in the form, any from other than "mai" gets the delivery label.
        findViewById<TextView>(R.id.tvType).setText(if ("mai" == order.from) R.string.common_帮我买 else R.string.common_帮我送)
        findViewById<TextView>(R.id.tvContent).text = order.content
        findViewById<TextView>(R.id.tvFromAddr).text = order.from_addr
        findViewById<TextView>(R.id.tvToAddr).text = order.to_addr
        findViewById<TextView>(R.id.tvMobile).text = order.mobile
        // pei_amount goes through moneyFormat here, the same as in the errand list row.
        findViewById<TextView>(R.id.tvAmount).text = order.pei_amount.moneyFormat()
        findViewById<TextView>(R.id.tvTime).text = order.time
    }
}
