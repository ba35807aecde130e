/*
 * A centered dialog that asks which kind of friend payment to use. It reports the answer through
 * onSelectListener: false for the normal option, true for the other option. Either choice then
 * closes the dialog.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class SelectFriendTypeDialog(context: Context) : Dialog(context, R.style.Dialog) {

    /**
     * Left null means taps simply close the dialog.
     */
    var onSelectListener: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_friend_layout)
        if (window != null) {
            val attributes = window.attributes
            if (attributes != null) {
                attributes.gravity = Gravity.CENTER
                // Width is the screen width minus dp2px(50) on each side. For example, a 1080px
                // screen with dp2px returning 150 gives 780px.
                attributes.width = context.resources.displayMetrics.widthPixels - dp2px(50, context).toInt() * 2
                window!!.attributes = attributes
            }
        }
        findViewById<View>(R.id.v_friend_normal).setOnClickListener {
            onSelectListener?.invoke(false)
            dismiss()
        }
        findViewById<View>(R.id.v_friend_wechat).setOnClickListener {
            onSelectListener?.invoke(true)
            dismiss()
        }
    }
}
