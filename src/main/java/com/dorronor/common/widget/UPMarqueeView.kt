/*
 * Turns a list of headline beans into one text line each inside a ViewFlipper, which slides them
 * up in turn using the marquee animations. Callers set the data and the listener, then call
 * setViews; setData alone changes nothing on screen. Each line's click reports its own bean to
 * whatever listener is set at the moment of the click.
 */
package com.dorronor.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewFlipper
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.waimai.R

/**
 * Headlines that scroll up one by one every few seconds; a tap reports the headline shown.
 */
class UPMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(bean: HpNewsRecommend.NewsInfoBean)
    }

    /**
     * Never null: a null list passed to setData becomes empty.
     */
    private var data: List<HpNewsRecommend.NewsInfoBean> = emptyList()
    private var onItemClickListener: OnItemClickListener? = null

    init {
        // Milliseconds between flips.
        flipInterval = 3000
        setInAnimation(context, R.anim.marquee_in)
        setOutAnimation(context, R.anim.marquee_out)
    }

    fun setData(items: List<HpNewsRecommend.NewsInfoBean>?) {
        data = items ?: emptyList()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    /**
     * Builds one line per headline and starts scrolling when there is more than one.
     */
    fun setViews() {
        // Stopping and clearing first lets setViews run again with new data without leaving old
        // lines or a running flip.
        stopFlipping()
        removeAllViews()
        data.forEach { bean ->
            addView(TextView(context).apply {
                text = bean.title
                textSize = 13f
                setTextColor(0xFF333333.toInt())
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setOnClickListener { onItemClickListener?.onItemClick(bean) }
            })
        }
        // A single headline or none stays still; an empty list leaves the view blank.
        if (data.size > 1) startFlipping()
    }
}
