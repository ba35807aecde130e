/*
 * Opens the errand order form in its delivery mode, which gets a different pickup-address hint
 * from the buy mode. generateIntent adds a pickup address and a phone to what the buy mode passes.
 * Each extra is read once, in RunOrderFormActivity.onCreate.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Intent

/**
 * Errand: fetch something at one address and deliver it to another.
 */
class RunHelpDeloveryActivity : RunOrderFormActivity() {

    /**
     * Any value other than "mai" gets the delivery title, hint and list label.
     */
    override val from = "song"

    companion object {
        /**
         * again with orderId fills the form from that order.
         */
        @JvmStatic
        fun generateIntent(
            activity: Activity?, content: String?, fromAddr: String?, toAddr: String?, mobile: String?,
            xiaoFei: ArrayList<String>?, again: Boolean, orderId: String?
        ) = Intent(activity, RunHelpDeloveryActivity::class.java)
            .putExtra(EXTRA_CONTENT, content)
            .putExtra(EXTRA_FROM_ADDR, fromAddr)
            .putExtra(EXTRA_TO_ADDR, toAddr)
            .putExtra(EXTRA_MOBILE, mobile)
            .putStringArrayListExtra(EXTRA_XIAOFEI, xiaoFei)
            .putExtra(EXTRA_AGAIN, again)
            .putExtra(EXTRA_ORDER_ID, orderId)
    }
}
