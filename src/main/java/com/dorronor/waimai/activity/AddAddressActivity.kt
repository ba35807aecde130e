/*
 * Collects four address fields and posts them as one JSON object. A blank field stops the save
 * with a toast, and the screen closes only once the request succeeds.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import org.json.JSONObject

/**
 * The form for a new delivery address ("type" [ADD]): contact, phone, address and house number,
 * all required; saved to client/member/addr/create before it closes.
 */
class AddAddressActivity : AppCompatActivity() {
    companion object {
        const val ADD = "add"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.新增地址)
        findViewById<View>(R.id.bt_save).setOnClickListener {
            // Maps the request keys to their fields; mapOf keeps this order, so the JSON lists
            // contact, mobile, addr and house.
            val fields = mapOf("contact" to R.id.et_contact, "mobile" to R.id.et_mobile, "addr" to R.id.et_addr, "house" to R.id.et_house)
            // Only whitespace counts as blank here, yet the values are sent untrimmed.
            val empty = fields.values.any {
                findViewById<EditText>(it).text.isBlank()
            }
            if (empty) ToastUtil.show(getString(R.string.请填写完整地址)) else HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/create",
                JSONObject(fields.mapValues { findViewById<EditText>(it.value).text.toString() }).toString(), true,
                object : OnRequestSuccess<BaseResponse<Any>>() {
                    // Closing only on success keeps the typed fields on screen when the request
                    // fails.
                    override fun onSuccess(url: String?, data: BaseResponse<Any>?) = finish()
                })
        }
    }
}
