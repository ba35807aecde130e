/*
 * Shows a list of photo paths as square images laid out in columnCount columns. The init block
 * computes one cell width from the screen width, and each bind gives the image that width and
 * height, centres it and adds a top gap; a click on an image passes its position and path to the
 * listener.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class EvaluationPhotoAdapter(context: Context, val columnCount: Int, var itemMargin: Int) :
        BaseRvAdapter<String>(context) {
    val TAG = EvaluationPhotoAdapter::class.java.simpleName
    var itemWidth: Int

    init {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val sideMargin = 16.dp2px(context).toInt()
        // itemMargin arrives in dp and is overwritten here with pixels, so every later read sees
        // pixels.
        itemMargin = itemMargin.dp2px(context).toInt()
        // Example: a 1080px screen at density 3 with three columns and a 5dp margin gives (1080 -
        // 48*2 - 15*2) / 3 = 318px; integer division drops any remainder, and columnCount must be
        // at least 1 because it is the divisor.
        itemWidth = (screenWidth - sideMargin * 2 - itemMargin * (columnCount - 1)) / columnCount
        Log.e(TAG, "screenWidth:$screenWidth,sideMargin:$sideMargin,itemMargin:$itemMargin,itemWidth:${itemWidth}")
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return R.layout.mall_list_item_evaluation_photo_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)

        imageView.setOnClickListener { listener?.onItemClick(position, data[position]) }
        Utils.LoadStrPicture(context, data[position], imageView)

        // The image's parent must be a FrameLayout for this cast to succeed.
        val params = imageView.layoutParams as FrameLayout.LayoutParams

        params.width = itemWidth
        params.height = itemWidth
        // Centres the square image horizontally within its cell.
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.topMargin = 8.dp2px(context).toInt()

        imageView.layoutParams = params
        Log.e(TAG, "position:$position,leftMargin:${params.marginStart},rightMargin:${params.marginEnd}")
    }
}
