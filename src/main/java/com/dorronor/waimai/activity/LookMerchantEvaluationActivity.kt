/*
 * Shows an order's evaluation. The heading is filled at once from the comment_id and peitype
 * extras, and the shop score, delivery score and text come from one request.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.google.gson.JsonObject
import org.json.JSONObject

/**
 * The user's evaluation of an order ("comment_id"), for an order delivered the way "peitype" says:
 * its scores and words from client/waimai/order/comment_detail.
 */
class LookMerchantEvaluationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_evaluation)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.查看评价)
        findViewById<TextView>(R.id.tv_comment).text =
            getString(R.string.评价编号s, intent.getStringExtra("comment_id"), intent.getStringExtra("peitype"))
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/order/comment_detail",
            JSONObject().put("comment_id", intent.getStringExtra("comment_id")).toString(), true,
            object : OnRequestSuccess<BaseResponse<JsonObject>>() {
                override fun onSuccess(url: String?, data: BaseResponse<JsonObject>?) {
                    // Without data, the bars and the text keep their layout defaults.
                    val comment = data?.data ?: return
                    // The reply is read as a loose JSON object, so fields are taken by name:
                    // score, peisong_score and comment.
                    findViewById<RatingBar>(R.id.rb_shop).rating = comment["score"].asFloat
                    findViewById<RatingBar>(R.id.rb_peisong).rating = comment["peisong_score"].asFloat
                    findViewById<TextView>(R.id.tv_content).text = comment["comment"].asString
                }
            })
    }
}
