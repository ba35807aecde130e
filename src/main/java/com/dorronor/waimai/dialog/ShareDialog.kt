/*
 * setItem must run before any tap. It wraps the item in a ShopShareDialog.ShopShareModel, and each
 * button builds its media from that model and sends it with a Umeng ShareAction for its platform.
 * Every tap shares and then closes the sheet.
 */
package com.dorronor.waimai.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShareItem
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Shares a [ShareItem] as a link to WeChat (as its mini program when it has one), Moments, QQ or
 * QZone.
 */
class ShareDialog(private val activity: Activity) : BottomSheetDialog(activity, R.style.Dialog), View.OnClickListener {
    /**
     * This is lateinit, so tapping a platform before setItem throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var model: ShopShareDialog.ShopShareModel

    fun setItem(item: ShareItem) {
        model = ShopShareDialog.ShopShareModel(HashMap(), null, item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_layout)
        listOf(R.id.tvWechat, R.id.tvCircleFriends, R.id.tvQQ, R.id.tvQQZone).forEach {
            findViewById<View>(it)?.setOnClickListener(this)
        }
        findViewById<View>(R.id.tvCancel)?.setOnClickListener { dismiss() }
    }

    override fun onClick(v: View) {
        val action = ShareAction(activity)
        // The else branch serves tvQQZone, the only other id registered with this listener.
        when (v.id) {
            // getMin gives null when the item has no mini program, and the web link is shared
            // instead.
            R.id.tvWechat -> action.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(model.getMin(activity) ?: model.getWebMedia(activity))
            R.id.tvCircleFriends -> action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(model.getWebMedia(activity))
            R.id.tvQQ -> action.setPlatform(SHARE_MEDIA.QQ).withMedia(model.getWebMedia(activity))
            else -> action.setPlatform(SHARE_MEDIA.QZONE).withMedia(model.getWebMedia(activity))
        }
        action.share()
        dismiss()
    }
}
