/*
 * Sleeps one second, then on the UI thread starts the player and either hides its loading view
 * when a video is playing or hands control back to the activity's setLoopCheck.
 */
package com.dorronor.mall.activity

import com.dorronor.waimai.utils.SmallVideoUtil
import com.dorronor.waimai.video.AGVideo

internal class QiangGouOnActivityResultRunnable(
    private val agPlayer: AGVideo,
    private val activity: QiangGouGoodsDetailActivity
) : Runnable {
    override fun run() {
        // Blocks the thread it runs on for one second, so it must not run on the main thread.
        Thread.sleep(1000)
        activity.runOnUiThread {
            agPlayer.startVideo()
            if (SmallVideoUtil.isVideoPlaying) {
                agPlayer.setLoadingViewVisibilityGone()
                QiangGouGoodsDetailActivity.logd("清理...")
            } else {
                activity.setLoopCheck()
            }
        }

    }
}
