/*
 * Base of both errand modes. Subclasses supply only from, which sets the title, the pickup-address
 * hint and the order's "from" field. onCreate fills the fields from the launch extras. For an
 * order-again launch with an id, it asks client/paotui/order/detail for the old order and
 * overwrites the fields when that answers. The tip spinner lists the xiaofei extra and is hidden
 * when that list is empty. submit checks the required fields and posts to
 * client/paotui/order/create, then opens RunOrderDetailsActivity for the returned id and closes
 * the form.
 */
package com.dorronor.common.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.dorronor.common.model.RunOrderBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import org.json.JSONObject

/**
 * The errand order form: what to buy or send, where from and to, a phone and a tip from the
 * offered amounts. Ordering again fills it from the old order. A placed order opens its details.
 */
abstract class RunOrderFormActivity : AppCompatActivity() {

    /** "mai" or "song". */
    protected abstract val from: String

    /**
     * Extra keys shared by both generateIntent builders and by onCreate. Renaming one breaks the
     * handoff.
     */
    companion object {
        const val EXTRA_CONTENT = "content"
        const val EXTRA_FROM_ADDR = "from_addr"
        const val EXTRA_TO_ADDR = "to_addr"
        const val EXTRA_MOBILE = "mobile"
        const val EXTRA_XIAOFEI = "xiaofei"
        const val EXTRA_AGAIN = "again"
        const val EXTRA_ORDER_ID = "order_id"
    }

    /**
     * lazy keeps the result of the first lookup, so these views must not be touched before
     * setContentView in onCreate.
     */
    private val etContent by lazy { findViewById<EditText>(R.id.etContent) }
    private val etFromAddr by lazy { findViewById<EditText>(R.id.etFromAddr) }
    private val etToAddr by lazy { findViewById<EditText>(R.id.etToAddr) }
    private val etMobile by lazy { findViewById<EditText>(R.id.etMobile) }
    private val spXiaoFei by lazy { findViewById<Spinner>(R.id.spXiaoFei) }
    /**
     * Tip amounts as strings, in the order offered; a missing extra gives an empty list. The
     * spinner's position indexes this same list in submit.
     */
    private val xiaoFei by lazy { intent.getStringArrayListExtra(EXTRA_XIAOFEI) ?: arrayListOf() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_order_form)
        findViewById<TextView>(R.id.tvTitle).setText(if ("mai" == from) R.string.common_帮我买 else R.string.common_帮我送)
        etFromAddr.setHint(if ("mai" == from) R.string.common_购买地址 else R.string.common_取件地址)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        // The spinner shows each amount with a fixed prefix, but submit sends the raw string from
        // xiaoFei.
        spXiaoFei.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, xiaoFei.map { "小费 ¥$it" })
        // With no amounts the spinner has no selection, so selectedItemPosition is -1, getOrNull
        // returns null and submit sends "0".
        spXiaoFei.isVisible = xiaoFei.isNotEmpty()
        etContent.setText(intent.getStringExtra(EXTRA_CONTENT))
        etFromAddr.setText(intent.getStringExtra(EXTRA_FROM_ADDR))
        etToAddr.setText(intent.getStringExtra(EXTRA_TO_ADDR))
        etMobile.setText(intent.getStringExtra(EXTRA_MOBILE))
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID)
        // The extras are applied first. The detail request then overwrites the four text fields
        // when it answers. A response without data keeps the extras.
        if (intent.getBooleanExtra(EXTRA_AGAIN, false) && orderId != null) fillFrom(orderId)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { submit() }
    }

    private fun fillFrom(orderId: String) {
        HttpUtils.postUrlWithBaseResponse(this, "client/paotui/order/detail", JSONObject().put("order_id", orderId).toString(), false,
            object : OnRequestSuccess<BaseResponse<RunOrderBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<RunOrderBean>?) {
                    // Only the four text fields are restored. The tip spinner stays on its default
                    // entry.
                    data?.data?.let {
                        etContent.setText(it.content)
                        etFromAddr.setText(it.from_addr)
                        etToAddr.setText(it.to_addr)
                        etMobile.setText(it.mobile)
                    }
                }
            })
    }

    private fun submit() {
        // from_addr is optional. The other three need non-blank text, so a field holding only
        // spaces counts as empty.
        if (etContent.text.isBlank() || etToAddr.text.isBlank() || etMobile.text.isBlank()) {
            ToastUtil.show(R.string.common_请填写完整)
            return
        }
        val json = JSONObject()
            .put("from", from)
            .put("content", etContent.text.toString())
            .put("from_addr", etFromAddr.text.toString())
            .put("to_addr", etToAddr.text.toString())
            .put("mobile", etMobile.text.toString())
            .put("xiaofei", xiaoFei.getOrNull(spXiaoFei.selectedItemPosition) ?: "0")
        HttpUtils.postUrlWithBaseResponse(this, "client/paotui/order/create", json.toString(), true,
            object : OnRequestSuccess<BaseResponse<RunOrderBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<RunOrderBean>?) {
                    ToastUtil.show(R.string.common_下单成功)
                    // The details screen opens only when the response carries an order_id. The
                    // form closes either way.
                    data?.data?.order_id?.let { RunOrderDetailsActivity.startActivity(this@RunOrderFormActivity, it) }
                    finish()
                }
            })
    }
}
