/*
 * Sleeps two seconds off the UI thread, then checks on the UI thread whether video is playing. If
 * so, it hides the big player's loading view; otherwise it asks the activity to schedule another
 * check.
 */
package com.dorronor.mall.activity

import com.dorronor.waimai.utils.SmallVideoUtil

class BargainGoodsDetailsActivityLoopCheckRunnable(private val activity: BargainGoodsDetailsActivity) : Runnable {
    override fun run() {
        Thread.sleep(2000)
        activity.runOnUiThread {
            if (SmallVideoUtil.isVideoPlaying) {
                SmallVideoUtil.currentBigAGVideo.setLoadingViewVisibilityGone()
                QiangGouGoodsDetailActivity.logd("清理...")
            }else{
                activity.setLoopCheck()
            }
        }
    }
}
