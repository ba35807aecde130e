/*
 * Builds the action-button row shared by the errand and takeaway order holders.
 */
package com.dorronor.common.adapter

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.model.CommonOrderItemBean
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R

/**
 * Fills container with one button per entry of labels (in that order) whose key the order enables
 * (button[key] == "1"); a tap reports prefix + key. The last button, the main action, is drawn in
 * the accent colour.
 */
internal fun AbsCommonOrderViewHolder.bindOrderButtons(
    container: LinearLayout,
    item: CommonOrderItemBean,
    prefix: String,
    labels: Map<String, Int>
) {
    // Rows are recycled, so the previous order's buttons must be removed before this order's are
    // added.
    container.removeAllViews()
    // Button order follows labels, not the server's map, and a null button map enables none.
    // Example: labels cancel, again and pay, with only cancel and pay at "1", give cancel then
    // pay, and pay is the main button.
    val keys = labels.keys.filter { item.button?.get(it) == "1" }
    keys.forEachIndexed { index, key ->
        val main = index == keys.size - 1
        container.addView(TextView(container.context).apply {
            setText(labels.getValue(key))
            textSize = 13f
            gravity = Gravity.CENTER
            setTextColor(if (main) 0xFFFF6A00.toInt() else 0xFF666666.toInt())
            setBackgroundResource(if (main) R.drawable.common_bg_order_button_main else R.drawable.common_bg_order_button)
            // Padding, height and margin are converted from dp for each button, using the row's
            // context.
            val padding = 12.dp2px(context).toInt()
            setPadding(padding, 0, padding, 0)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 28.dp2px(context).toInt()).apply {
                marginStart = 8.dp2px(context).toInt()
            }
            // The holder's listener is read at tap time, so a listener assigned after binding is
            // still reached.
            setOnClickListener { onActionClickListener?.invoke(prefix + key, item) }
        })
    }
}
