/*
 * Binds a mixed feed of LifeInfoBean rows into a RecyclerView. Each row gets one of five layouts,
 * chosen from the bean's from string, and is then passed to the matching top-level bind function.
 * The bind functions fill views of a recycled BaseViewHolder, so most text and visibility is set
 * explicitly on each bind instead of relying on what the view showed before. Tag chips, comment
 * lines and the share dialog come from helpers further down that build TextViews in code with dp
 * sizes. Clicks leave through the adapter's listener properties, which default to JHRoute.route
 * with a link from the bean. Like and follow taps call requestZan or requestCollect and then
 * refresh the whole adapter.
 */
package com.dorronor.common.adapter

import android.app.Activity
import android.content.Context
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.utils.GlideSimpleLoader
import com.dorronor.waimai.R
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.Data
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.requestCollect
import com.dorronor.common.utils.requestZan
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.widget.MaxLineFlowLayout
import com.orhanobut.hawk.Hawk
import java.text.SimpleDateFormat

class LifeListAdapter(context: Context, private val commentType: String?) : BaseRvAdapter<LifeInfoBean>(context) {

    companion object {
        /**
         * Each constant pairs one value of LifeInfoBean.from with a layout in getLayoutResourceId;
         * the values only need to differ from one another.
         */
        private const val VIEW_TYPE_JOB = 18
        private const val VIEW_TYPE_HOUSE = 19
        private const val VIEW_TYPE_SECOND_HAND = 20
        private const val VIEW_TYPE_COMMUNITY = 21
        private const val VIEW_TYPE_LIFE = 22

        private val TAG = LifeListAdapter::class.java.canonicalName
    }


    var onPhotoClickListener: ((position: Int, medias: List<LifeInfoBean.MediaInfoBean>) -> Unit)? =
        null

    /**
     * These defaults route to link fields of the bean or tag and can be replaced before binding.
     * Only life rows pass onCateClickListener on; job, house, community and life rows receive
     * onTagClickListener.
     */
    var onCateClickListener: ((item: LifeInfoBean) -> Unit) = {
        JHRoute.route(it.cate_link)
    }
    /**
     * The default ignores the row's bean and routes to the tapped tag's adv_link.
     */
    var onTagClickListener: ((infoBean: LifeInfoBean, tag: TagInfoBean) -> Unit) = { _, tag ->
        JHRoute.route(tag.adv_link)
    }

    /**
     * A val, so unlike the listeners above it cannot be replaced. Community and life rows attach
     * it to the avatar view.
     */
    val onImageClickListener: (LifeInfoBean) -> Unit = {
        JHRoute.route(it.user_link)
    }


    /**
     * The viewer is built only for an Activity context. With any other context it is null, and
     * taps on photos in life rows then do nothing.
     */
    private val imageWatcher: ImageWatcherHelper? = if (context is Activity) {
        ImageWatcherHelper.with(
            context,
            GlideSimpleLoader()
        )
    } else {
        null
    }

    override fun getItemViewType(position: Int): Int {
        // A null or unrecognised from falls back to the job type, so the job layout is inflated
        // for it.
        return when (data[position].from) {
            "community" -> VIEW_TYPE_COMMUNITY
            "second" -> VIEW_TYPE_SECOND_HAND
            "job" -> VIEW_TYPE_JOB
            "life" -> VIEW_TYPE_LIFE
            "house" -> VIEW_TYPE_HOUSE
            else -> VIEW_TYPE_JOB
        }
    }

