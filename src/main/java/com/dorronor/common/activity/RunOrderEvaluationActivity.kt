/*
 * Lets the user rate an errand order and leave a comment. A tap on submit reads the rating bar and
 * the comment at that moment. It posts them with the order_id extra to
 * client/paotui/order/comment. finish runs only inside onSuccess, so the screen closes only after
 * a successful response.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import org.json.JSONObject

/**
 * Rates an errand order (1 to 5 stars) with a comment.
 */
class RunOrderEvaluationActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity?, orderId: String?) {
            // orderId may be null. Android's JSONObject.put drops a null value, so the comment
            // request would then carry no order_id.
            activity?.startActivity(Intent(activity, RunOrderEvaluationActivity::class.java).putExtra("order_id", orderId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_order_evaluation)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.common_去评价)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val json = JSONObject()
                .put("order_id", intent.getStringExtra("order_id"))
                .put("score", findViewById<RatingBar>(R.id.rbScore).rating.toInt())
                .put("content", findViewById<EditText>(R.id.etComment).text.toString())
            HttpUtils.postUrlWithBaseResponse(this, "client/paotui/order/comment", json.toString(), true,
                object : OnRequestSuccess<BaseResponse<Any>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<Any>?) {
                        // A null response or message falls back to an empty string.
                        ToastUtil.show(data?.message ?: "")
                        finish()
                    }
                })
        }
    }
}
