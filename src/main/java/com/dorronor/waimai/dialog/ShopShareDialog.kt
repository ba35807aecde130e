/*
 * Renders a shop's share card (name, delivery time and fee, logo, a QR code of the share link and
 * activity tags) in a full-screen bottom sheet, then lets the user save the card to the gallery or
 * share it through Umeng to WeChat, QQ, QZone or WeChat Moments. onCreate sets the layout, fills
 * the card in initView and then wires the clicks in initClickEvent. onStart expands the sheet
 * through the behavior that initView looks up. The nested model reads named values from a string
 * map and builds the Umeng media from a ShareItem.
 */
package com.dorronor.waimai.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.ShareItem
import de.hdodenhof.circleimageview.CircleImageView
import com.dorronor.waimai.widget.MaxLineTagFlowLayout
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * Sharing needs mContext to be an Activity. With any other context the four share buttons do
 * nothing and the dialog stays open.
 */
class ShopShareDialog(val mContext: Context, val shopShareModel: ShopShareModel)
    : BottomSheetDialog(mContext, R.style.Dialog), View.OnClickListener {
    val TAG: String = ShopShareDialog::class.java.canonicalName
    /** Rendered from the card each time it is read, so saves and shares show the card as it is now. */
    private val shareBitmap
        get() = Utils.getBitmapFromView(findViewById<CardView>(R.id.cvShareCard))
    /**
     * Stays null until initView finds design_bottom_sheet. onStart runs after onCreate and reads
     * it to open the sheet fully.
     */
    var mBehavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Optional. If setShareListener is never called, the ShareAction gets no callback.
     */
    private var shareListener: UMShareListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shop_share_layout)
        val window = window
        val params = window?.attributes
        // Width and height both become MATCH_PARENT so the sheet covers the whole screen. The
        // window!! below assumes the dialog already has a window at this point.
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (params != null) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        window!!.attributes = params
        initView()
        initClickEvent()
    }

    /**
     * Groups activities by word. Every activity whose word matches R.string.减 is merged into one
     * leading tag, the other titles follow, then the pickup and fast-refund tags. Example: 减
     * titles "A" and "B" plus another title "C" give ["A | B", "C"]. Returns null only when
     * activities is null.
     */
    private fun getActivityList(): ArrayList<String>? {
        val activityList = shopShareModel.activities
        var firstItem: String? = null
        activityList?.run {
            val map = groupBy {
                it.word
            }

            // All reduction activities are joined into a single tag
            val listWithCut = map[mContext.getString(R.string.减)]
            listWithCut?.run {
                val firstTitle = StringBuilder()
                listWithCut.forEach {
                    firstTitle.append(it.title).append(" | ")
                }
                firstItem = firstTitle.toString()
                // Removes the trailing separator: "A | B | " has 8 characters, and cutting the
                // last 3 leaves "A | B".
                if (firstItem!!.endsWith(" | ")) {
                    firstItem = firstItem!!.substring(0, firstItem!!.length - 3)
                }
            }

            val list = ArrayList<String>()
            // When there are no reduction activities, firstItem stays null and no merged tag is
            // added.
            if (!TextUtils.isEmpty(firstItem)) list.add(firstItem!!)

            // groupBy keeps keys in the order they first appear, so the non-reduction tags follow
            // the source order. The 减 group is skipped here because it was already merged.
            map.forEach { (key, value) ->
                if (mContext.getString(R.string.减) == key) return@forEach
                value.mapTo(list) { k ->
                    k.title
                }
            }

            // Only the exact string "1" turns on these tags. Any other value leaves them out.
            if ("1" == shopShareModel.isZiti) list.add(mContext.getString(R.string.支持自提))
            if ("1" == shopShareModel.isRefund) list.add(mContext.getString(R.string.极速退款))
            return list
        }
        return null
    }

    private fun initView() {
        val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.run {
            mBehavior = BottomSheetBehavior.from(bottomSheet)
        }

        findViewById<TextView>(R.id.tvCancel)
                .setOnClickListener {
                    dismiss()
                }
        findViewById<TextView>(R.id.tvShopName).text = shopShareModel.shopName
        // qiSong is parsed as a double and then formatted. time_format puts that number together
        // with timeLabel.
        val deliverTime = NumberFormatUtils.getInstance().format(Utils.parseDouble(shopShareModel.qiSong))
        val briefTime = context.getString(R.string.time_format, deliverTime, shopShareModel.timeLabel)
        findViewById<TextView>(R.id.tvTimeLabel).text = briefTime
        val oldDeliveryPrice = NumberFormatUtils.getInstance().format(Utils.parseDouble(shopShareModel.deliveryPrice))
        val reduceDeliveryPrice = NumberFormatUtils.getInstance().format(Utils.parseDouble(shopShareModel.reduceDeliveryPrice))

        // When the delivery fee is reduced, the old fee is shown struck through in the second
        // label and the reduced fee in the main label. Otherwise the second label is hidden.
        if ("1" == shopShareModel.isReducePei) {
            findViewById<TextView>(R.id.tvDeliveryLabel2).run {
                visibility = View.VISIBLE
                val spanContent = SpannableString(oldDeliveryPrice)
                spanContent.setSpan(StrikethroughSpan(), 0, spanContent.length
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = spanContent
            }
            findViewById<TextView>(R.id.tvDeliveryLabel).text = context.getString(R.string.delivery_price_format2, reduceDeliveryPrice)
        } else {
            findViewById<TextView>(R.id.tvDeliveryLabel2).visibility = View.GONE
            findViewById<TextView>(R.id.tvDeliveryLabel).text = context.getString(R.string.delivery_price_format2, oldDeliveryPrice)
        }

        shopShareModel.shopLogoUrl?.run {
            Utils.LoadUrlImage(context, this, findViewById<CircleImageView>(R.id.ivShopLogo))
        }

        // The QR code (400×400) is drawn only when the share URL is non-null. If the URL is null,
        // the ImageView keeps its layout default.
        shopShareModel.getShareUrl()?.run {
            findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(CodeUtils.createImage(this, 400, 400, null))
        }

        // Limits the tag area to two lines before the adapter fills it.
        findViewById<MaxLineTagFlowLayout>(R.id.tflActivityTag).setMaxLine(2)

        // If getActivityList returns null, an empty list is used so the flow layout still gets an
        // adapter.
        findViewById<MaxLineTagFlowLayout>(R.id.tflActivityTag)
                .adapter = object : TagAdapter<String>(getActivityList()
                ?: ArrayList<String>()) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val itemView = layoutInflater.inflate(R.layout.item_tag_activity_layout, parent, false) as TextView
                itemView.text = t
                // Tags are styled by their text: the pickup and fast-refund tags are grey on a
                // dark shape, all others are red on a light shape. An activity title that equals
                // one of those two strings would get the grey style as well.
                if (context.getString(R.string.支持自提) == t
                        || context.getString(R.string.极速退款) == t) {
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                    itemView.setBackgroundResource(R.drawable.bg_activity_tag_dark_shape)
                } else {
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.color_FF4D5B))
                    itemView.setBackgroundResource(R.drawable.bg_activity_tag_light_shape)
                }
                return itemView
            }
        }
    }

    private fun initClickEvent() {
        // Saves a fresh rendering of the card to MediaStore and broadcasts the new picture's URI.
        // The toast appears only when the insert returns a non-empty URI; otherwise nothing is
        // shown.
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            val uri = MediaStore.Images.Media.insertImage(context.contentResolver, shareBitmap, "shareImg", "shareImg")
            if (!TextUtils.isEmpty(uri)) {
                context.sendBroadcast(Intent("com.android.camera.NEW_PICTURE", Uri.parse(uri)))
                ToastUtil.show(R.string.保存成功)
                Log.e(TAG, uri)
            }
        }
        findViewById<TextView>(R.id.tvWechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tvQQ).setOnClickListener(this)
        findViewById<TextView>(R.id.tvQQZone).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCircleFriends).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val context = mContext
        if (context !is Activity) return
        val shareAction = ShareAction(context)
        // Attaches the listener only if setShareListener has already been called.
        shareListener?.run {
            shareAction.setCallback(this)
        }
        when (view.id) {
            R.id.tvWechat -> {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
                // WeChat shares a mini-program card when getMin returns one (have_wx_app is "1").
                // Otherwise it falls back to the web link media.
                shopShareModel.getMin(this.context)?.run {
                    shareAction.withMedia(this)
                } ?: run {
                    shareAction.withMedia(shopShareModel.getWebMedia(this.context))
                }
            }
            R.id.tvQQ -> {
                shareAction.setPlatform(SHARE_MEDIA.QQ)
                shareAction.withMedia(shopShareModel.getWebMedia(this.context))

            }
            R.id.tvQQZone -> {
                shareAction.setPlatform(SHARE_MEDIA.QZONE)
                // QZone and WeChat Moments share the rendered card bitmap instead of a link.
                shareAction.withMedia(shopShareModel.getImage(this.context, shareBitmap))
            }
            R.id.tvCircleFriends -> {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                shareAction.withMedia(shopShareModel.getImage(this.context, shareBitmap))
            }
        }
        // Starts the share and closes the dialog whatever the outcome.
        shareAction.share()
        dismiss()
    }

    /**
     * Returns a non-null type, so a missing id throws right at the lookup instead of returning
     * null later.
     */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    fun setShareListener(umShareListener: UMShareListener) {
        shareListener = umShareListener
    }

    override fun onStart() {
        super.onStart()
        mBehavior?.run {
            // Skipping the collapsed state means that dragging down closes the sheet instead of
            // leaving it half-open.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Each map-delegated property reads the valueMap entry whose key is the property's name.
     * Reading a property whose key is absent throws NoSuchElementException.
     */
    class ShopShareModel(private val valueMap: HashMap<String, String>, val activities: List<ShopDetail.HuodongEntity>?,
                         private val shareItem: ShareItem) {
        val shopName by valueMap
        val shopLogoUrl by valueMap
        val qiSong by valueMap
        val timeLabel by valueMap
        val deliveryPrice by valueMap
        val isReducePei by valueMap
        val reduceDeliveryPrice by valueMap
        val isZiti by valueMap
        val isRefund by valueMap

        fun getWebMedia(context: Context): UMWeb {
            val webMedia = UMWeb(shareItem.url)
            // Uses the share item's logo as the thumbnail, or the result of getREImageRocs when
            // logo is null.
            val thumb = if (shareItem.logo == null)
                UMImage(context, shareItem.getREImageRocs())
            else
                UMImage(context, shareItem.logo)
            webMedia.setTitle(shareItem.title)
            webMedia.description = shareItem.description
            webMedia.setThumb(thumb)
            return webMedia
        }

        fun getImage(context: Context, bitmap: Bitmap): UMImage {
            return UMImage(context, bitmap)
        }

        fun getShareUrl(): String? {
            return shareItem.url
        }

        fun getMin(context: Context): UMMin? {
            // Returns null unless have_wx_app is exactly "1". Otherwise it builds a mini-program
            // card with the same thumbnail rule as getWebMedia, the path from wx_app_url and the
            // userName from wx_app_id.
            if ("1" != shareItem.have_wx_app) return null
            val thumb = if (shareItem.logo == null)
                UMImage(context, shareItem.getREImageRocs())
            else
                UMImage(context, shareItem.logo)
            val miniMedia = UMMin(shareItem.getUrl())
            miniMedia.setThumb(thumb)
            miniMedia.title = shareItem.title
            miniMedia.description = shareItem.description
            miniMedia.path = shareItem.wx_app_url
            miniMedia.userName = shareItem.wx_app_id
            return miniMedia
        }
    }

}
