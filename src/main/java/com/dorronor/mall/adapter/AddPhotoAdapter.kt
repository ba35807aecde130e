/*
 * Shows picked photos from local file paths plus a trailing add tile until totalPhotoCount is
 * reached. getItemCount reserves the extra slot and getItemViewType marks the last position as
 * that tile.
 */
package com.dorronor.mall.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.yimiaoss.waimai.R

import java.io.File

class AddPhotoAdapter(context: Context, private val totalPhotoCount: Int = 6) :
    BaseRvAdapter<String>(context) {

    companion object {
        const val VIEW_TYPE_NORMAL = 18
        const val VIEW_TYPE_ADD = 19
    }

    override fun getItemViewType(position: Int): Int {
        // With the default limit 6, a base count of 2 and two paths in data, itemCount is 3, so
        // position 2 is the add tile; once data holds 6, no tile is shown.
        return if (position >= itemCount - 1 && data.size < totalPhotoCount) {
            VIEW_TYPE_ADD
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        // Both view types share one layout; only the image bound in onBindViewHolder differs.
        return com.dorronor.waimai.R.layout.mall_list_item_add_photo_layout
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val image = holder.getView<ImageView>(R.id.ivPhoto)
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_ADD) {
            image.setImageResource(com.dorronor.waimai.R.mipmap.mall_tianjiazhaop)
        } else {
            val filePath = data[position]
            // Each normal entry is a file path, decoded by Glide as a bitmap.
            Glide.with(context).asBitmap().load(File(filePath)).into(image)
        }
    }

    override fun getItemCount(): Int {
        return if (super.getItemCount() < totalPhotoCount) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        }
    }


}
