/*
 * Binds LifeInfoBean topic rows into one of two layouts, chosen by the adapter-wide style. Style
 * "1" rows go to bindLifeItemData together with the tag, category and image handlers, the optional
 * image viewer, this adapter and commentType. Other rows are filled by bindLife2ItemData. Tapping
 * any row routes to item.link.
 */
package com.dorronor.common.adapter

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.utils.GlideSimpleLoader
import com.dorronor.waimai.R

/**
 * @param style 1：样式一 其他：样式二
 */
class TopicListAdapter(
    context: Context,
    val style: String,
    private val commentType: String?
) : BaseRvAdapter<LifeInfoBean>(context) {

    /**
     * The default ignores the item and routes the tapped tag's adv_link.
     */
    var onTagClickListener: ((item: LifeInfoBean, tagInfo: TagInfoBean) -> Unit)? = { _, it ->
        JHRoute.route(it.adv_link)
    }
    var onCateClickListener: ((item: LifeInfoBean) -> Unit)? = {
        JHRoute.route(it.cate_link)
    }
    /**
     * Unlike the other two handlers, this is a non-null val, so callers cannot replace or clear
     * it.
     */
    val onImageClickListener: (item: LifeInfoBean) -> Unit = {
        JHRoute.route(it.user_link)
    }
    /**
     * This is built only when the context is an Activity. Otherwise null is passed on to
     * bindLifeItemData.
     */
    private val imageWatcher: ImageWatcherHelper? =
        if (context is Activity) ImageWatcherHelper.with(context,
            GlideSimpleLoader()
        ) else null

    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19
    }

    /**
     * The type depends only on style, so position has no effect.
     */
    override fun getItemViewType(position: Int): Int {
        return if ("1" == style) VIEW_TYPE_STYLE_1 else VIEW_TYPE_STYLE_2
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        if (VIEW_TYPE_STYLE_1 == getItemViewType(position))
            bindLifeItemData(
                context,
                item,
                holder,
                onTagClickListener,
                onCateClickListener,
                onImageClickListener,
                imageWatcher,
                this@TopicListAdapter,
                commentType
            )
        else
            bindLife2ItemData(item, holder)
        holder.itemView.setOnClickListener {
            JHRoute.route(item.link)
        }
    }

    private fun bindLife2ItemData(
        item: LifeInfoBean,
        holder: BaseViewHolder
    ) {
        holder.getView<TextView>(R.id.tv_tag).let {
            it.text = item.cate_title
            it.setOnClickListener {
                onCateClickListener?.invoke(item)
            }
        }

        holder.getView<TextView>(R.id.tv_name).text = item.nickname
        holder.getView<TextView>(R.id.tv_comment_count).text =
            context.getString(R.string.comment_count_format, item.comments)
        holder.getView<TextView>(R.id.tv_update_time).text = item.format_dateline
        // The body text goes into tv_title, while the icons built below go into the separate
        // tv_img view.
        holder.getView<TextView>(R.id.tv_title).text = "${item.content} "


        val builder = SpannableStringBuilder()
        // A type of "1" selects icon_pho and "2" selects icon_paly. Any other type gets no leading
        // icon, and if there is also no red packet, tv_img receives empty text.
        val tagSpan: ImageSpan? = if ("1" == item.type) {
            ImageSpan(context, R.mipmap.icon_pho)
        } else if ("2" == item.type) {
            ImageSpan(context, R.mipmap.icon_paly)
        } else {
            null
        }

        tagSpan?.let {
            builder.append(" ", it, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        };

        // 有红包时追加红包图标
        item.hongbao?.hongbao_id?.toIntValue()?.takeIf { it > 0 }?.let {
            builder.append(
                " ",
                ImageSpan(context, R.mipmap.icon_hongbao),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        holder.getView<TextView>(R.id.tv_img).text = builder
    }


    override fun getLayoutResourceId(viewType: Int): Int {
        return if (VIEW_TYPE_STYLE_1 == viewType) R.layout.list_item_life_layout else R.layout.list_item_life2_layout
    }
}
