/*
 * Opens the errand order form in its buy mode. generateIntent packs the prefilled text, the
 * destination, the offered tip amounts and the order-again flag into the extras that
 * RunOrderFormActivity reads in onCreate.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Intent

/**
 * Errand: buy something for the user and bring it.
 */
class RunHelpBuyActivity : RunOrderFormActivity() {

    /**
     * Sent as the order's "from" field. The details screen and the list row compare it with "mai"
     * to pick the buy label.
     */
    override val from = "mai"

    companion object {
        /**
         * again with orderId fills the form from that order.
         */
        @JvmStatic
        fun generateIntent(
            activity: Activity?, content: String?, toAddr: String?, xiaoFei: ArrayList<String>?,
            again: Boolean, orderId: String?
        ) = Intent(activity, RunHelpBuyActivity::class.java)
            .putExtra(EXTRA_CONTENT, content)
            .putExtra(EXTRA_TO_ADDR, toAddr)
            .putStringArrayListExtra(EXTRA_XIAOFEI, xiaoFei)
            .putExtra(EXTRA_AGAIN, again)
            .putExtra(EXTRA_ORDER_ID, orderId)
    }
}
