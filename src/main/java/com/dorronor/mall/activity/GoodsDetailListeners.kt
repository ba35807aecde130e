/*
 * Builds click handlers for the goods evaluation section. One opens a URL in the app's web page;
 * the other shows evaluation photos in a full-screen viewer backed by GlideSimpleLoader.
 */
package com.dorronor.mall.activity

import android.app.Activity
import android.net.Uri
import android.view.View
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.utils.GlideSimpleLoader
import com.github.ielse.imagewatcher.ImageWatcherHelper

/**
 * Opens the page with all evaluations of the goods inside the app.
 */
fun allEvaluationClickListener(url: String, activity: Activity) =
    View.OnClickListener { activity.startActivity(WebActivity.buildIntent(activity, url)) }

/**
 * Shows the tapped evaluation photo full screen; the others of the same evaluation can be swiped
 * to. The viewer is attached to the activity on the first tap.
 */
fun evaluationPhotoClickListener(photos: List<String>, activity: Activity): BaseListener<String> {
    val viewer by lazy { ImageWatcherHelper.with(activity, GlideSimpleLoader()) }
    return object : BaseListener<String> {
        override fun onItemClick(position: Int, t: String) {
            // Every URL is parsed to a Uri on each tap, and position, the index of the tapped
            // photo in photos, picks the one shown first.
            viewer.show(photos.map { Uri.parse(it) }, position)
        }
    }
}