    /**
     * Dispatch uses the raw from string again rather than the view type. For an unmatched from, no
     * binder runs and only the row click below is set.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        when (bean.from) {
            "community" -> {
                bindCommunityItemData(
                    context,
                    bean,
                    holder,
                    onTagClickListener,
                    onImageClickListener
                )
            }
            "second" -> {
                bindSecondHandItemData(context, bean, holder)
            }
            "job" -> {
                bindJobItemData(
                    context,
                    bean,
                    holder,
                    onTagClickListener
                )
            }

            "life" -> {
                bindLifeItemData(
                    context, bean, holder,
                    onTagClickListener, onCateClickListener, onImageClickListener, imageWatcher, this,
                    commentType
                )
            }

            "house" -> {
                bindHouseItemData(
                    context,
                    bean,
                    holder,
                    onTagClickListener
                )
            }
        }

        // Set after the binder so it applies to every row type. Child views that have their own
        // click listeners consume their taps, so those taps never reach this one.
        holder.itemView.setOnClickListener {
            JHRoute.route(bean.link)
        }
    }

    /**
     * Unknown view types also resolve to the job layout, matching the fallback in getItemViewType.
     */
    override fun getLayoutResourceId(viewType: Int): Int {

        return when (viewType) {
            VIEW_TYPE_JOB -> R.layout.list_item_job_layout
            VIEW_TYPE_HOUSE -> R.layout.list_item_house_layout
            VIEW_TYPE_SECOND_HAND -> R.layout.list_item_second_hand_layout
            VIEW_TYPE_COMMUNITY -> R.layout.list_item_community_layout
            VIEW_TYPE_LIFE -> R.layout.list_item_life_layout
            else -> R.layout.list_item_job_layout
        }
    }
}

fun bindJobItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?
) {
    // Price and company are only set when inherent_attr is present.
    item.inherent_attr?.apply {
        with(holder.getView<TextView>(R.id.tv_price)) {
            // A salary equal to the R.string.面议 text, compared as exact string equality, is shown
            // as it is; any other salary is passed through salary_format.
            text = if (context.getString(R.string.面议) == salary) salary else context.getString(
                R.string.salary_format,
                salary
            )
        }
        with(holder.getView<TextView>(R.id.tv_company_name)) { text = company }
    }
    with(holder.getView<ImageView>(R.id.iv_hongbao)) {
        // Elvis binds tighter than >, so this reads (id ?: 0) > 0. A missing,
        // unparsable-to-positive or zero id hides the badge. The same test recurs in every binder.
        visibility = if (item.hongbao?.hongbao_id?.toIntValue() ?: 0 > 0) View.VISIBLE else View.GONE
    }
    with(holder.getView<ImageView>(R.id.iv_top)) {
        // is_top is a string flag, and only "1" shows the pin.
        visibility = if ("1" == item.is_top) View.VISIBLE else View.GONE
    }
    with(holder.getView<TextView>(R.id.tv_title)) { text = item.title }
    with(holder.getView<TextView>(R.id.tv_job)) { text = item.cate_title }
    with(holder.getView<TextView>(R.id.tv_contact_name)) { text = item.nickname }
    Utils.LoadStrPicture(context, item.face, holder.getView<ImageView>(R.id.iv_icon))
    with(holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)) {
        setTags(item, item.tags, onTagClickListener)
    }
}

