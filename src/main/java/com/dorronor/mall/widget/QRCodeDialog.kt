/*
 * A dialog holding one square image view, 240 dp with a white 12 dp border. The picture is fetched
 * with Glide each time the dialog starts, from the url set last.
 */
package com.dorronor.mall.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows a shop's QR code picture; a tap outside closes it.
 */
class QRCodeDialog(context: Context) : Dialog(context) {
    private var url: String? = null
    private val image = ImageView(context).apply {
        setBackgroundColor(Color.WHITE)
        val padding = 12.dp2px(context).toInt()
        setPadding(padding, padding, padding, padding)
    }

    init {
        val size = 240.dp2px(context).toInt()
        setContentView(image, ViewGroup.LayoutParams(size, size))
        setCanceledOnTouchOutside(true)
    }

    /**
     * Takes effect on the next start, so set it before calling show.
     */
    fun setQRCodeUrl(url: String?) {
        this.url = url
    }

    override fun onStart() {
        super.onStart()
        Glide.with(context).load(url).into(image)
    }
}
