/*
 * Waits two seconds, then on the UI thread hides the current big video's loading view while a
 * video plays, or else calls setLoopCheck on the activity.
 */
package com.dorronor.mall.activity

import com.dorronor.waimai.utils.SmallVideoUtil

internal class QiangGouLoopCheckRunnable(private val activity: QiangGouGoodsDetailActivity) :
    Runnable {
    override fun run() {
        // Sleeps the calling thread, so this must run on a background thread.
        Thread.sleep(2000)
        activity.runOnUiThread {
            if (SmallVideoUtil.isVideoPlaying) {
                SmallVideoUtil.currentBigAGVideo.setLoadingViewVisibilityGone()
                QiangGouGoodsDetailActivity.logd("清理...")
            } else {
                activity.setLoopCheck()
            }
        }

    }
}