fun bindHouseItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?
) {
    with(holder.getView<ImageView>(R.id.iv_hongbao)) {
        visibility = if (item.hongbao?.hongbao_id?.toIntValue() ?: 0 > 0) View.VISIBLE else View.GONE
    }
    with(holder.getView<ImageView>(R.id.iv_top)) {
        visibility = if ("1" == item.is_top) View.VISIBLE else View.GONE
    }
    with(holder.getView<TextView>(R.id.tv_title)) { text = item.title }
    with(holder.getView<TextView>(R.id.tv_address)) { text = item.addr }
    with(holder.getView<TextView>(R.id.tv_price)) {
        text = context.getString(R.string.house_price_format, item.total_money)
    }
    item.inherent_attr?.apply {
        with(holder.getView<TextView>(R.id.tv_house_type)) { text = apartment }

        // Superscript and half size apply only to the last character of the formatted area text.
        // For a 5-character text, both spans cover index 4 to 5.
        with(SpannableString(context.getString(R.string.area_format, area))) {
            val superscriptSpan = SuperscriptSpan()
            val relativeSizeSpan = RelativeSizeSpan(0.5f)
            setSpan(superscriptSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(relativeSizeSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.getView<TextView>(R.id.tv_area).text = this
        }
    }

    Utils.LoadRoundPicture(context, item.thumb, holder.getView<ImageView>(R.id.iv_picture))
    with(holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)) {
        setTags(item, item.tags, onTagClickListener)
    }

}


fun bindSecondHandItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder
) {
    with(holder.getView<ImageView>(R.id.iv_hongbao)) {
        visibility = if (item.hongbao?.hongbao_id?.toIntValue() ?: 0 > 0) View.VISIBLE else View.GONE
    }
    with(holder.getView<ImageView>(R.id.iv_top)) {
        visibility = if ("1" == item.is_top) View.VISIBLE else View.GONE
    }
    with(holder.getView<TextView>(R.id.tv_title)) { text = item.title }
    with(holder.getView<TextView>(R.id.tv_address)) { text = item.addr }
    with(holder.getView<Group>(R.id.group_address)) {
        // The whole address group is hidden for a null or empty addr, so its views appear and
        // disappear together.
        visibility = if (!TextUtils.isEmpty(item.addr)) View.VISIBLE else View.GONE
    }


    Utils.LoadStrPicture(context, item.thumb, holder.getView<ImageView>(R.id.iv_picture))
    Utils.LoadStrPicture(context, item.face, holder.getView<ImageView>(R.id.iv_icon))

    with(holder.getView<TextView>(R.id.tv_contact_name)) { text = item.nickname }
    with(holder.getView<TextView>(R.id.tv_views)) {
        text = context.getString(R.string.views_format, item.views)
    }

    with(holder.getView<TextView>(R.id.tv_price)) {
        text = item.inherent_attr?.price?.moneyFormat()
    }

    // Even adapter positions get a 12dp start margin and a 6dp end margin; odd positions get the
    // reverse. With two cells per line, that gives 12dp outer edges and a 6dp + 6dp gap between
    // the cells.
    with(holder.itemView) {
        val layoutParams = (layoutParams as RecyclerView.LayoutParams).apply {
            val margin = 12.dp2px(context).toInt()
            if (holder.adapterPosition % 2 == 0) {
                marginStart = margin
                marginEnd = margin / 2
            } else {
                marginStart = margin / 2
                marginEnd = margin
            }
        }
        // Assigning layoutParams back makes the view request a new layout with the changed
        // margins.
        this@with.layoutParams = layoutParams
    }
}

