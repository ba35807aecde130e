/*
 * Shows a privacy agreement that cannot be closed by touching outside. Agreeing runs
 * onAgreeListener and stores false under "showPrivacyProtocol" in Hawk. Refusing closes the dialog
 * and, when the context is a MainActivity, finishes that activity. Two text views open the given
 * links in WebActivity when those links are set.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import com.dorronor.common.utils.dp2px
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.dialog_privacy_protocol_layout.*

class PrivacyProtocolDialog(private val mContext: Context,
                            private val content: String?,
                            private val link: String?,
                            private val privacyLink: String?,
                            var onAgreeListener: (() -> Unit)? = null)
    : Dialog(mContext, R.style.Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_protocol_layout)
        setCanceledOnTouchOutside(false)

        val width = context.resources.displayMetrics.widthPixels
        val window = window
        val attributes = window?.attributes
        val px = 26.dp2px(context)
        // Leaves a 26dp margin on each side. For example, if dp2px gives 78 on a 1080px-wide
        // screen, the width becomes 924.
        attributes?.width = (width - px * 2).toInt()
        window?.attributes = attributes

        tvContent.text = content
        tvDisagree.setOnClickListener {
            dismiss()
            (mContext as? MainActivity)?.finish()
        }
        tvAgree.setOnClickListener {
            dismiss()
            onAgreeListener?.invoke()
            // The flag is written after the listener runs and only on agree; refusing writes
            // nothing.
            Hawk.put("showPrivacyProtocol", false)
        }
        tvProtocol.setOnClickListener {
            // A null or empty link makes the tap do nothing.
            if (!link.isNullOrEmpty()) {
                context.startActivity(WebActivity.buildIntent(context, link))
            }
        }
        // Builds the label from two fixed pieces. Only the first piece is coloured #333333, so the
        // second keeps the view's own text colour.
        tvPrivacyProtocol.text = SpannableStringBuilder().append("与", ForegroundColorSpan(Color.parseColor("#333333")), SPAN_EXCLUSIVE_EXCLUSIVE).append("隐私政策")
        tvPrivacyProtocol.setOnClickListener {
            if (!privacyLink.isNullOrEmpty()) {
                context.startActivity(WebActivity.buildIntent(context, privacyLink))
            }
        }
    }

}
