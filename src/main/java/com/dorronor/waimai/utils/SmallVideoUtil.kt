/*
 * Coordinates one small and one big VideoView through shared singleton state so that only one
 * plays at a time. setVideoPath and setBigVideoPath register each view, and start later identifies
 * the view by identity to pause the other one. The resume position lives in
 * Api.currentVideoPosition: pause writes it and start seeks to it. currentBigAGVideo must be
 * assigned before the state getters are read, and before pause runs on a playing view, or the
 * lateinit access throws.
 */
package com.dorronor.waimai.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import com.dorronor.common.utils.Api
import com.dorronor.waimai.video.AGVideo

object SmallVideoUtil {
    /**
     * Compared with === in start, so a different VideoView instance is never treated as the big
     * one.
     */
    var mVideoViewBig: VideoView? = null
    var mVideoViewSmall: VideoView? = null
    var mSmallMeidaController: MediaController? =
        null // 视频播放控制器(这里使用的系统的)
    var mBigMeidaController: MediaController? =
        null // 视频播放控制器(这里使用的系统的)
    var currentPosition = 0 //记录当前视频播放位置
    /**
     * Overwritten by both path setters and by each start, so it holds the value from the last view
     * touched.
     */
    var duration = 0 //记录当前视频的时长
    var isPlaying = false //是否正在播放
    @JvmStatic
    lateinit var currentBigAGVideo: AGVideo//记录当前大视频播放
    @JvmStatic
    lateinit var isMainVideoBack: String//记录主视频是否是返回(针对 首页-->主视频 情况)
    var firstIsVideo: Boolean = false //记录第一次是否是视频
    var isShowing: Boolean = false //记录小视频是否是展示状态

    //设置小视频是否显示
    fun setIsShowSmall(isShow: Boolean,smallVideo: VideoView) {
        // The flag is stored before acting, and start or pause then applies it to the given view.
        isShowing = isShow
        if (isShowing) {
            //小视频展示状态
            start(smallVideo)
        } else {
            pause(smallVideo)
        }
    }

    //初始化mVideoViewSmall和mSmallMeidaController
    fun setVideoPath(context: Context, url: String,videoSmall: VideoView) {
        val uri: Uri = Uri.parse(url)
        mSmallMeidaController = MediaController(context)
        //设置videoView与MediaController建立关联
        videoSmall.setMediaController(mSmallMeidaController)
        //设置视频路径
        videoSmall.setVideoURI(uri)
        //让videoView获取焦点
        videoSmall.requestFocus()
        // start reads duration again, so this value is replaced before it is used to decide on
        // seeking.
        duration = videoSmall.duration
        mVideoViewSmall = videoSmall
    }

    /**
     * 设置大视频播放
     */
    @JvmStatic
    fun setBigVideoPath(context: Context, url: String, videoBig: VideoView) {
        val uri: Uri = Uri.parse(url)
        mBigMeidaController = MediaController(context)
        //设置videoView与MediaController建立关联
        videoBig.setMediaController(mBigMeidaController)
        //设置视频路径
        videoBig.setVideoURI(uri)
        duration = videoBig.duration
        mVideoViewBig = videoBig
    }


    /**
     * JvmName gives Java callers getIsVideoPlaying. Each getter compares currentBigAGVideo.state
     * with one fixed constant.
     */
    @get:JvmName("getIsVideoPlaying")
    val isVideoPlaying: Boolean
        get() = currentBigAGVideo.state == 5//视频是否是播放状态
    @get:JvmName("getIsVideoPaused")
    val isVideoPaused: Boolean
        get() = currentBigAGVideo.state == 6

    @get:JvmName("getIsVideoFinished")
    val isVideoFinished: Boolean
        get() = currentBigAGVideo.state == 7

    //是否暂停状态  是用户手动点击暂停
    @get:JvmName("getIsMyManualClickPause")
    val isMyManualClickPause: Boolean
        get() = currentBigAGVideo.isMyManualClickPause()

    //隐藏大视频控制器
    @JvmStatic
    fun hideBigVideoController() {
        // Each controller is hidden independently, and an unset one is skipped.
        if (mBigMeidaController != null) {
            mBigMeidaController!!.setVisibility(View.GONE)
            Log.d("svu", "大视频控制器已被隐藏")
        }
        if (mSmallMeidaController != null) {
            mSmallMeidaController!!.setVisibility(View.GONE)
            Log.d("svu", "小视频控制器已被隐藏")
        }
    }


    /**
     * 播放视频 （如果在播放状态什么也不做，如果没在播放状态，正常播放）
     */
    @JvmStatic
    fun start(view: VideoView) {
        // A view that was never registered pauses neither view and still starts below.
        if (view === mVideoViewSmall) {
            pause(mVideoViewBig)
            Log.d("svu", "准备播放小视频")
            // Controllers are hidden only when the small view starts, not when the big one does.
            hideBigVideoController()
        } else if (view === mVideoViewBig) {
            pause(mVideoViewSmall)
            Log.d("svu", "准备播放大视频...")
        }
        duration = view.duration //获取当前播放视频的时长
        // For example, a saved position of 0, or one equal to the duration (60000 of 60000),
        // starts plainly. A saved position of 12000 takes the seek path.
        if (Api.currentVideoPosition.toInt() == 0 || Api.currentVideoPosition.toInt() == duration) { //  currentPosition == duration  说明上一次视频已经播放完
            if (!view.isPlaying) {
                view.start()
                Log.d("svu", "正常播放...")
            }
        } else { //如果 currentPosition != 0 说明新打开的视频不是第一次播放
            // For a view that is not yet prepared, the seek-complete listener removes itself on
            // first use and then starts playback only if the view is still idle.
            view.setOnPreparedListener { mp ->
                mp.setOnSeekCompleteListener { //判断当前的是否正在播放
                    mp.setOnSeekCompleteListener(null)
                    if (!view.isPlaying) {
                        view.start()
                        Log.d("svu", "跳转播放...")
                    }
                }
            }
            // An idle view seeks and starts at once. A view that is already playing is left as it
            // is.
            if (!view.isPlaying) {
                view.seekTo(Api.currentVideoPosition.toInt()) //跳转到指定位置
                view.start() //开始为跳转到指定位置播放
                Log.d("svu", "跳转播放...")
            }
        }
    }

    /**
     * 暂停视频
     */
    @JvmStatic
    fun pause(videoView: VideoView?) {
        // Only a playing view is paused, so an idle one leaves the saved position untouched.
        if (videoView != null && videoView.isPlaying) {
            // The position is saved before pausing so that start can resume there, and it is then
            // mirrored to currentBigAGVideo.
            Api.currentVideoPosition = videoView.currentPosition.toLong()
            videoView.pause()
            Log.d(
                "svu",
                "SmallVideoUtil暂停视频...currentPosition= " + Api.currentVideoPosition
            )
            Log.d(
                "svu",
                "SmallVideoUtil暂停视频...执行跳转= " + Api.currentVideoPosition
            )
            currentBigAGVideo.seekToPosition(Api.currentVideoPosition.toLong())
        }
    }

    /**
     * 销毁视频
     */
    @JvmStatic
    fun stop(videoSmall: VideoView){
        // The given view is suspended even if it is not registered. The fields are not cleared, so
        // start still matches these views by identity afterwards.
        videoSmall.suspend()
        if (mVideoViewBig != null) {
            mVideoViewBig!!.suspend()
            Log.d("svu", "大的视频被释放了...")
        }
        if (mVideoViewSmall != null) {
            mVideoViewSmall!!.suspend()
            Log.d("svu", "小的视频被释放了...")
        }
    }
}