fun bindCommunityItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?,
    imageClickListener: ((LifeInfoBean) -> Unit)?
) {
    with(holder.getView<ImageView>(R.id.iv_hongbao)) {
        visibility = if (item.hongbao?.hongbao_id?.toIntValue() ?: 0 > 0) View.VISIBLE else View.GONE
    }
    with(holder.getView<ImageView>(R.id.iv_top)) {
        visibility = if ("1" == item.is_top) View.VISIBLE else View.GONE
    }
    with(holder.getView<TextView>(R.id.tv_title)) { text = item.title }
    Utils.LoadStrPicture(context, item.thumb, holder.getView<ImageView>(R.id.iv_picture))
    Utils.LoadStrPicture(context, item.face, holder.getView<ImageView>(R.id.iv_icon))
    with(holder.getView<TextView>(R.id.tv_contact_name)) { text = item.nickname }

    with(holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)) {
        setTags(item, item.tags, onTagClickListener)
    }

    with(holder.getView<ImageView>(R.id.iv_icon)) {
        setOnClickListener { imageClickListener?.invoke(item) }
    }
    // A null inherent_attr or end_time, or text that does not match yyyy-MM-dd HH:mm, throws into
    // the catch below. tv_time and group_end_time are then left unchanged by this bind.
    try {
        // SimpleDateFormat parses in the device's default time zone, so the deadline is compared
        // against the current time as local time.
        with(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.inherent_attr!!.end_time)) {
            // Past deadline: show the fixed ended text and make the end-time group visible.
            // Otherwise show the raw end_time through 截止报名_format and hide the group.
            val isEnd = this!!.time < System.currentTimeMillis()
            with(holder.getView<TextView>(R.id.tv_time)) {
                if (isEnd)
                    setText(R.string.已截止报名)
                else {
                    text = context.getString(R.string.截止报名_format, item.inherent_attr!!.end_time)
                }
            }
            with(holder.getView<Group>(R.id.group_end_time)) {
                visibility = if (isEnd) View.VISIBLE else View.GONE
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun bindLifeItemData(
    context: Context,
    item: LifeInfoBean,
    holder: BaseViewHolder,
    onTagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)?,
    onCategoryClickListener: ((LifeInfoBean) -> Unit)?,
    imageClickListener: ((LifeInfoBean) -> Unit)?,
    imageWatcher: ImageWatcherHelper?,
    adapter: BaseRvAdapter<*>,
    commentType: String?
) {
    with(holder.getView<ImageView>(R.id.iv_top)) {
        visibility = if ("1" == item.is_top) View.VISIBLE else View.GONE
    }
    Utils.LoadStrPicture(context, item.face, holder.getView<ImageView>(R.id.iv_icon))
    with(holder.getView<ImageView>(R.id.iv_icon)) {
        setOnClickListener {
            imageClickListener?.invoke(item)
        }
    }
    with(holder.getView<TextView>(R.id.tv_contact_name)) { text = item.nickname }
    with(holder.getView<TextView>(R.id.tv_update_time)) { text = item.format_dateline }

    //是否已关注
    val userInfo = Hawk.get<Data>("user")
    // Hawk.get yields null when no "user" is stored, which leaves userId null.
    val userId = userInfo?.uid
    with(holder.getView<TextView>(R.id.tv_focus)) {
        // The follow button is hidden once is_follow is "1" or when the post's uid equals the
        // signed-in uid. If both ids are null, they compare equal and the button is also hidden.
        visibility = if ("1" != item.is_follow && userId != item.uid) View.VISIBLE else View.GONE
    }

    with(holder.getView<TextView>(R.id.tv_focus)) {
        setOnClickListener {
            // An empty Api.TOKEN sends the user to the login screen and skips the request.
            if (TextUtils.isEmpty(Api.TOKEN)) {
                context.startActivity(Utils.getLoginIntent(context))
                return@setOnClickListener
            }
            // When the request calls back, notifyDataSetChanged re-binds every visible row from
            // its bean instead of patching only this row.
            requestCollect(item, true, context) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    with(holder.getView<TextView>(R.id.tv_title)) { text = item.content }
    with(holder.getView<View>(R.id.cl_hongbao)) {
        visibility = if (item.hongbao?.hongbao_id?.toIntValue() ?: 0 > 0) View.VISIBLE else View.GONE
    }
    item.hongbao?.apply {
        with(holder.getView<TextView>(R.id.tv_price)) {
            text = hongbao_amount?.moneyFormat()
        }
        with(holder.getView<TextView>(R.id.tv_description)) {
            text = title
        }
    }

    // Copies the tags so the category tag can be prepended without changing item.tags.
    val tags = ArrayList<TagInfoBean>().apply {
        item.tags?.apply {
            addAll(this)
        }
    }
    // The category tag always goes first. Even with no tags of its own, a life row therefore shows
    // this one tag, even when cate_title is null.
    TagInfoBean().apply {
        color = "#FD7F00"
        title = item.cate_title
        tags.add(0, this)
    }

    with(holder.getView<MaxLineFlowLayout>(R.id.mlfl_flow)) {
        setTags(item, tags, onTagClickListener)

        // Only child 0, the category tag, is restyled. It gets white text on a filled orange
        // background, and its click goes to the category listener, replacing the tag listener that
        // setTags attached.
        val count: Int = childCount
        for (i in 0 until count) {
            if (i == 0) {
                getChildAt(i)?.apply {
                    this as TextView
                    setTextColor(Color.WHITE)
                    setOnClickListener {
                        onCategoryClickListener?.invoke(item)
                    }
                    (background as? GradientDrawable)?.apply {
                        setColor(Color.parseColor("#FD7F00"))
                    }
                }
            }
        }
    }

    with(holder.getView<Group>(R.id.group_video)) {
        val clPhotos = holder.getView<View>(R.id.cl_photos)
        // Type "1" shows up to three photo slots, type "2" shows the video group with the thumb,
        // and any other type hides both.
        if ("1" == item.type) {
            clPhotos.visibility = View.VISIBLE
            visibility = View.GONE
            // urls holds every media item, not only the first three, and the viewer is given the
            // full list.
            val urls = item.media.map { Uri.parse(it.media) }
            // Keys 0 to 2 map each slot to its ImageView, lining up with the same indexes in urls.
            val urlTips: SparseArray<ImageView> = SparseArray()
            with(holder.getView<ImageView>(R.id.iv_photo_1)) {
                // INVISIBLE rather than GONE keeps empty slots taking up space, so photos keep
                // their positions. For example, 2 media fill slots 1 and 2 and leave slot 3 blank.
                visibility = if (item.media.size >= 1) View.VISIBLE else View.INVISIBLE
                if (item.media.size >= 1) {
                    Utils.LoadRoundPicture(
                        context,
                        item.media[0].media,
                        this@with
                    )
                }
                urlTips.put(0, this@with)
            }
            with(holder.getView<ImageView>(R.id.iv_photo_2)) {
                visibility = if (item.media.size >= 2) View.VISIBLE else View.INVISIBLE
                if (item.media.size >= 2) Utils.LoadRoundPicture(
                    context,
                    item.media[1].media,
                    this@with
                )
                urlTips.put(1, this@with)
            }
            with(holder.getView<ImageView>(R.id.iv_photo_3)) {
                visibility = if (item.media.size >= 3) View.VISIBLE else View.INVISIBLE
                if (item.media.size >= 3) Utils.LoadRoundPicture(
                    context,
                    item.media[2].media,
                    this@with
                )
                urlTips.put(2, this@with)
            }
            // Listeners go on all three slots. Invisible slots receive no touches, so only the
            // filled slots react.
            for (i in 0 until urlTips.size()) {
                urlTips[i].setOnClickListener {
                    imageWatcher?.show(it as ImageView, urlTips, urls)
                }
            }
            with(holder.getView<TextView>(R.id.tv_photo_num)) {
                visibility = if (item.media.size >= 3) View.VISIBLE else View.GONE
                text = "+ ${item.media.size - 3}"
            }
        } else if ("2" == item.type) {
            clPhotos.visibility = View.GONE
            visibility = View.VISIBLE
            Utils.LoadStrPicture(context, item.thumb, holder.getView<ImageView>(R.id.iv_picture))
        } else {
            clPhotos.visibility = View.GONE
            visibility = View.GONE
        }

    }
    with(holder.getView<TextView>(R.id.tv_views)) {
        text = context.getString(R.string.browse_count_format, item.views)

    }

    with(holder.getView<TextView>(R.id.tv_good_count)) {
        text = item.zan
        // isSelected holds the like state. A click requests the opposite state and then re-binds
        // all rows once the request calls back.
        isSelected = "1" == item.is_zan
        setOnClickListener {
            if (TextUtils.isEmpty(Api.TOKEN)) {
                context.startActivity(Utils.getLoginIntent(context))
                return@setOnClickListener
            }
            requestZan(item, !isSelected, context) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    holder.getView<TextView>(R.id.tv_share).setOnClickListener {
        doShare(item, context)
    }

    with(holder.getView<TextView>(R.id.tv_address)) {
        text = item.addr
        visibility = if (TextUtils.isEmpty(item.addr)) View.GONE else View.VISIBLE
    }

    val commentList = item.comment_items

    with(holder.getView<TextView>(R.id.tv_comment_count)) {
        text = item.comments
    }

    with(holder.getView<LinearLayout>(R.id.ll_comment_container)) {
        // Comment lines appear only when the adapter was built with commentType "last_two" and the
        // bean has at least one comment item.
        visibility = if ("last_two" == commentType && commentList != null && commentList.isNotEmpty()) View.VISIBLE else View.GONE
        if (visibility != View.GONE) {
            // Rows are recycled, so comment views from the previous bind are removed before new
            // ones are added.
            removeAllViews()
            // At most two comments are drawn, however many comment_items the bean carries.
            for (i in 0 until minOf(2, commentList!!.size)) {
                val commentView = getCommentView(commentList!![i], context)
                addView(commentView)
            }
            //查看所有评论
            if (Utils.parseInt(item.comments) > 2) {
                // The view-all line follows the server count, not the list size. For example,
                // comments "5" with three items listed draws two comment lines and then a view-all
                // line for 5.
                val totalCommentView = getTotalCommentView(
                    Utils.parseInt(item.comments),
                    context
                )
                addView(totalCommentView)
            }
        }
    }
}


/**
 * Clears old chips first because the layout is reused across rows, and caps the flow at one line.
 * Null or empty tags hide the layout entirely. Each chip reports the row's bean and its own tag to
 * the listener.
 */
fun MaxLineFlowLayout.setTags(
    lifeInfo: LifeInfoBean,
    tags: List<TagInfoBean>?,
    tagClickListener: ((LifeInfoBean, TagInfoBean) -> Unit)? = null,
) {
    removeAllViews()
    maxLine = 1
    visibility = if (tags != null && tags.isNotEmpty()) View.VISIBLE else View.GONE
    if (tags != null && tags.isNotEmpty()) {
        tags.forEach {
            val tagView: View = getTagView(it, context)
            tagView.setOnClickListener { v ->
                tagClickListener?.invoke(lifeInfo, it)
            }
            addView(tagView)
        }
    }

}

/**
 * Builds a 20dp-high chip with 2dp side padding and a 4dp end gap. The text and the border share
 * the tag's parsed color, and the bean is stored in the view's tag.
 */
private fun getTagView(tagInfoBean: TagInfoBean, context: Context): View {
    val tv = TextView(context)
    tv.tag = tagInfoBean
    tv.textSize = 12f
    tv.setTextColor(Utils.parseColor(tagInfoBean.color))
    tv.gravity = Gravity.CENTER
    tv.text = tagInfoBean.title
    val padding: Int = 2.dp2px(context).toInt()
    tv.setPadding(padding, 0, padding, 0)

    val layoutParams = ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        20.dp2px(context).toInt()
    )
    layoutParams.marginEnd = 4.dp2px(context).toInt()
    tv.layoutParams = layoutParams
    tv.background = getTagBackground(Utils.parseColor(tagInfoBean.color), context)
    return tv
}

private fun getTagBackground(color: Int, context: Context): GradientDrawable {
    val drawable = GradientDrawable()
    val dp2 = 2.dp2px(context)
    // Eight radii are four corners, each with an x and a y value, all set to 2dp. No fill is set,
    // so only the 1dp border shows unless a caller fills it.
    drawable.cornerRadii = floatArrayOf(dp2, dp2, dp2, dp2, dp2, dp2, dp2, dp2)
    drawable.setStroke(1.dp2px(context).toInt(), color)
    return drawable
}


fun getCommentView(comment: LifeInfoBean.CommentInfoBean, context: Context): View {
    val spannableStringBuilder = SpannableStringBuilder()

    // The nickname and colon are colored #4374A9. EXCLUSIVE_EXCLUSIVE keeps that span from
    // spreading onto the content appended after it, which takes the view's default text color set
    // below.
    spannableStringBuilder.append(
        comment.nickname + ":",
        ForegroundColorSpan(Color.parseColor("#4374A9")),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableStringBuilder.append(comment.content)

    val textView = TextView(context)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    textView.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
    textView.text = spannableStringBuilder
    val layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    // The bottom margin spaces stacked comment lines apart.
    layoutParams.bottomMargin = 4.dp2px(context).toInt()
    textView.layoutParams = layoutParams
    return textView
}


fun getTotalCommentView(commentCount: Int, context: Context): View {
    val textView = TextView(context)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    textView.setTextColor(ContextCompat.getColor(context, R.color.color_4374A9))
    textView.text = context.getString(R.string.view_all_comment_format, commentCount)
    val layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    // The top margin separates the view-all line from the last comment above it.
    layoutParams.topMargin = 4.dp2px(context).toInt()
    textView.layoutParams = layoutParams
    return textView
}

/**
 * Falls back to the launcher icon when there is no thumb, and to the app_name string when
 * cate_title is empty. The dialog opens only for an Activity context; for any other context the
 * call shows nothing.
 */
fun doShare(lifeInfoBean: LifeInfoBean, context: Context) {
    val item = ShareItem()
    if (!TextUtils.isEmpty(lifeInfoBean.thumb)) {
        item.setLogo(lifeInfoBean.thumb)
    } else {
        item.setREImageRocs(R.mipmap.ic_launcher)
    }
    if (!TextUtils.isEmpty(lifeInfoBean.cate_title)) {
        item.setTitle(lifeInfoBean.cate_title)
    } else {
        item.setTitle(context.getString(com.umeng.R.string.app_name))
    }
    item.setDescription(lifeInfoBean.content)
    item.setUrl(lifeInfoBean.link)
    if (context is Activity) {
        val dialog = ShareDialog(context)
        dialog.setItem(item)
        dialog.show()
    }

}
