/*
 * Shows news items in a list with two row layouts: items whose type is "1" use the video layout
 * and all others the normal one. One bind method serves both layouts, filling the source tag,
 * title, read and comment counts and a rounded thumbnail. A tap routes the item's adv_link through
 * JHRoute.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.model.NewsInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

class NewsAdapter(context: Context) : BaseRvAdapter<NewsInfoBean>(context) {

    companion object {
        /**
         * Returned by getItemViewType and mapped back to a layout in getLayoutResourceId.
         */
        private const val VIEW_TYPE_NORMAL = 18
        private const val VIEW_TYPE_VIDEO = 19
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // A null type, or any value other than "1", gives the normal row.
        return if ("1" == item.type) {
            VIEW_TYPE_VIDEO
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    /**
     * Both layouts must contain every id looked up here, since the same bind runs for both view
     * types.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        val typeTag = holder.getView<TextView>(R.id.tv_type_tag)
        typeTag.text = bean.from
        val title = holder.getView<TextView>(R.id.tv_content)
        title.text = bean.title
        val count = holder.getView<TextView>(R.id.tv_read_count)
        count.text = context.getString(
            R.string.read_count_format, bean.views
        )
        val commentCount = holder.getView<TextView>(R.id.tv_comment_count)
        commentCount.text = context.getString(
            R.string.comment_count_format, bean.comments
        )
        val image = holder.getView<ImageView>(R.id.iv_image);
        Utils.LoadRoundPicture(
            context, bean.thumb, image
        )
        // Set again on each bind, so a recycled row routes the link of the item it now shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                JHRoute.route(bean.adv_link)
            }
        })
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_VIDEO) {
            R.layout.list_item_news_video_layout
        } else {
            R.layout.list_item_news_normal_layout
        }
    }


}
