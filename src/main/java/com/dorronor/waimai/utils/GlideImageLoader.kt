/*
 * Serves as the image loader of a youth banner, which calls displayImage once for each page with
 * that page's path.
 */
package com.dorronor.waimai.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 * Loads banner pages with Glide; [fill] crops each picture to fill its page, otherwise it is
 * fitted inside.
 */
class GlideImageLoader(private val fill: Boolean) : ImageLoader() {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // Set before loading, so the picture is scaled the same way from its first frame.
        imageView.scaleType = if (fill) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        Glide.with(context).load(path).into(imageView)
    }
}
