/*
 * Shows one message passed in the starting Intent as its title, content and formatted time, and
 * reports it as read to the server as soon as it is shown. buildIntent stores the bean under the
 * key that onCreate reads back. Without a MessageBean in the extra, the screen keeps its empty
 * fields and no request is made.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MessageBean

import java.util.Date
import java.util.Objects

import kotlinx.android.synthetic.main.activity_message_detail.*

import org.json.JSONObject

class MessageDetailActivity : AppCompatActivity() {

    companion object {
        private const val INTENT_PARAM_MESSAGE = "message"

        /**
         * onCreate reads this extra with getSerializableExtra and a safe cast, so anything that is
         * not a MessageBean leaves the screen blank.
         */
        fun buildIntent(context: Context, message: MessageBean): Intent {
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra(INTENT_PARAM_MESSAGE, message)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)

        title_tv.setText(R.string.消息详情)
        back_iv.setOnClickListener { finish() }

        val message = intent.getSerializableExtra(INTENT_PARAM_MESSAGE) as? MessageBean
        if (message != null) {
            tvTitle.text = message.title
            tvMessage.text = message.content

            message.dateline?.let {
                // An empty string counts as digits-only but cannot be parsed
                if (it.isNotEmpty() && TextUtils.isDigitsOnly(it)) {
                    // dateline holds seconds, and Date expects milliseconds. For example,
                    // 1000000000 becomes 1000000000000 ms before it is formatted as yyyy-MM-dd
                    // HH:mm. A value that is not all digits leaves tvTime unchanged.
                    Date(it.toLong() * 1000).let { Utils.formatTime(it, "yyyy-MM-dd HH:mm") }.let { tvTime.text = it }
                }
            }

            readMessage(message)
        }
    }

    /**
     * Posts only message_id, with no is_all, to the same read endpoint MessageActivity uses. With
     * a null message the request body is an empty JSON object.
     */
    private fun readMessage(message: MessageBean?) {
        val param = JSONObject()
        if (message != null) {
            param.put("message_id", message.message_id)
        }

        HttpUtils.postUrlWithBaseResponse(this, "client/member/msg/readmsg", param.toString(), true, object : OnRequestSuccess<BaseResponse<Objects>>() {
            override fun onSuccess(url: String?, data: BaseResponse<Objects>?) {
                super.onSuccess(url, data)
                srlRefresh.autoRefresh()
            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
            }
        })
    }

}
