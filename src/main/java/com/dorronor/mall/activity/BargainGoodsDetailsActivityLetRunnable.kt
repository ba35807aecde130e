/*
 * Sleeps one second on the calling thread, then starts the player on the UI thread. If video is
 * already reported playing, it hides the loading view; otherwise it hands off to the activity's
 * loop check.
 */
package com.dorronor.mall.activity

import com.dorronor.waimai.utils.SmallVideoUtil
import com.dorronor.waimai.video.AGVideo

class BargainGoodsDetailsActivityLetRunnable(private val agPlayer: AGVideo, private val activity: BargainGoodsDetailsActivity) : Runnable {
    override fun run() {
        Thread.sleep(1000)
        activity.runOnUiThread {
            agPlayer.startVideo()
            if (SmallVideoUtil.isVideoPlaying) {
                agPlayer.setLoadingViewVisibilityGone()
                QiangGouGoodsDetailActivity.logd("清理...")
            }else{
                activity.setLoopCheck()
            }
        }
    }
}
