/*
 * Bitmap helpers: one loads a remote picture into a view's background through Glide, and the other
 * renders a string as a QR code bitmap.
 */
package com.dorronor.mall.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object BitmapUtils {

    /**
     * Loads the picture at url and makes it the view's background.
     */
    @JvmStatic
    fun setBitmapDrawable(view: View, url: String?) {
        Glide.with(view).asBitmap().load(url).into(object : CustomViewTarget<View, Bitmap>(view) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The loaded bitmap replaces any earlier background, wrapped with the view's
                // resources so it takes the screen density.
                view.background = BitmapDrawable(view.resources, resource)
            }

            // A failed load leaves the current background as it is.
            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * A size x size QR code of content, black on white, or null when there is nothing to encode.
     */
    @JvmStatic
    fun createQRCode(content: String?, size: Int): Bitmap? {
        if (content.isNullOrEmpty()) return null
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        // Fills pixels row by row: index it sits at column it % size and row it / size, so with
        // size 400 index 401 is column 1 of row 1.
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
