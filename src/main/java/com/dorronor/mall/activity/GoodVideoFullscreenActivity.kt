/*
 * Plays one video full screen, starting from a URL and position passed in the launching intent,
 * and reports playback back through shared fields on Api. onCreate registers the player listener
 * first, then sets up and starts playback. The first playing callback seeks to the passed position
 * and re-applies a manual pause. Leaving through the player's back control saves the position and
 * pause state to Api before releasing all players and finishing.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.SmallVideoUtil
import com.dorronor.waimai.video.AGVideo
import com.dorronor.waimai.video.custommedia.JZMediaExo
import kotlinx.android.synthetic.main.activity_good_video_fullscreen.*

class GoodVideoFullscreenActivity : AppCompatActivity() {

    private var videoUrl: String? = ""
    // Filled from the "position" extra, which is 0 when absent.
    private var currentPosition:Long? = 0
    // Guards the seek so that only the first onVideoPlaying callback jumps to currentPosition;
    // later ones leave playback where it is.
    private var isFirstShow = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_video_fullscreen)

        isFirstShow = true

        videoUrl = intent.getStringExtra("url")
        currentPosition = intent.getLongExtra("position",0)


        logd("url == $videoUrl == 当前位置 == $currentPosition")


        my_video.setJzVideoListener(object :AGVideo.JzVideoListener{
            override fun onCurrentPosiBack(currentPosi: Long) {
                Log.d(Utils.TAG, "onCurrentPosiBack: 当前主播放器进度 == $currentPosi")
                // Every progress tick overwrites the shared position, so the value on Api follows
                // this player while it runs.
                Api.currentVideoPosition = currentPosi
            }

            override fun onClickFullscreen(videoUrl: String, currentPosi: Long) {
                Log.d(Utils.TAG, "onClickFullscreen: 点击了全屏播放 == $videoUrl  /n当前位置 == $currentPosi")

            }
            override fun backClick() {

            }

            override fun onBackClicked() {
                // The position and state are read before releaseAllVideos below, which releases
                // the player.
                val currentPos = my_video.currentPositionWhenPlaying

                /**
                 * 退出全屏的时候需要判断当前视频是不是手动暂停了状态
                 */

              Api.fullScreenIsManualPause =   my_video.state == Jzvd.STATE_PAUSE
                logd("检测到全屏播放器的状态为 == ${Api.fullScreenIsManualPause}")

                Api.currentVideoPosition = currentPos

                logd("当前进度 == $currentPos")
                Jzvd.releaseAllVideos()
                finish()
            }

            override fun onVideoPlaying() {
                logd("视频开始播放了....")


                if (isFirstShow) {
                    isFirstShow = false
                    currentPosition?.let {

                        my_video.seekToPosition(it)

                        // When the launching screen recorded a manual pause, this pauses playback
                        // right after the seek and resets the play/pause control to its normal
                        // state.
                        if (SmallVideoUtil.isMyManualClickPause) {
                            logd("全屏页面检测到用户手动点击了暂停状态...")
                            Jzvd.goOnPlayOnPause()
                            my_video.setPlayAndPauseViewStatus(Jzvd.STATE_NORMAL)
                        }
                    }
                }
            }

            override fun onVideoFinished() {
                logd("视频放完了 全屏页面...")

                /**
                 * 视频放完了 ,进度归零
                 */
                Api.currentVideoPosition = 0
            }

            override fun nextClick() {

            }

            override fun selectPartsClick() {

            }

            override fun speedClick() {

            }

            override fun throwingScreenClick() {

            }

            override fun onSeekProgressEvent(eventVal: Int) {
                logd("进度条点击事件 == $eventVal")
            }

            override fun onClickReplay() {
                Log.d(Utils.TAG, "onClickReplay: fullscreen 点击了重播 == ")
            }
        })

        val jzDataSource = JZDataSource(videoUrl,"")

        my_video.setUp(jzDataSource,Jzvd.SCREEN_NORMAL,JZMediaExo::class.java)

        // getLongExtra always yields a non-null value, so this block always runs and playback
        // starts at once.
        currentPosition?.let {
            my_video.startVideo()
        }




    }


    override fun onDestroy() {
        super.onDestroy()
        // Only this screen's player: the screen returned to may already play its own video.
        if (Jzvd.CURRENT_JZVD === my_video) Jzvd.releaseAllVideos()
    }

    companion object{
        /**
         * Debug logging under a fixed tag, used throughout this screen.
         */
        fun logd(str:String){
            Log.d("jyw",str)
        }
    }
}
