/*
 * Supplies a MagicIndicator CommonNavigator with one title per sub-category bean, plus an optional
 * underline indicator. notSelectFlag switches between two looks. When true, titles are plain,
 * their selected color equals their normal color, and there is no indicator. When false, titles
 * scale up and turn orange as they become current, and a short orange line sits under the current
 * one. The flag is read only when the navigator asks for titles and the indicator, so it must be
 * set before those views are built. A tap on a title reports the bean and its index to
 * onCateSelectListener.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.dorronor.common.model.HpCateInfoBean.HpSubCateInfoBean
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class LifeCateNavigatorAdapter : CommonNavigatorAdapter() {
    /**
     * Backs getCount and getTitleView. addData appends rather than replaces, so two addData calls
     * without clearData show both lists in order.
     */
    private val mData = ArrayList<HpSubCateInfoBean>()
    var onCateSelectListener: ((HpSubCateInfoBean, position: Int) -> Unit)? = null

    var notSelectFlag = true

    fun addData(data: List<HpSubCateInfoBean>?) {
        data?.let {
            mData.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Empties the list without notifyDataSetChanged, so the navigator keeps showing the old titles
     * until addData or another notify runs.
     */
    fun clearData() {
        mData.clear()
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        val item = mData[index]
        val title: ColorTransitionPagerTitleView

        if (notSelectFlag) {
            title = ColorTransitionPagerTitleView(context)
        } else {
            title = ScaleTransitionTitleView(context)
        }

        title.text = item.title
        title.textSize = 18f
        // context!! throws if the navigator passes a null context.
        title.normalColor = ContextCompat.getColor(context!!, R.color.color_333333)

        if (notSelectFlag) {
            title.selectedColor = title.normalColor
        } else {
            title.selectedColor =
                ContextCompat.getColor(context, R.color.color_FD7F00)
        }


        title.setOnClickListener {
            onCateSelectListener?.invoke(item, index)
        }
        return title
    }

    class ScaleTransitionTitleView(context: Context?) : ColorTransitionPagerTitleView(context) {
        var mMinScale = 0.75f


        /**
         * Scale rises linearly from mMinScale to 1 as enterPercent goes from 0 to 1; with 0.75 and
         * enterPercent 0.5 that gives 0.75 + 0.25 * 0.5 = 0.875.
         */
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight) // 实现颜色渐变
            scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
            scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
        }

        /**
         * Mirror of onEnter: scale falls from 1 to mMinScale, e.g. leavePercent 0.25 gives 1 -
         * 0.25 * 0.25 = 0.9375.
         */
        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight) // 实现颜色渐变
            scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
            scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
        }

    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getIndicator(context: Context?): IPagerIndicator? {
        // No indicator in the plain mode, to match titles whose selected and normal colors are the
        // same.
        if (notSelectFlag) {
            return null
        }

        val indicator = LinePagerIndicator(context)
        indicator.setColors(ContextCompat.getColor(context!!, R.color.color_FD7F00))
        indicator.lineHeight = dp2px(2, context).toFloat()
        indicator.lineWidth = dp2px(20, context).toFloat()
        // MODE_EXACTLY keeps the line at the fixed 20dp lineWidth instead of stretching it to the
        // title's width.
        indicator.mode = LinePagerIndicator.MODE_EXACTLY
        indicator.roundRadius = dp2px(1, context).toFloat()

        return indicator
    }
}
