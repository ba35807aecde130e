/*
 * Feeds a MagicIndicator common navigator with one scaling, colour-fading title per category and
 * an orange line indicator. Categories pile up in mData through addData, which asks the navigator
 * to rebuild. Each title's click reports its category and index to onCateSelectListener, so
 * whoever sets that callback handles the page switch.
 */
package com.dorronor.common.adapter

import android.content.Context

import androidx.core.content.ContextCompat

import com.dorronor.common.model.CateInfoBean
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class CateNavigatorAdapter : CommonNavigatorAdapter() {
    private val mData = arrayListOf<CateInfoBean>()
    var onCateSelectListener: ((CateInfoBean, Int) -> Unit)? = null

    /**
     * Appends instead of replacing, so two calls show both lists; a null list is ignored and no
     * refresh happens.
     */
    fun addData(data: List<CateInfoBean>?) {
        data ?: return
        mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        val item = mData[index]
        val simplePagerTitleView = ScaleTransitionTitleView(context)
        simplePagerTitleView.text = item.title
        simplePagerTitleView.textSize = 18f
        // context!! throws if the navigator passes a null context; the next line relies on the
        // smart cast it leaves behind.
        simplePagerTitleView.selectedColor = ContextCompat.getColor(context!!, R.color.color_FD7F00)
        simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.color_333333)
        simplePagerTitleView.setOnClickListener {
            onCateSelectListener?.invoke(item, index)
        }

        return simplePagerTitleView
    }

    override fun getCount() = mData.size

    override fun getIndicator(context: Context?): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            setColors(ContextCompat.getColor(context!!, R.color.color_FD7F00))
            lineHeight = dp2px(2, context)
            lineWidth = dp2px(20, context)
            // MODE_EXACTLY makes the line use lineWidth, 20 dp, instead of the title's width.
            mode = LinePagerIndicator.MODE_EXACTLY
            roundRadius = dp2px(1, context)
        }
    }

    class ScaleTransitionTitleView(context: Context?) : ColorTransitionPagerTitleView(context) {
        var mMinScale = 0.75f

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight)
            // Grows linearly with enterPercent: with mMinScale 0.75, half entered gives 0.75 +
            // 0.25 × 0.5 = 0.875, and fully entered gives 1.0.
            scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
            scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight)
            // Mirrors onEnter: leavePercent 0.5 gives 1.0 − 0.25 × 0.5 = 0.875, and a title that
            // has fully left rests at mMinScale.
            scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
            scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
        }
    }
}
