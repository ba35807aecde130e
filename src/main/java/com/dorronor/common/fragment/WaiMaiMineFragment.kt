/*
 * Shows the user's personal page for the delivery section: a header sized around the status bar,
 * placeholder values, and then server data that fills the profile counts, two promo cards and a
 * list of module rows. onViewCreated lays out the views, shows the defaults and fetches the data.
 * onResume and onHiddenChanged fetch again when the fragment becomes visible. bindUserInfo stores
 * each count field's route in its view tag, and the shared onClick routes by that tag or sends the
 * user to login when the tag is null. keFu is written by each successful response and read when a
 * module row is tapped.
 */
package com.dorronor.common.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dorronor.common.model.WaiMaiMineInfoBean
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.toIntValue
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.utils.ScreenUtils

import kotlinx.android.synthetic.main.fragment_waimai_mine_layout.*

class WaiMaiMineFragment : Fragment(), View.OnClickListener {
    private val TAG = "AggregationMineFragment"
    // Customer service phone from the latest successful response. It is null until then, or when
    // the response has no detail. Rows read it at tap time, so a row built earlier still dials the
    // newest value.
    private var keFu:String?=null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_waimai_mine_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults are shown first so the page has content until the response arrives.
        initView()
        loadDefault()
        loadData()
    }

    private fun initView() {
        // Title height is 44dp plus the status bar, padded at the top by the status bar. For
        // example, a 24px status bar at density 3 gives 132 + 24 = 156px.
        val statusBarHeight = ScreenUtils.getStatusBarSize(context)
        clTitle.layoutParams = clTitle.layoutParams.apply {
            height = dp2px(44, context!!).toInt() + statusBarHeight
        }
        clTitle.setPadding(0, statusBarHeight, 0, 0)
        civHeadImage.layoutParams = civHeadImage.layoutParams.apply {
            // The cast needs civHeadImage's parent to be a ConstraintLayout, or it throws
            // ClassCastException.
            this as ConstraintLayout.LayoutParams
            // Places the avatar 8dp below the title. With the example above this is 156 + 24 =
            // 180px.
            topMargin = clTitle.layoutParams.height + dp2px(8, context!!).toInt()
        }
        clRedPacket.setBackgroundResource(R.drawable.bg_layer_shape)
        clDeliveryCard.setBackgroundResource(R.drawable.bg_layer_shape)
        // These four views share this fragment's onClick, which acts on the tags written by
        // bindUserInfo and cleared by loadDefault.
        tvRedPacket.setOnClickListener(this)
        tvCoupons.setOnClickListener(this)
        tvCollection.setOnClickListener(this)
        vSignIn.setOnClickListener(this)

        vLoginArea.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               if (Auth.hasLogin()){
                   startActivity(Intent(context!!,PersonalActivity::class.java))
               }else{
                   Utils.goLogin(context)
               }

            }

        })

        tvBalance.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

               if (Auth.hasLogin()){
                   startActivity(Intent(context!!,WaimaiBalanceActivity::class.java))
               }else{
                   Utils.goLogin(context)
               }
            }

        })
        ivNotification.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (Auth.hasLogin()){
                    startActivity(Intent(context,MessageActivity::class.java))
                }else{
                    Utils.goLogin(context)
                }

            }

        })

        ivSettings.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (Auth.hasLogin()){
                    startActivity(Intent(context!!,PersonalActivity::class.java))
                }else{
                    Utils.goLogin(context)
                }

            }

        })

    }

    // When the fragment is shown and hidden inside the same activity, onResume does not run, so
    // showing it again refreshes the data here.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the request while the fragment is hidden; onHiddenChanged covers the moment it is
        // shown again.
        if (!isHidden) {
            loadData()
        }
    }

    private fun loadData() {
        HttpUtils.postUrlWithBaseResponse(context,
            "client/member/waimai_center", "", false,
            object : OnRequestSuccess<BaseResponse<WaiMaiMineInfoBean>>() {
                override fun onSuccess(
                    url: String,
                    data: BaseResponse<WaiMaiMineInfoBean>
                ) {
                    super.onSuccess(url, data)
                    // The response can arrive after the view is destroyed. The synthetic view
                    // lookups below need a live view, so the callback stops early.
                    if (this@WaiMaiMineFragment.context == null || this@WaiMaiMineFragment.view == null) return
                    val userData = data.data
                    keFu=userData?.detail?.kefu_phone
                    // When the user is logged in with data but a null detail, nothing is bound or
                    // reset, so the earlier values stay on screen.
                    if (Auth.hasLogin() && userData != null) {
                        if (userData.detail != null) {
                           bindUserInfo(userData.detail!!)
                        }
                    } else {
                        loadDefault()
                    }

                    // A card group is shown only when its title is non-empty. The binding below
                    // still runs for a card with an empty title, even though that card stays
                    // hidden.
                    groupRedPacket.isVisible = !userData?.site?.hongbaopackage?.title.isNullOrEmpty()
                    groupDeliveryCard.isVisible = !userData?.site?.peicard?.title.isNullOrEmpty()
                    userData?.site?.hongbaopackage?.let { bean ->
                        clRedPacket.findViewById<ImageView>(R.id.iv_icon).loadImage(bean.photo)
                        clRedPacket.findViewById<TextView>(R.id.tv_name).text = bean.title
                        // The listener is replaced on every response, so it always routes to the
                        // newest link.
                        tvViewRedPacket.setOnClickListener {
                            JHRoute.route(bean.link)
                        }
                    }


                    userData?.site?.peicard?.let { bean ->
                        clDeliveryCard.findViewById<ImageView>(R.id.iv_icon).loadImage(bean.photo)
                        clDeliveryCard.findViewById<TextView>(R.id.tv_name).text = bean.title
                        tvBuyDeliveryCard.setOnClickListener {
                            JHRoute.route(bean.link)
                        }
                    }


                    // The module list is only built once, while the container is still empty
                    val waimaiModule =
                        if (userData?.site?.waimaiModule?.isNotEmpty() == true && llContainer.childCount == 0)
                            userData.site?.waimaiModule
                        else null
                    // A divider goes before every item except the first. Three modules give five
                    // children: module, divider, module, divider, module.
                    waimaiModule?.forEachIndexed { index, bean ->
                        if (index != 0) {
                            addDivider(llContainer)
                        }
                        generateView(llContainer, bean)
                    }
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    e?.printStackTrace()
                }
            })
    }

    // Counts are shown as the server sent them. Each URL goes into the matching view's tag, and a
    // null URL makes a tap on that view go to login.
    private fun bindUserInfo(info: WaiMaiMineInfoBean.DetailBean) {
        tvName.text = info.nickname
        civHeadImage.loadImage(info.face)
        tvBalance.text = info.money
        tvRedPacket.text = info.hongbao_count
        tvRedPacket.tag = info.hongbao_url
        tvCoupons.text = info.coupon_count
        tvCoupons.tag = info.coupon_url
        tvCollection.text = info.collect_count
        tvCollection.tag = info.collect_url
        vSignIn.tag = info.qiandao_url
        // The new-message dot is shown only when msg_new_count, converted by toIntValue, is above
        // zero.
        vNewMessage.isVisible = info.msg_new_count.toIntValue() > 0
    }

    private fun generateView(
        layout: LinearLayoutCompat,
        functionInfo: WaiMaiMineInfoBean.WaimaiModuleBean
    ) {
        // The row is inflated with the container's layout params but not attached; it is added at
        // the end, after it is filled.
        val actionItem =
            layoutInflater.inflate(R.layout.item_action2_layout, layout, false)
        actionItem.findViewById<ImageView>(R.id.iv_icon).loadImage(functionInfo.photo)
        actionItem.findViewById<TextView>(R.id.tv_name).text = functionInfo.title
        actionItem.findViewById<View>(com.yimiaoss.waimai.R.id.iv_arrow).isVisible = true

        actionItem.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if ( functionInfo.login=="1" && !Auth.hasLogin()){
                    Utils.goLogin(layout.context)
                }else{
                    JHRoute.route(functionInfo.link)
                }
            }

        })
        // Checks run in this order. A "kefu" row dials the stored phone after a prompt when the
        // phone is set. Otherwise, a row that requires login ("1") goes to login when the user is
        // logged out. Every other case routes to the row's link. A "kefu" row with no phone
        // therefore falls through to the login check and then to its link.
        actionItem.setOnClickListener {
            if ("kefu" == functionInfo.type && !keFu.isNullOrEmpty()){
                Utils.dialPhoneWithTip(layout.context,keFu, "拨打客服电话")
            }else if ("1" == functionInfo.login && !Auth.hasLogin()){
                Utils.goLogin(layout.context)
            }else{
                JHRoute.route(functionInfo.link)
            }

        }
        layout.addView(actionItem)
    }

    // Makes a 1dp full-width line in color_E4E6ED, inset 16dp on each side, to separate module
    // rows.
    private fun addDivider(layout: LinearLayoutCompat) {
        val divider = View(layout.context).apply {
            setBackgroundResource(R.color.color_E4E6ED)
        }
        val dividerLayoutParams =
            LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, dp2px(1, layout.context).toInt()).apply {
                val margin = dp2px(16, layout.context).toInt()
                marginStart = margin
                marginEnd = margin
            }
        layout.addView(divider, dividerLayoutParams)
    }

    // Puts the page back in its logged-out state. Clearing the tags makes count taps go to login.
    // context!! holds on both calls: onViewCreated runs while the fragment is attached, and
    // onSuccess returns early when context is null.
    private fun loadDefault() {
        Glide.with(context!!).asBitmap().load(R.mipmap.ic_default_avatar)
            .into(civHeadImage)
        tvName.text = getString(R.string.str_now_login)
        tvPhone.text = getString(R.string.str_login_vip)
        tvBalance.text = "0"
        tvRedPacket.text = "0"
        tvRedPacket.tag = null
        tvCoupons.text = "0"
        tvCoupons.tag = null
        tvCollection.text = "0"
        tvCollection.tag = null
        vSignIn.tag = null
        vNewMessage.isVisible = false
    }

    // A String tag is passed to the router, and a null tag sends the user to login. A tag that is
    // neither null nor a String does nothing.
    override fun onClick(v: View?) {

        (v?.tag as? String)?.let { JHRoute.route(it) }
        if (v?.tag == null) {
            Utils.goLogin(context)
        }
    }
}
