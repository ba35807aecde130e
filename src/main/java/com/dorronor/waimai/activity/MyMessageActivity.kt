package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MyMessageBean

/**
 * 我的消息
 */
class MyMessageActivity : SwipeBaseActivity() {
    val REQUEST_CODE_MESSAGE = 18

    override fun initView() {
        setContentView(R.layout.activity_my_message)
        findViewById<TextView>(R.id.title_tv).setText(R.string.str_我的消息)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }

    }

    /**
     * Reloads all sections when a screen started with REQUEST_CODE_MESSAGE returns RESULT_OK, so
     * read counts and dots refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MESSAGE) {
            initData()
        }
    }

    override fun initData() {
        requestData()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    private fun requestData() {
        // Empty body string: the request sends no parameters.
        HttpUtils.postUrlWithBaseResponse(this, "client/member/msg/index", "", true, object : OnRequestSuccess<BaseResponse<MyMessageBean>>() {
            override fun onSuccess(url: String?, data: BaseResponse<MyMessageBean>?) {
                super.onSuccess(url, data)
                data?.let {
                    // A response whose data field is null throws here; only a null response object
                    // is skipped.
                    fillData(it.data!!)
                }


            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
            }
        })
    }

    private fun fillData(data: MyMessageBean) {
        //订单消息
        val orderMsg = data.order_msg
        val vOrderPoint = findViewById<View>(R.id.vOrderPoint)
        // read_count is a string; the dot shows only when it parses above zero, so "0" or an
        // unparsable value hides it.
        vOrderPoint.visibility = if (Utils.parseInt(orderMsg.read_count) > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        //订单消息设置
        if (orderMsg.msg != null && orderMsg.msg!!.isNotEmpty()) {
            // Only the first entry of the list is shown.
            val msg = orderMsg.msg!![0]
            val tvOrderMsg = findViewById<TextView>(R.id.tvOrderMsg)
            tvOrderMsg.setText(msg.content)
            val tvOrderMsgTime = findViewById<TextView>(R.id.tvOrderMsgTime)
            tvOrderMsgTime.setText(Utils.convertDate(msg.dateline, "yyyy-MM-dd HH:mm"))
        } else {
            //没有提醒消息
            val tvOrderMsg = findViewById<TextView>(R.id.tvOrderMsg)
            tvOrderMsg.setText(R.string.暂无消息)

            val tvOrderMsgTime = findViewById<TextView>(R.id.tvOrderMsgTime)
            // Time is cleared so a previous load's timestamp does not linger beside the
            // placeholder.
            tvOrderMsgTime.setText("")
        }

        //其他消息
        val otherMsg = data.other_msg
        val vTipPoint = findViewById<View>(R.id.vTipPoint)
        vTipPoint.visibility = if (Utils.parseInt(otherMsg.read_count) > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (otherMsg.msg != null && otherMsg.msg!!.isNotEmpty()) {
            val msg = otherMsg.msg!![0]
            val tvTipMsg = findViewById<TextView>(R.id.tvTipMsg)
            tvTipMsg.setText(msg.content)
            val tvTipMsgTime = findViewById<TextView>(R.id.tvTipMsgTime)
            tvTipMsgTime.setText(Utils.convertDate(msg.dateline, "yyyy-MM-dd HH:mm"))

        } else {
            //没有提醒消息
            val tvTipsMsg = findViewById<TextView>(R.id.tvTipMsg)
            tvTipsMsg.setText(R.string.暂无消息)

            val tvOrderMsgTime = findViewById<TextView>(R.id.tvTipMsgTime)
            tvOrderMsgTime.setText("")
        }

        //消息通知
        val notice_msg = data.notice_msg


        //通知消息
        val vTipPoint3 = findViewById<View>(R.id.vTipPoint3)
        vTipPoint3.visibility = if (Utils.parseInt(notice_msg.read_count) > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Compared as a string, not parsed: any value other than exactly "0" takes this branch and
        // then requires notice_msg.msg to be non-null.
        if (notice_msg.read_count != "0") {
            val tvTipMsg = findViewById<TextView>(R.id.tvTipMsg3)
            tvTipMsg.setText(data.notice_msg.msg!!.title)
            val tvTipMsgTime = findViewById<TextView>(R.id.tvTipMsgTime3)
            tvTipMsgTime.setText(Utils.convertDate(data.notice_msg.msg!!.dateline, "yyyy-MM-dd HH:mm"))

        } else {
            //没有提醒消息
            val tvTipsMsg = findViewById<TextView>(R.id.tvTipMsg3)
            tvTipsMsg.setText(R.string.暂无消息)

            val tvOrderMsgTime = findViewById<TextView>(R.id.tvTipMsgTime3)
            tvOrderMsgTime.setText("")
        }


    }
}
