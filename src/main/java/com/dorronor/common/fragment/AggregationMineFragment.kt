/*
 * Builds the account screen: it sizes the header under the status bar, wires click handlers, shows
 * placeholder values and then fills the screen from two server requests. The member-info reply
 * sets the avatar, name and counters. It also stores route URLs in view tags, which this
 * fragment's own onClick reads to either route or send the user to login. The app-info reply
 * builds function grids once each: a LinearLayoutCompat for the first order module, and Flow
 * helpers for the second order module and the custom module, all through generateView. Both
 * requests run again on resume while visible and whenever the fragment is unhidden.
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
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dorronor.common.model.MineInfoBean
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.loadImage
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.model.MineProfileBean
import com.dorronor.waimai.utils.ScreenUtils

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Serves as the shared click listener for the red packet, coupon, points and sign-in views, whose
 * tags decide where a click goes.
 */
class AggregationMineFragment : Fragment(), View.OnClickListener {
    private val TAG = "AggregationMineFragment"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_aggregation_mine_layout, container, false)
    }

    /**
     * initView must run first because the other steps look up views and rely on its sizing.
     * loadDefault shows placeholders until the two asynchronous requests answer, and loadUserInfo
     * may overwrite them later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadDefault()
        loadData()
        loadUserInfo()
    }

    /**
     * When logged out, this resets the screen to placeholders and clears the tags instead of
     * asking the server. That way a logout shows up on the next resume or unhide.
     */
    private fun loadUserInfo() {
        if (!Auth.hasLogin()) {
            loadDefault()
            return
        }
        HttpUtils.postUrlWithBaseResponse(
            context,
            "client/member/info",
            "",
            false,
            object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<MineProfileBean>) {
                    super.onSuccess(url, data)
                    // The reply can arrive after the fragment is detached or its view destroyed.
                    // requireContext and requireView would then throw, so the callback stops here.
                    if (this@AggregationMineFragment.context == null || this@AggregationMineFragment.view == null) return
                    val user = data.data
                    Glide.with(requireContext())
                        .asBitmap()
                        .load(user.face)
                        .into(requireView().findViewById<CircleImageView>(R.id.civHeadImage))
                    requireView().findViewById<TextView>(R.id.tvName).text = user.nickname
                    requireView().findViewById<TextView>(R.id.tvPhone).text = user.mobile
                    requireView().findViewById<TextView>(R.id.tvBalance).text = user.money
                    requireView().findViewById<TextView>(R.id.tvRedPacket).text = user.hongbao_count
                    requireView().findViewById<TextView>(R.id.tvCoupons).text = user.coupon_count
                    requireView().findViewById<TextView>(R.id.tvIntegration).text = user.jifen
                    // These URLs are what onClick routes to. If the server sends null for one, a
                    // click on that view leads to login instead.
                    requireView().findViewById<TextView>(R.id.tvRedPacket).tag = user.hongbao_url
                    requireView().findViewById<TextView>(R.id.tvCoupons).tag = user.coupon_url
                    requireView().findViewById<TextView>(R.id.tvIntegration).tag = user.jifen_url
                    requireView().findViewById<View>(R.id.vSignIn).tag = user.qiandao_url
                    allowWithdraw = user.allow_tixian
                    // The badge shows only when the count converts to an integer above zero. For
                    // example, "3" shows it, while "0" or null hides it.
                    requireView().findViewById<View>(R.id.vNewMessage).visibility =
                        if (user.msg_new_count != null&&user.msg_new_count.toInt()>0) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Takes the title and background heights from dp values plus the status bar height. For
     * example, a 24px status bar at density 3 gives a title of 132 + 24 = 156px with 24px top
     * padding, and a background of 780 + 24 = 804px.
     */
    private fun initView() {
        val statusBarHeight = ScreenUtils.getStatusBarSize(context)
        val clTitle = requireView().findViewById<ConstraintLayout>(R.id.clTitle)
        val titleContainerLayoutParams = clTitle.layoutParams
        titleContainerLayoutParams.height = dp2px(44, requireContext()).toInt() + statusBarHeight
        clTitle.layoutParams = titleContainerLayoutParams
        clTitle.setPadding(0, statusBarHeight, 0, 0)

        val vBg = requireView().findViewById<View>(R.id.vBg)
        val bgLayoutParams = vBg.layoutParams
        bgLayoutParams.height = dp2px(260, requireContext()).toInt() + statusBarHeight
        vBg.layoutParams = bgLayoutParams

        val civHeadImage = requireView().findViewById<CircleImageView>(R.id.civHeadImage)
        val headImageLayoutParams = civHeadImage.layoutParams as ConstraintLayout.LayoutParams
        // This reads the title height that was just assigned above, so the avatar sits 8dp below
        // the enlarged title. Moving the title sizing after this line would use the old height.
        headImageLayoutParams.topMargin = requireView().findViewById<ConstraintLayout>(R.id.clTitle).layoutParams.height + dp2px(8, requireContext()).toInt()
        civHeadImage.layoutParams = headImageLayoutParams

        // The login area and the settings icon both open PersonalActivity when logged in and go to
        // login otherwise.
        requireView().findViewById<View>(R.id.vLoginArea)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (Auth.hasLogin()) {
                        startActivity(Intent(requireContext(), PersonalActivity::class.java))
                    } else {
                        Utils.goLogin(context)
                    }
                }

            })

        requireView().findViewById<TextView>(R.id.tvBalance)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (Auth.hasLogin()) {
                        startActivity(Intent(requireContext(), WaimaiBalanceActivity::class.java))
                    } else {
                        Utils.goLogin(context)
                    }
                }

            })
        requireView().findViewById<ImageView>(R.id.ivNotification)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (Auth.hasLogin()) {
                        startActivity(Intent(context, MessageActivity::class.java))
                    } else {
                        Utils.goLogin(context)
                    }
                }

            })
        requireView().findViewById<ImageView>(R.id.ivSettings)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (Auth.hasLogin()) {
                        startActivity(Intent(requireContext(), PersonalActivity::class.java))
                    } else {
                        Utils.goLogin(context)
                    }
                }

            })
        // These four views have no fixed target; the fragment's onClick picks one from the tag set
        // by loadUserInfo or cleared by loadDefault.
        requireView().findViewById<TextView>(R.id.tvRedPacket).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCoupons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvIntegration).setOnClickListener(this)
        requireView().findViewById<View>(R.id.vSignIn).setOnClickListener(this)
    }

    /**
     * Showing a fragment through a hide/show transaction does not call onResume, so both requests
     * are repeated here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadData()
            loadUserInfo()
        }
    }

    /**
     * A hidden fragment still resumes along with its host, so the refresh is skipped until
     * onHiddenChanged reports it visible.
     */
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            loadData()
            loadUserInfo()
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // Runs whether or not the user is logged in. The customer-service phone is stored for
        // generateView's click handler, orderModule[0] fills the head row, orderModule[1] fills
        // the order Flow, and customModule fills the recommend Flow.
        HttpUtils.postUrlWithBaseResponse(
            context,
            "client/app/info",
            "",
            false,
            object : OnRequestSuccess<BaseResponse<MineInfoBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<MineInfoBean>) {
                    super.onSuccess(url, data)
                    val bean = data.data
                    keFu = bean.kefu_phone
                    //加载头部功能
                    bean.orderModule?.takeIf { orderModules ->
                        orderModules.isNotEmpty()
                    }?.let { orderModules ->
                        //头部功能
                        loadHeadFunction(orderModules[0])
                        orderModules.takeIf { orderModules.size > 1 }?.let {
                            loadOrderFunction(it[1])
                        }
                    }
                    bean.customModule?.let {
                        loadRecommendFunction(it)
                    }
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    e?.printStackTrace()
                }
            }
        )
    }

    /**
     * 头部加载功能
     */
    private fun loadHeadFunction(functions: List<MineInfoBean.FunctionInfo>) {
        // The reply may come after detach, when resources and requireContext are unusable.
        context ?: return
        //已经有数据了
        requireView().findViewById<LinearLayoutCompat>(R.id.llContainer).takeIf { it.childCount == 0 }
            ?.let { container ->
                val space = 8
                val column = 4
                // The width is the screen width minus 12dp on each side, split into four columns.
                // For example, at 1080px and density 3: (1080 - 36 × 2) / 4 = 252px.
                val itemWidth =
                    (resources.displayMetrics.widthPixels - dp2px(space.plus(4), requireContext()).toInt().times(2)).div(column)
                //功能图标
                val iconSize = dp2px(40, requireContext()).toInt()
                for (item in functions) {
                    container.addView(generateView(container, itemWidth, iconSize, item))
                }
            }
    }

    /**
     * 订单加载功能
     */
    private fun loadOrderFunction(functions: List<MineInfoBean.FunctionInfo>) {
        context ?: return
        // An empty referencedIds marks the Flow as not yet filled, which serves the same purpose
        // as the child-count check in loadHeadFunction.
        requireView().findViewById<Flow>(R.id.flowOrder)
            .takeIf { it.referencedIds.isEmpty() }
            ?.let {
                val space = 8
                val column = 4
                val itemWidth =
                    (resources.displayMetrics.widthPixels - dp2px(space.plus(4), requireContext()).toInt().times(2)).div(column)
                val iconSize = dp2px(30, requireContext()).toInt()
                // Flow only arranges views that are direct children of the same ConstraintLayout
                // and that it references by ID. So each item is added to clRoot with a freshly
                // generated ID, and the IDs are collected for the Flow.
                val arr = functions.map { item ->
                    val clRoot = requireView().findViewById<ConstraintLayout>(R.id.clRoot)
                    val model = generateView(clRoot, itemWidth, iconSize, item)
                    model.id = View.generateViewId()
                    clRoot.addView(model)
                    model.id
                }
                it.referencedIds = arr.toIntArray()
            }
    }

    /**
     * Builds the custom-module grid the same way as loadOrderFunction, but into flowRecommend with
     * the same 30dp icons.
     */
    private fun loadRecommendFunction(functions: List<MineInfoBean.FunctionInfo>) {

        context ?: return
        requireView().findViewById<Flow>(R.id.flowRecommend)
            .takeIf { it.referencedIds.isEmpty() }
            ?.let {
                val space = 8
                val column = 4
                val itemWidth =
                    (resources.displayMetrics.widthPixels - dp2px(space.plus(4), requireContext()).toInt().times(2)).div(column)
                val iconSize = dp2px(30, requireContext()).toInt()
                val arr = functions.map { item ->
                    val clRoot = requireView().findViewById<ConstraintLayout>(R.id.clRoot)
                    val model = generateView(clRoot, itemWidth, iconSize, item)
                    model.id = View.generateViewId()
                    clRoot.addView(model)
                    model.id
                }
                it.referencedIds = arr.toIntArray()
            }
    }

    /**
     * Set from every app-info reply; it stays null until the first one arrives.
     */
    private var keFu: String? = null

    /**
     * 生成条目
     */
    private fun generateView(
        parent: ViewGroup, width: Int, iconWidth: Int,
        functionInfo: MineInfoBean.FunctionInfo
    ): View {
        // Inflating against the parent without attaching gives the item layout params of the
        // parent's type. The width is then overwritten, and the caller adds the view.
        val item = layoutInflater.inflate(R.layout.item_action_layout, parent, false)
        val iconView = item.findViewById<ImageView>(R.id.iv_icon)
        iconView.layoutParams.width = iconWidth
        iconView.layoutParams.height = iconWidth
        iconView.loadImage(functionInfo.photo)
        item.findViewById<TextView>(R.id.tv_name).text = functionInfo.title
        item.layoutParams.width = width
        item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order. A customer-service item with a non-empty phone number dials
                // it. Otherwise, an item marked login "1" sends a logged-out user to login, and
                // anything else routes to its link. So a customer-service item is treated like any
                // other item until a phone number has loaded.
                if ("kefu" == functionInfo.type && keFu != null && keFu!!.isNotEmpty()) {
                    Utils.dialPhoneWithTip(context, keFu, "拨打客服电话")
                } else if ("1" == functionInfo.login && !Auth.hasLogin()) {
                    Utils.goLogin(context)
                } else {
                    JHRoute.route(functionInfo.link)
                }
            }
        })
        return item
    }

    private var allowWithdraw: String? = null

    /**
     * Resets the texts to login prompts and zero counters, and nulls the tags so that taps on the
     * tagged views lead to login.
     */
    private fun loadDefault() {
        Glide.with(requireContext())
            .asBitmap()
            .load(R.mipmap.ic_default_avatar)
            .into(requireView().findViewById<CircleImageView>(R.id.civHeadImage))
        requireView().findViewById<TextView>(R.id.tvName).text = getString(R.string.str_now_login)
        requireView().findViewById<TextView>(R.id.tvPhone).text = getString(R.string.str_login_vip)
        requireView().findViewById<TextView>(R.id.tvBalance).text = "0"
        requireView().findViewById<TextView>(R.id.tvRedPacket).text = "0"
        requireView().findViewById<TextView>(R.id.tvCoupons).text = "0"
        requireView().findViewById<TextView>(R.id.tvIntegration).text = "0"
        requireView().findViewById<View>(R.id.vNewMessage).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvRedPacket).tag = null
        requireView().findViewById<TextView>(R.id.tvCoupons).tag = null
        requireView().findViewById<TextView>(R.id.tvIntegration).tag = null
        requireView().findViewById<View>(R.id.vSignIn).tag = null
    }

    /**
     * A String tag is routed and a null tag opens login. A tag that is neither does nothing.
     */
    override fun onClick(v: View?) {
        (v?.tag as? String)?.let {
            JHRoute.route(it)
        }
        v?.tag ?: let {
            Utils.goLogin(context)
        }
    }
}
