/*
 * Shows a pickup code in a centered dialog with its title, item count, type and formatted end
 * time. The code appears as a 400 by 400 QR image beside its text, and a used stamp over a layer
 * marks a used code. Everything is filled once in onCreate from the PickCodeInfo passed in.
 */
package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.utils.Utils
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.uuzuche.lib_zxing.activity.CodeUtils

class PickCodeDialog(context: Context, val data: PickCodeInfo) :
    Dialog(context, R.style.mall_base_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_pick_code_layout)
        window?.run {
            attributes?.apply {
                // Width leaves dp2px(40) on each side: on a 1080 px wide screen where that returns
                // 120, the width is 1080 - 240 = 840 px.
                width =
                    (this@PickCodeDialog.context.resources.displayMetrics.widthPixels - 2 * dp2px(40, this@PickCodeDialog.context)).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // Reassigning the attributes is what applies the new size to the window.
                this@run.attributes = this
            }
        }
        findViewById<TextView>(R.id.tvTitle).text = data.title
        findViewById<TextView>(R.id.tvCount).text =
            context.getString(R.string.mall_goods_count_format, data.count.toString())
        findViewById<TextView>(R.id.tvType).text = data.type
        findViewById<TextView>(R.id.tvEndTime).text = Utils.convertDate(
            data.endTime,
            context.getString(R.string.mall_pick_code_time)
        )
        // With a null code, the QR image and code text keep their layout defaults.
        data.code?.let {
            val mBitmap = CodeUtils.createImage(it, 400, 400, null)
            findViewById<ImageView>(R.id.ivPickCode).setImageBitmap(mBitmap)
            findViewById<TextView>(R.id.tvPickCode).text = it
        }
        // Both views are set either way, so their visibility always matches isUsed.
        if (data.isUsed) {
            findViewById<ImageView>(R.id.ivUsed).visibility = View.VISIBLE
            findViewById<View>(R.id.layer).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivUsed).visibility = View.GONE
            findViewById<View>(R.id.layer).visibility = View.GONE
        }

    }
}
