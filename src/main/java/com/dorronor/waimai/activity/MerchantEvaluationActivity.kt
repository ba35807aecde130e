/*
 * Shows one order so the user can rate it, then posts the rating. The order comes in whole as a
 * serialized extra, so no request is needed to fill the screen. The two rating bars start from the
 * order's default scores. The submit tap reads the bars and the comment box at that moment and
 * sends them with the order id. A successful reply shows its message and closes the screen.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.ProductModle
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.toFloatValue
import com.dorronor.waimai.R
import org.json.JSONObject
import java.io.Serializable

/**
 * Evaluating an order (the "model" extra): its shop, time and products, and the shop and delivery
 * scores, starting at the order's default scores, and a comment, sent to client/waimai/order/comment.
 */
class MerchantEvaluationActivity : AppCompatActivity() {

    class OrderInfoBean : Serializable {
        @JvmField var shop_logo: String? = null
        @JvmField var shop_title: String? = null
        @JvmField var products: ArrayList<ProductModle>? = null
        @JvmField var time: String? = null
        @JvmField var order_id: String? = null
        @JvmField var spend_number: String? = null
        @JvmField var jifen_total: String? = null
        @JvmField var pei_type: String? = null
        @JvmField var default_shop_score: String? = null
        @JvmField var default_peisong_score: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_evaluation)
        // A missing or wrong-typed extra gives an empty bean, so every view stays blank and the
        // submitted order_id is null.
        val order = intent.getSerializableExtra("model") as? OrderInfoBean ?: OrderInfoBean()
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.评价)
        findViewById<ImageView>(R.id.iv_shop_logo).loadImage(order.shop_logo)
        findViewById<TextView>(R.id.tv_shop_title).text = order.shop_title
        findViewById<TextView>(R.id.tv_time).text = order.time
        // Puts one product name per line; a null list leaves the text empty.
        findViewById<TextView>(R.id.tv_products).text = order.products?.joinToString("\n") { it.product_name.orEmpty() }
        findViewById<RatingBar>(R.id.rb_shop).rating = order.default_shop_score.toFloatValue()
        findViewById<RatingBar>(R.id.rb_peisong).rating = order.default_peisong_score.toFloatValue()
        findViewById<View>(R.id.tvSubmit).setOnClickListener {
            // Ratings are truncated to whole numbers, so a bar showing 3.5 stars sends 3.
            val json = JSONObject().put("order_id", order.order_id)
                .put("score", findViewById<RatingBar>(R.id.rb_shop).rating.toInt())
                .put("peisong_score", findViewById<RatingBar>(R.id.rb_peisong).rating.toInt())
                .put("content", findViewById<EditText>(R.id.etComment).text.toString())
            HttpUtils.postUrlWithBaseResponse(this, "client/waimai/order/comment", json.toString(), true,
                object : OnRequestSuccess<BaseResponse<Any>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<Any>?) {
                        // The toast shows an empty text when the reply has no message; the screen
                        // closes only on success, so a failed post keeps what the user typed.
                        ToastUtil.show(data?.message ?: "")
                        finish()
                    }
                })
        }
    }
}
