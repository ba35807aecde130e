package com.dorronor.common.adapter

import android.app.Activity
import android.content.Context
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.model.TagInfoBean
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.utils.GlideSimpleLoader
import com.dorronor.waimai.R

/**
 * commentType is only forwarded to life items.
 */
class LifeListAdapter(context: Context, private val commentType: String?) : BaseRvAdapter<LifeInfoBean>(context) {

    companion object {
        private const val VIEW_TYPE_JOB = 18
        private const val VIEW_TYPE_HOUSE = 19
        private const val VIEW_TYPE_SECOND_HAND = 20
        private const val VIEW_TYPE_COMMUNITY = 21
        private const val VIEW_TYPE_LIFE = 22

        private val TAG = LifeListAdapter::class.java.canonicalName
    }


    var onPhotoClickListener: ((position: Int, medias: List<LifeInfoBean.MediaInfoBean>) -> Unit)? =
        null

    var onCateClickListener: ((item: LifeInfoBean) -> Unit) = {
        JHRoute.route(it.cate_link)
    }
    var onTagClickListener: ((infoBean: LifeInfoBean, tag: TagInfoBean) -> Unit) = { _, tag ->
        JHRoute.route(tag.adv_link)
    }

    val onImageClickListener: (LifeInfoBean) -> Unit = {
        JHRoute.route(it.user_link)
    }


    /**
     * The image viewer helper needs an Activity; with any other context it stays null and life
     * items get no viewer.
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
        // The view type comes from the item's from field; an unknown value falls back to the job
        // type so a layout is always found.
        return when (data[position].from) {
            "community" -> VIEW_TYPE_COMMUNITY
            "second" -> VIEW_TYPE_SECOND_HAND
            "job" -> VIEW_TYPE_JOB
            "life" -> VIEW_TYPE_LIFE
            "house" -> VIEW_TYPE_HOUSE
            else -> VIEW_TYPE_JOB
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = data[position]
        // Unlike getItemViewType, an unknown from value binds nothing here, leaving a job layout
        // shown with no data.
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

        // Set after type-specific binding, so it replaces any click listener the bind functions
        // put on itemView.
        holder.itemView.setOnClickListener {
            JHRoute.route(bean.link)
        }
    }

    /**
     * Must cover every value getItemViewType returns; the else branch keeps any other type on the
     * job layout.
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
