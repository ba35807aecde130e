/*
 * Fills one banner page with a PhotoInfoBean, shown either as an image or as a video player in the
 * same page. initView finds both views once, then updateUI shows one view, hides the other, and
 * hands the photo value to Utils to load or play.
 */
package com.dorronor.mall.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.PhotoInfoBean
import com.dorronor.waimai.R
import com.dorronor.waimai.video.AGVideo

class NetWorkImageHolderView : Holder<PhotoInfoBean> {
    val context: Context
    var imageView: ImageView? = null
    var mPlayer: AGVideo? = null

    constructor (itemView: View?, context: Context) : super(itemView) {
        this.context = context
    }

    override fun updateUI(data: PhotoInfoBean?) {
        // Nothing is drawn until initView has found imageView, or while the bean or its photo is
        // null.
        if (data == null || data.getPhoto() == null || imageView == null) return
        val photo = data.getPhoto()
        // Any type other than "video", null included, is written back to the bean as "photo", so
        // the when below always takes a branch.
        if (data.getType() != "video") {
            data.type = "photo"
        }
        data.getType()
        val type = data.getType()
        when (type) {
            "photo" -> {
                mPlayer?.visibility = View.GONE
                imageView?.visibility = View.VISIBLE
                Utils.LoadStrPicture(context, photo, imageView)
            }
            "video" -> {
                mPlayer?.visibility = View.VISIBLE
                imageView?.visibility = View.GONE
                Utils.playMainVideo(context, photo, mPlayer)
            }
        }
    }

    override fun initView(itemView: View?) {
        if (itemView != null) {
            imageView = itemView.findViewById<ImageView>(R.id.iv_photo)
            mPlayer = itemView.findViewById<AGVideo>(R.id.ag_player)
        }
    }
}
