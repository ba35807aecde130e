/*
 * Wraps the Jzvd standard player so a host screen can take over its back and fullscreen buttons
 * and follow playback through one listener. The state and progress overrides let the base class
 * act first, then tell the listener. The button overrides hand the tap to the listener instead of
 * the default behaviour whenever a listener is set. manualPause is set by a tap on the start
 * button and cleared whenever playback starts.
 */
package com.dorronor.waimai.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import cn.jzvd.JzvdStd

/**
 * The goods video player: JzvdStd that reports its progress, play state and button taps to a
 * [JzVideoListener], and remembers whether the user paused it by hand.
 */
class AGVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {

    interface JzVideoListener {
        fun onCurrentPosiBack(currentPosi: Long)
        fun onClickFullscreen(videoUrl: String, currentPosi: Long)
        fun backClick()
        fun onBackClicked()
        fun onVideoPlaying()
        fun onVideoFinished()
        fun nextClick()
        fun selectPartsClick()
        fun speedClick()
        fun throwingScreenClick()
        fun onSeekProgressEvent(eventVal: Int)
        fun onClickReplay()
    }

    private var listener: JzVideoListener? = null
    private var manualPause = false

    fun setJzVideoListener(listener: JzVideoListener?) {
        this.listener = listener
    }

    /** True while the video is paused by a tap on its play button. */
    fun isMyManualClickPause() = manualPause

    fun seekToPosition(position: Long) {
        // Without a media engine yet, the position is kept in seekToInAdvance instead of being
        // dropped.
        mediaInterface?.seekTo(position) ?: run { seekToInAdvance = position }
    }

    fun setLoadingViewVisibilityGone() {
        loadingProgressBar.visibility = View.GONE
    }

    /** Shows the pause icon for STATE_PLAYING and the play icon for any other state. */
    fun setPlayAndPauseViewStatus(state: Int) {
        startButton.setImageResource(
            if (state == STATE_PLAYING) cn.jzvd.R.drawable.jz_click_pause_selector else cn.jzvd.R.drawable.jz_click_play_selector
        )
    }

    /** Leaves full screen at once. */
    fun backFullWithoutAnim() {
        if (screen == SCREEN_FULLSCREEN) gotoNormalScreen()
    }

    override fun onClick(v: View) {
        // Read before super.onClick changes the state, because a tap made while playing is the tap
        // that pauses.
        if (v.id == cn.jzvd.R.id.start) manualPause = state == STATE_PLAYING
        if (v.id == cn.jzvd.R.id.replay_text) listener?.onClickReplay()
        super.onClick(v)
    }

    override fun clickFullscreen() {
        // With a listener set, the call returns Unit, so the elvis branch runs only when no
        // listener is set.
        listener?.onClickFullscreen(jzDataSource.currentUrl.toString(), currentPositionWhenPlaying)
            ?: super.clickFullscreen()
    }

    override fun clickBack() {
        listener?.onBackClicked() ?: super.clickBack()
    }

    override fun clickBackTiny() {
        listener?.backClick() ?: super.clickBackTiny()
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        // Any start of playback clears the manual pause, including one that did not come from the
        // button.
        manualPause = false
        listener?.onVideoPlaying()
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        listener?.onVideoFinished()
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        listener?.onCurrentPosiBack(position)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)
        // Sends the bar's final progress value, not a time position.
        listener?.onSeekProgressEvent(seekBar.progress)
    }
}
