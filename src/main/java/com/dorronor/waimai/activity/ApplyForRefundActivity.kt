/*
 * Lets the user enter a refund reason for an order and returns it to the caller. The phone number
 * passed through buildIntent is displayed and can be dialed from the call icon.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import kotlin.jvm.JvmStatic

class ApplyForRefundActivity : AppCompatActivity() {
    companion object {
        const val INTENT_PARAM_ORDERID = "orderId"
        const val INTENT_PARAM_PHONENUM = "phoneNum"
        const val INTENT_PARAM_REASON = "reason"

        @JvmStatic
        fun buildIntent(context: Context, orderId: String, phoneNum: String): Intent {
            val intent = Intent(context, ApplyForRefundActivity::class.java)
            intent.putExtra(INTENT_PARAM_ORDERID, orderId)
            intent.putExtra(INTENT_PARAM_PHONENUM, phoneNum)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_refund)
        findViewById<TextView>(R.id.title_tv).setText(R.string.申请退款)
        // Only the phone extra is read here; the order id stays in the intent untouched.
        findViewById<TextView>(R.id.tvPhoneNum).text = intent.getStringExtra(INTENT_PARAM_PHONENUM)

        findViewById<Button>(R.id.btSubmit).setOnClickListener {
            val reason = findViewById<EditText>(R.id.etReason).text.toString()
            // An empty reason shows a toast and keeps the screen open.
            if (TextUtils.isEmpty(reason)) {
                Toast.makeText(this, R.string.请输入申请理由, Toast.LENGTH_SHORT).show()
            } else {
                // The launching intent itself is returned as the result, so the caller gets
                // orderId and phoneNum back alongside the new reason extra.
                intent.putExtra(INTENT_PARAM_REASON, reason)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        findViewById<ImageView>(R.id.ivCall).setOnClickListener {
            // This dials whatever the phone view currently shows, which is the phoneNum extra, or
            // empty text if that extra was absent.
            Utils.dialPhone(this, findViewById<TextView>(R.id.tvPhoneNum).text.toString())
        }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
    }
}
