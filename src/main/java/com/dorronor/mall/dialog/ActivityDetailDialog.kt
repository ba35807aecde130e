/*
 * Shows a full-screen bottom sheet whose card holds a view built by the caller. The user can share
 * to WeChat, WeChat Moments, QQ or QZone through Umeng ShareAction, or save a snapshot of the card
 * to the gallery. onCreate sizes the window, finds the sheet's behavior, fills the card and routes
 * the share and save buttons to onClick, and onStart opens the sheet expanded. Moments and QZone
 * save the card first and share it as an image, while WeChat and QQ share media built from
 * shareInfoBean.
 */
package com.dorronor.mall.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.common.utils.Utils
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.model.ShareInfoBean
import com.dorronor.waimai.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ActivityDetailDialog(
    val activity: Activity,
    val contentView: (ViewGroup) -> View,
    val shareInfoBean: ShareInfoBean = ShareInfoBean()
) : BottomSheetDialog(activity, R.style.mall_bottom_dialog), View.OnClickListener {
    val TAG = ActivityDetailDialog::class.java.canonicalName
    var mBehavior: BottomSheetBehavior<View>? = null
    private var shareListener: UMShareListener? = null
    /**
     * Any non-null value makes saveBitmap skip saving, and the save button's toast appears only
     * then.
     */
    var saveUrl: String? = null
    /** Rendered from the card each time it is read, so saves and shares show the card as it is now. */
    private val shareBitmap
        get() = Utils.getBitmapFromView(findViewById<CardView>(R.id.cvCard))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_activity_detail_layout)
        window?.let { window ->
            val lp = window.attributes

            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.MATCH_PARENT

            window.attributes = lp
        }

        // If the container is absent, mBehavior stays null and onStart leaves the sheet state
        // alone.
        findViewById<View>(com.lxj.xpopup.R.id.design_bottom_sheet)?.let {
            mBehavior = BottomSheetBehavior.from(it)
        }

        // The card is the parent passed to contentView, and the view it returns is added to that
        // same card.
        findViewById<CardView>(R.id.cvCard)!!.addView(
            contentView(
                findViewById<CardView>(R.id.cvCard)!!
            )
        )

        findViewById<Button>(R.id.btClose)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_wx)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_circle_friends)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_qq)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_qq_zone)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save)!!.setOnClickListener(this)
    }


    /**
     * insertImage returns the new image's URI string, or null or empty on failure, in which case
     * nothing further happens.
     */
    private fun saveBitmap() {
        if (saveUrl != null) {
            return
        }

        MediaStore.Images.Media.insertImage(
            context.contentResolver, shareBitmap, "shareImg",
            "shareImg"
        ).run {
            if (!TextUtils.isEmpty(this)) {
                // On success a camera NEW_PICTURE broadcast carries the URI before the toast and
                // log entry.
                context.sendBroadcast(
                    Intent(
                        "com.android.camera.NEW_PICTURE",
                        Uri.parse(this)
                    )
                )
                ToastUtil.show(R.string.保存成功)
                Log.e(TAG, this)
            }
        }

    }


    override fun onClick(v: View) {
        // The save button builds no ShareAction, so every shareAction?. call below, including the
        // final share, does nothing for it.
        var shareAction: ShareAction? = null
        if (v.id != R.id.tv_save) {
            shareAction = ShareAction(activity)
        }
        when (v.id) {

            R.id.tv_wx -> {
                shareAction?.setPlatform(SHARE_MEDIA.WEIXIN)
                // Media from getMin is used when non-null; otherwise the media from getWebMedia is
                // used.
                getMin(shareInfoBean,context)?.let {
                    shareAction?.withMedia(it)
                }?:run{
                    shareAction?.withMedia(getWebMedia(shareInfoBean,context))
                }
            }
            R.id.tv_circle_friends -> {
                saveBitmap()

                shareAction?.withMedia(UMImage(context,shareBitmap))
                shareAction?.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            }

            R.id.tv_qq -> {
                shareAction?.setPlatform(SHARE_MEDIA.QQ)
                shareAction?.withMedia(getWebMedia(shareInfoBean,context))
            }
            R.id.tv_qq_zone -> {
                saveBitmap()
                shareAction?.withMedia(UMImage(context,shareBitmap))
                shareAction?.setPlatform(SHARE_MEDIA.QZONE)
            }
            R.id.tv_save -> {

                saveBitmap()
                if (saveUrl != null) {
                    Toast.makeText(context,R.string.mall_save_success, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        // Sharing happens only when shareInfoBean.link is non-empty, even for the two targets that
        // share the card image.
        if (!TextUtils.isEmpty(shareInfoBean.link)){
            shareAction?.setCallback(shareListener)?.share()
        }

    }


    /**
     * Runs on each show, so the sheet opens expanded; skipCollapsed makes a downward drag hide it
     * rather than stop at the collapsed height.
     */
    override fun onStart() {
        super.onStart()
        mBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }


    override fun show() {
        super.show()

    }
}
