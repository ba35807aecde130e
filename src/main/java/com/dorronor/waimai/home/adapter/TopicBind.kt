/*
 * Fills one feed row for a LifeInfoBean: author header, follow button, red packet card, a tag row
 * led by the post's category, photos or a video thumbnail, view and praise counts, share, address
 * and up to two comment previews. createViewHolder inflates the row, hides its divider and wraps
 * it with wrapCardView; it also creates the image watcher that the photo taps in onItemBind use
 * afterwards. The follow and praise taps first check for a login token, then send their request
 * and refresh the whole adapter in the callback.
 */
package com.dorronor.waimai.home.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.adapter.doShare
import com.dorronor.common.adapter.getCommentView
import com.dorronor.common.adapter.getTotalCommentView
import com.dorronor.common.adapter.setTags
import com.dorronor.common.model.Data
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.requestCollect
import com.dorronor.common.utils.requestZan
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.utils.GlideSimpleLoader
import com.dorronor.waimai.R
import com.dorronor.waimai.widget.MaxLineFlowLayout
import com.orhanobut.hawk.Hawk

class TopicBind(adapter: HomeListAdapter) : BindHelper(adapter) {
        /**
         * Replaced on each createViewHolder call, so all rows share the latest one; it stays null
         * when the parent context is not an Activity, and then photo taps do nothing.
         */
        private var imageWatcher: ImageWatcherHelper? = null
        override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
            val mInfo = itemData as LifeInfoBean
            val context = holder.itemView.context
            val ivTop = holder.getView<ImageView>(R.id.iv_top)
            ivTop.visibility = if ("1" == mInfo.is_top) View.VISIBLE else View.GONE
            Utils.LoadStrPicture(context, mInfo.face, holder.getView(R.id.iv_icon) as ImageView)
            holder.getView<View>(R.id.iv_icon).setOnClickListener { JHRoute.route(mInfo.user_link) }
            holder.getView<TextView>(R.id.tv_contact_name).text = mInfo.nickname
            holder.getView<TextView>(R.id.tv_update_time).text = mInfo.format_dateline
            // With no stored user, uid is null, so the follow button hides only when the post is
            // already followed or mInfo.uid is also null.
            val user = Hawk.get<Data>("user")
            val uid = user?.uid
            val tvFocus = holder.getView<TextView>(R.id.tv_focus)
            tvFocus.visibility = if ("1" == mInfo.is_follow || uid == mInfo.uid) View.GONE else View.VISIBLE
            tvFocus.setOnClickListener {
                // An empty token counts as logged out, so the login screen opens and no request is
                // sent.
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    context.startActivity(Utils.getLoginIntent(context))
                } else {
                    requestCollect(mInfo, true, context) { adapter.notifyDataSetChanged() }
                }
            }
            holder.getView<TextView>(R.id.tv_title).text = mInfo.content
            val clHongbao = holder.getView<View>(R.id.cl_hongbao)
            // A missing red packet or id, or an id of zero or less, hides the card; for example an
            // id of "12" shows it.
            clHongbao.visibility = if ((mInfo.hongbao?.hongbao_id?.toIntValue() ?: 0) > 0) View.VISIBLE else View.GONE
            // These texts are only set when a red packet object exists; otherwise the card is
            // hidden anyway.
            mInfo.hongbao?.let {
                holder.getView<TextView>(R.id.tv_price).text = it.hongbao_amount?.moneyFormat()
                holder.getView<TextView>(R.id.tv_description).text = it.title
            }

            // The tags are copied into a new list, so inserting the category at index 0 leaves
            // mInfo.tags unchanged.
            val tags = ArrayList<TagInfoBean>()
            mInfo.tags?.let { tags.addAll(it) }
            // The category is shown as the first tag
            val tag = TagInfoBean()
            tag.color = "#FD7F00"
            tag.title = mInfo.cate_title
            tags.add(0, tag)
            val flowLayout = holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)
            flowLayout.setTags(mInfo, tags) { _, tagInfo ->
                JHRoute.route(tagInfo.adv_link)
            }

            // Only the child at index 0 is changed: it is treated as the category tag inserted
            // above and gets white text, an orange fill and a click that routes to cate_link
            // instead of adv_link.
            val childCount = flowLayout.childCount
            for (i in 0 until childCount) {
                if (i == 0) {
                    val tagView = flowLayout.getChildAt(i) as TextView
                    tagView.setTextColor(Color.WHITE)
                    tagView.setOnClickListener { JHRoute.route(mInfo.cate_link) }
                    val bg = tagView.background
                    // The fill is only recolored when the background is a GradientDrawable; other
                    // backgrounds keep their color.
                    if (bg is GradientDrawable) {
                        bg.setColor(Color.parseColor("#FD7F00"))
                    }
                }
            }

            val groupVideo = holder.getView<Group>(R.id.group_video)
            val clPhotos = holder.getView<View>(R.id.cl_photos)
            // Type "1" shows the photo grid, type "2" shows the video thumbnail, and any other
            // value hides both.
            when (mInfo.type) {
                "1" -> {
                    clPhotos.visibility = View.VISIBLE
                    groupVideo.visibility = View.GONE
                    val media = mInfo.media
                    // The viewer gets the URIs of all media items, while only three image views
                    // exist to open it from.
                    val uris = media.map { Uri.parse(it.media) }
                    val images = SparseArray<ImageView>()
                    val photo1 = holder.getView<ImageView>(R.id.iv_photo_1).apply {
                        // Empty slots use INVISIBLE rather than GONE, so they still take up space
                        // and the filled slots keep their positions.
                        visibility = if (media.size >= 1) View.VISIBLE else View.INVISIBLE
                        if (media.size >= 1) Utils.LoadRoundPicture(context, media[0].media, this)
                    }
                    images.put(0, photo1)
                    val photo2 = holder.getView<ImageView>(R.id.iv_photo_2).apply {
                        visibility = if (media.size >= 2) View.VISIBLE else View.INVISIBLE
                        if (media.size >= 2) Utils.LoadRoundPicture(context, media[1].media, this)
                    }
                    images.put(1, photo2)
                    val photo3 = holder.getView<ImageView>(R.id.iv_photo_3).apply {
                        visibility = if (media.size >= 3) View.VISIBLE else View.INVISIBLE
                        if (media.size >= 3) Utils.LoadRoundPicture(context, media[2].media, this)
                    }
                    images.put(2, photo3)
                    // Each slot passes the tapped view and the full slot map, so the viewer can
                    // start from the image that was tapped.
                    for (index in 0 until images.size()) {
                        images[index].setOnClickListener { view ->
                            imageWatcher?.show(view as ImageView, images, uris)
                        }
                    }
                    val tvPhotoNum = holder.getView<TextView>(R.id.tv_photo_num)
                    tvPhotoNum.apply {
                        // With 5 media the counter reads "+ 2"; with exactly 3 it shows "+ 0", and
                        // below 3 it is hidden.
                        visibility = if (media.size >= 3) View.VISIBLE else View.GONE
                        text = "+ ${media.size - 3}"
                    }
                }
                "2" -> {
                    clPhotos.visibility = View.GONE
                    groupVideo.visibility = View.VISIBLE
                    Utils.LoadStrPicture(context, mInfo.thumb, holder.getView(R.id.iv_picture) as ImageView)
                }
                else -> {
                    clPhotos.visibility = View.GONE
                    groupVideo.visibility = View.GONE
                }
            }
            holder.getView<TextView>(R.id.tv_views).text = context.getString(R.string.browse_count_format, mInfo.views)
            val tvPraise = holder.getView<TextView>(R.id.tv_good_count).apply {
                text = mInfo.zan
                // The selected state reflects is_zan and decides what the next tap sends.
                isSelected = "1" == mInfo.is_zan
            }
            tvPraise.setOnClickListener{
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    context.startActivity(Utils.getLoginIntent(context))
                } else {
                    // Sends the opposite of the current state: a praised item is unpraised and an
                    // unpraised one is praised.
                    requestZan(mInfo, !it.isSelected, context) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            holder.getView<TextView>(R.id.tv_share).setOnClickListener {
                doShare(mInfo, context!!)
            }

            val tvAddress = holder.getView<TextView>(R.id.tv_address).apply {
                text = mInfo.addr
                // The address line is hidden when addr is null or empty.
                visibility = if (TextUtils.isEmpty(mInfo.addr)) View.GONE else View.VISIBLE
            }

            val comments = mInfo.comment_items
            holder.getView<TextView>(R.id.tv_comment_count).text = mInfo.comments
            val llCommentContainer = holder.getView<LinearLayout>(R.id.ll_comment_container)
            // A null or empty comment list hides the whole preview block.
            llCommentContainer.visibility = if (comments == null || comments.isEmpty()) View.GONE else View.VISIBLE
            if (llCommentContainer.visibility != View.GONE) {
                // Recycled holders still contain the previous post's comment views, so they are
                // cleared before new ones are added; without this the previews would pile up.
                llCommentContainer.removeAllViews()
                // At most two previews are shown: a list of 5 gives toIndex 2, and a list of 1
                // gives 1.
                val toIndex = Math.min(2, comments!!.size)
                val subList = comments.subList(0, toIndex)
                for (comment: LifeInfoBean.CommentInfoBean in subList) {
                    llCommentContainer.addView(getCommentView(comment, context))
                }
                // The footer uses the total from mInfo.comments, not the list size; a total of "7"
                // adds a footer for 7, while a total of 2 or less adds none.
                if (Utils.parseInt(mInfo.comments) > 2) {
                    llCommentContainer.addView(getTotalCommentView(Utils.parseInt(mInfo.comments), context))
                }
            }

            // Tapping any part of the row that has no handler of its own routes to the post link.
            holder.itemView.setOnClickListener { JHRoute.route(mInfo.link) }
        }

        override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
            // The watcher needs an Activity; any other context leaves it null.
            imageWatcher = (parent.context as? Activity)?.let { ImageWatcherHelper.with(it, GlideSimpleLoader()) }

            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_life_layout, parent, false
            )
            // The divider is made INVISIBLE, so it stays in the layout but is not drawn.
            itemView.findViewById<View>(R.id.divider).visibility = View.INVISIBLE
            // The holder wraps the view returned by wrapCardView, not the inflated item view
            // itself.
            return BaseViewHolder(wrapCardView(itemView))
        }
    }
