/*
 * Waits one second, then on the UI thread starts the given player and hides its loading view if a
 * video is playing, or else calls the activity's loop check.
 */
package com.dorronor.mall.activity

import com.dorronor.waimai.utils.SmallVideoUtil
import com.dorronor.waimai.video.AGVideo

internal class PintuanOnActivityResultRunnable(
    private val agPlayer: AGVideo,
    private val activity: PintuanGoodsDetailsActivity
) : Runnable {
    override fun run() {
        // Blocks the running thread for one second, so it belongs on a background thread, not the
        // main thread.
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
