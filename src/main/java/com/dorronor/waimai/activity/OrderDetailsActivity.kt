/*
 * Shows one takeaway order. Its id arrives in the ORDER_ID extra and is displayed before anything
 * loads. The same id is posted to the order detail endpoint, and a reply with data fills the shop,
 * status, product lines, amount and time.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.ShopOrderModel
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import org.json.JSONObject

/**
 * A takeaway order, named by its id in [ORDER_ID], as client/waimai/order/detail gives it.
 */
open class OrderDetailsActivity : AppCompatActivity() {
    /**
     * Used both as the intent extra key and as the request field name.
     */
    companion object {
        const val ORDER_ID = "order_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.订单详情)
        // Shown straight from the intent, so the id is visible even if the request fails.
        findViewById<TextView>(R.id.tv_order_id).text = getString(R.string.订单号s, intent.getStringExtra(ORDER_ID))
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/order/detail", JSONObject().put("order_id", intent.getStringExtra(ORDER_ID)).toString(), true,
            object : OnRequestSuccess<BaseResponse<ShopOrderModel>>() {
                override fun onSuccess(url: String?, data: BaseResponse<ShopOrderModel>?) {
                    // With no data only the order number stays on screen.
                    val order = data?.data ?: return
                    findViewById<TextView>(R.id.tv_shop_title).text = order.shop_title
                    findViewById<TextView>(R.id.tv_status).text = order.status_label
                    // Orders keep products in groups; they are flattened into one line per
                    // product, such as a name, "x2" and the formatted price.
                    findViewById<TextView>(R.id.tv_products).text = order.products?.flatMap { it.product ?: emptyList() }
                        ?.joinToString("\n") { "${it.product_name} x${it.product_number} ${it.product_price.moneyFormat()}" }
                    findViewById<TextView>(R.id.tv_amount).text = order.amount.moneyFormat()
                    findViewById<TextView>(R.id.tv_time).text = order.time
                }
            })
    }
}
