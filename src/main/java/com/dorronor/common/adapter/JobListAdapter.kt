/*
 * Lists job entries in one of two layouts chosen by style: "1" uses the first layout for every
 * row, and any other value uses the second. Every row opens item.link through JHRoute. The second
 * layout builds a single styled text made of a clickable category badge, the salary, the title and
 * an optional hongbao icon. Tag and category clicks go through the public listeners, which by
 * default route to the tag's adv_link or the item's cate_link.
 */
package com.dorronor.common.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.CustomLinkMovementMethod
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.RoundBackgroundColorSpan
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.sp2px
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R

class JobListAdapter(context: Context, val style:String) : BaseRvAdapter<LifeInfoBean>(context) {


    companion object {
        private const val VIEW_TYPE_STYLE_1 = 18
        private const val VIEW_TYPE_STYLE_2 = 19
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on style, so every row in one adapter has the same type.
        return if ("1"==style) VIEW_TYPE_STYLE_1 else VIEW_TYPE_STYLE_2
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        if (getItemViewType(position) == VIEW_TYPE_STYLE_1) {
            // onTagClickListener is handed on here; it is not used in the second layout.
            bindJobItemData(context, item, holder, onTagClickListener)
        } else {
            bindJob2ItemData(item, holder)
        }

        holder.itemView.setOnClickListener {
            JHRoute.route(item.link)
        }
    }

    private fun bindJob2ItemData(item: LifeInfoBean, holder: BaseViewHolder) {
        val builder = SpannableStringBuilder(item.cate_title)
        // With an empty cate_title no badge is drawn, and the text starts with the salary.
        if (builder.isNotEmpty()) {
            val cateTitleColor = ContextCompat.getColor(context, R.color.color_4374A9)
            // Both spans cover only the category text. They are set before anything is appended,
            // and SPAN_EXCLUSIVE_EXCLUSIVE stops them from spreading onto the text added later.
            builder.setSpan(
                RoundBackgroundColorSpan(
                    cateTitleColor,
                    12.sp2px(context),
                    cateTitleColor,
                    2.dp2px(context),
                    3.dp2px(context).toInt(),
                    strokeWidth = 1.dp2px(context)
                ),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onCategoryClickListener?.invoke(item)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // For example, cate_title "Driver", salary "5000" and title "Hiring" give
        // "Driver（5000）Hiring".
        item.inherent_attr?.salary?.let {
            val typeContent = StringBuilder().run {
                append("（")
                append(it)
                append("）")
            }
            builder.append(typeContent)
        }

        builder.append(item.title)
        // The icon is appended as a space that carries the image span, and only when toIntValue
        // gives a value above zero.
        item.hongbao?.hongbao_id?.toIntValue()?.let {
            if (it > 0) {
                val imageSpan = ImageSpan(context, R.mipmap.icon_hongbao)
                builder.append(" ", imageSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        holder.getView<TextView>(R.id.tv_content).run {
            text = builder
            // The movement method is set so that the ClickableSpan on the badge receives taps.
            movementMethod = CustomLinkMovementMethod.getInstance()
        }
    }

    override fun getLayoutResourceId(viewType: Int): Int {
        return if (VIEW_TYPE_STYLE_1 == viewType) {
            R.layout.list_item_job_layout
        } else {
            R.layout.list_item_job2_layout
        }
    }

    /**
     * This property is nullable, so setting it to null turns tag clicks off; the default routes to
     * the tag's adv_link.
     */
    var onTagClickListener: ((item: LifeInfoBean, tagInfo: TagInfoBean) -> Unit)? =
        { _, tagInfo ->
            JHRoute.route(tagInfo.adv_link)
        }

    /**
     * Setting this to null makes a badge tap do nothing; the default routes to cate_link.
     */
    var onCategoryClickListener: ((item: LifeInfoBean) -> Unit)? =
        { item ->
            JHRoute.route(item.cate_link)
        }
}
