/*
 * Builds a pull-to-refresh account screen that shows the member's profile figures and a set of
 * function entries configured by the server. onStart picks loadProfile or loadDefault by login
 * state and then always calls loadFunctions. A pull refresh calls both requests again. loadProfile
 * fills the header and stores the links and withdraw flag that onClick later puts into intents, so
 * these stay unset until it succeeds. loadFunctions sets haveGold, which loadProfile reads to
 * decide how points are shown, and rebuilds the order row, the function row and three lists. Every
 * branch in onClick checks login first and sends a logged-out user to the login flow.
 */
package com.dorronor.waimai.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.mine.adapter.RvNewMineFunctionAdapter
import de.hdodenhof.circleimageview.CircleImageView as CircleImage
import com.dorronor.waimai.model.MineFunctionBean
import com.dorronor.waimai.model.MineProfileBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * The fragment is its own refresh listener and click listener, so one instance serves the refresh
 * layout and every header view, and onClick tells them apart by view id.
 */
class NewMineFragment : Fragment(), OnRefreshListener, View.OnClickListener {
    /**
     * These link fields are null until loadProfile or loadFunctions succeeds, and onClick passes
     * whatever value they hold at click time.
     */
    private var mSignInUrl: String? = null
    private var mRedPacketUrl: String? = null
    private var mCouponsUrl: String? = null
    private var mIntegralUrl: String? = null

    /**
     * Only the tvGold click reads this, and that click does nothing while the value is null or
     * empty.
     */
    private var mTvGoldUrl:String? = null




    /**
     * Set only by loadProfile, so onClick checks isInitialized before reading it; a balance tap
     * before the profile loads opens the screen without the extra.
     */
    private lateinit var mAllowWithdraw: String
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_mine_new, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load-more is turned off, so only a pull-down triggers onRefresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMain).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMain).setOnRefreshListener(this)
        // The three lists get their layout managers here, but their adapters are only set later,
        // when loadFunctions succeeds.
        requireView().findViewById<RecyclerView>(R.id.rvFunction1)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvFunction2)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvFunction3)
            .layoutManager = LinearLayoutManager(context)
        // clLogin and ivSettings share one branch in onClick, so both open the same screen.
        requireView().findViewById<View>(R.id.clLogin).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ivSettings).setOnClickListener(this)


        requireView().findViewById<View>(R.id.llBalance).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llRedPacket).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llCoupons).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tvIntegral).setOnClickListener(this)
        requireView().findViewById<View>(R.id.llSignIn).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tvGold).setOnClickListener(this)
        requireView().findViewById<View>(R.id.flNotification).setOnClickListener(this)






    }



    /**
     * Starts true and is overwritten by each loadFunctions response, where it becomes true only
     * when have_gold is "1". If the profile response arrives first, loadProfile treats the account
     * as having gold.
     */
    var haveGold = true

    /**
     * onStart runs each time the fragment becomes started again, so both requests are repeated on
     * every return to this screen.
     */
    override fun onStart() {
        super.onStart()
        if (Auth.hasLogin()) {
            loadProfile()
        } else {
            loadDefault()
        }
        // This request runs whether or not the user is logged in; any login requirement of an
        // order entry is checked when that entry is clicked.
        loadFunctions()
    }

    override fun onClick(v: View) {
        // One Intent is built up by each branch; the tvGold branch ignores it and builds its own
        // through WebActivity.buildIntent.
        val i = Intent()
        when (v.id) {
            R.id.clLogin, R.id.ivSettings -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, PersonalActivity::class.java)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }
            R.id.flNotification -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, MessageActivity::class.java)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }
            R.id.llBalance -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, WaimaiBalanceActivity::class.java)
                    // The "allow_tixian" extra is added only after a successful profile load has
                    // assigned the field.
                    if (::mAllowWithdraw.isInitialized) i.putExtra("allow_tixian",mAllowWithdraw)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }

            R.id.llRedPacket -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, WebViewActivity::class.java)
                    // mRedPacketUrl may still be null here if the profile has not loaded, and it
                    // is passed on as it is.
                    i.putExtra(WebViewActivity.URL, mRedPacketUrl)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }
            R.id.llCoupons -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, WebViewActivity::class.java)
                    i.putExtra(WebViewActivity.URL, mCouponsUrl)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }

            R.id.tvIntegral -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, WebViewActivity::class.java)
                    i.putExtra(WebViewActivity.URL, mIntegralUrl)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }

            R.id.llSignIn -> {
                if (Auth.hasLogin()) {
                    i.setClass(v.context, WebViewActivity::class.java)
                    i.putExtra(WebViewActivity.URL, mSignInUrl)
                    startActivity(i)
                } else {
                    goLogin()
                }
            }
            R.id.tvGold -> {
                if (Auth.hasLogin()) {
                    // TextUtils.isEmpty is true for null as well, so the !! below is only reached
                    // with a non-empty link.
                    if (!TextUtils.isEmpty(mTvGoldUrl)){
                        startActivity(WebActivity.buildIntent(requireContext(),mTvGoldUrl!!))
                    }
                } else {
                    goLogin()
                }
            }
        }
    }

    /**
     * Runs when a fragment transaction shows or hides this fragment. Becoming visible while logged
     * in reloads only the profile; the function modules are not fetched again here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && Auth.hasLogin()) {
            loadProfile()
        }
    }

    private fun goLogin() {
        Utils.goLogin(context)
    }

    /**
     * Resets the header for a logged-out user: placeholder avatar and texts, every count shown as
     * "0", tvIntegral hidden and the new-message dot hidden.
     */
    private fun loadDefault() {
        Glide.with(requireContext()).asBitmap().load(R.mipmap.ic_default_avatar)
            .into(requireView().findViewById<CircleImage>(R.id.ivAvatar))
        requireView().findViewById<TextView>(R.id.tvName).text = getString(R.string.str_now_login)
        requireView().findViewById<TextView>(R.id.tvPhone).text = getString(R.string.str_login_vip)
        requireView().findViewById<TextView>(R.id.tvBalance).text = "0"
        requireView().findViewById<TextView>(R.id.tvRedPacket).text = "0"
        requireView().findViewById<TextView>(R.id.tvCoupons).text = "0"
        requireView().findViewById<TextView>(R.id.tvIntegral).text = "0"
        requireView().findViewById<TextView>(R.id.tvGold).text = "0"
        requireView().findViewById<TextView>(R.id.tvJiFen).text="0"
        requireView().findViewById<TextView>(R.id.tvIntegral).visibility=View.GONE

        requireView().findViewById<View>(R.id.vNewMessage).visibility = View.GONE
    }

    /**
     * Posts to the member info endpoint with an empty body. Only the success callback is handled
     * here, and it writes every profile field into the header views.
     */
    private fun loadProfile() {
        val url = "client/member/info"
        HttpUtils.postUrlWithBaseResponse(
            context,
            url,
            "",
            false,
            object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
                override fun onSuccess(url: String, data: BaseResponse<MineProfileBean>) {
                    super.onSuccess(url, data)
                    Glide.with(requireContext()).asBitmap().load(data.data.face)
                        .into(requireView().findViewById<CircleImage>(R.id.ivAvatar))
                    requireView().findViewById<TextView>(R.id.tvName).text =
                        data.data.nickname
                    requireView().findViewById<TextView>(R.id.tvPhone).text =
                        data.data.mobile
                    requireView().findViewById<TextView>(R.id.tvBalance).text = data.data.money
                    requireView().findViewById<TextView>(R.id.tvRedPacket).text =
                        data.data.hongbao_count
                    requireView().findViewById<TextView>(R.id.tvCoupons).text =
                        data.data.coupon_count

                    requireView().findViewById<TextView>(R.id.tvGold).text =
                        data.data.gold
                    // When haveGold is true, tvIntegral shows the literal prefix, then jifen, then
                    // ">" (jifen "120" ends in "120>"), and it is hidden if jifen is null or
                    // empty. When haveGold is false, tvIntegral is left as loadFunctions set it.
                    if (haveGold){
                        if (!TextUtils.isEmpty(data.data.jifen)){
                            requireView().findViewById<TextView>(R.id.tvIntegral).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvIntegral).text = "积分" + data.data.jifen + ">"
                        }else {
                            requireView().findViewById<TextView>(R.id.tvIntegral).visibility = View.GONE
                        }
                    }
                    // tvJiFen is updated in both modes and falls back to "0" when jifen is null or
                    // empty.
                    requireView().findViewById<TextView>(R.id.tvJiFen).text=if (TextUtils.isEmpty(data.data.jifen)) "0" else "${data.data.jifen}"

                    // The listener is replaced on every load, so a click routes to the jifen_url
                    // from the most recent response.
                    requireView().findViewById<LinearLayout>(R.id.llJiFen).setOnClickListener {
                        JHRoute.route(data.data.jifen_url)
                    }








                    // These values are kept for onClick, which reads them when the user taps the
                    // matching header entry.
                    mAllowWithdraw = data.data.allow_tixian
                    mRedPacketUrl = data.data.hongbao_url
                    mCouponsUrl = data.data.coupon_url
                    mIntegralUrl = data.data.jifen_url
                    mTvGoldUrl = data.data.gold_link

                    // The dot is visible only for a count above zero: "3" shows it, while "0" or a
                    // null count hides it.
                    requireView().findViewById<View>(R.id.vNewMessage).visibility =
                        if (data.data.msg_new_count != null && data.data.msg_new_count.toInt() > 0) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Posts to the app info endpoint with an empty body. On success it applies the sign-in and
     * gold flags, rebuilds the order and function rows, sets the three list adapters and ends the
     * pull-refresh.
     */
    private fun loadFunctions() {
        val url = "client/app/info"
        HttpUtils.postUrlWithBaseResponse(
            context,
            url,
            "",
            false,
            object : OnRequestSuccess<BaseResponse<MineFunctionBean>>() {
                override fun onSuccess(url: String, data: BaseResponse<MineFunctionBean>) {
                    super.onSuccess(url, data)
                    val customModule = data.data.customModule

                    // The sign-in entry is shown only when have_signin is exactly "1". The link is
                    // stored only in that case, so a later response of "0" hides the view but
                    // leaves the earlier link in mSignInUrl.
                    if ("1" == data.data.have_signin) {
                        requireView().findViewById<RelativeLayout>(R.id.llSignIn).visibility =
                            View.VISIBLE
                        mSignInUrl = data.data.signin_link
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.llSignIn).visibility =
                            View.GONE
                    }


                    // With gold, llJiFen is made INVISIBLE so it keeps its space, llIntegral is
                    // shown and the phone is hidden. Without gold, these are swapped, tvIntegral
                    // is hidden and the phone is shown.
                    haveGold ="1"==data.data.have_gold
                    if (haveGold){
                        requireView().findViewById<LinearLayout>(R.id.llJiFen).visibility=View.INVISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llIntegral).visibility=View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvPhone).visibility=View.GONE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.llJiFen).visibility=View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.llIntegral).visibility=View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tvIntegral).visibility=View.GONE
                        requireView().findViewById<TextView>(R.id.tvPhone).visibility=View.VISIBLE

                    }

                    // A null or empty orderModule hides both the order header and its row.
                    val hasOrder = data.data.orderModule != null && data.data.orderModule.isNotEmpty()









                    requireView().findViewById<RelativeLayout>(R.id.rlOrder).visibility = if (hasOrder) View.VISIBLE else View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llOrderConfigs).visibility = if (hasOrder) View.VISIBLE else View.GONE
                    // Old children are cleared before the entries are added, so repeated loads do
                    // not stack duplicate entries.
                    requireView().findViewById<LinearLayout>(R.id.llOrderConfigs).removeAllViews()
                    if (hasOrder) {
                        for (config in data.data.orderModule) {
                            // A width of zero with a weight of 1 splits the row evenly, so four
                            // entries each take a quarter of the width.
                            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                            lp.weight = 1f
                            val v = mkFunc(config.photo, config.title)
                            v.setOnClickListener {
                                // Login is checked when the entry is clicked: an entry with login
                                // "1" sends a logged-out user to login, and in every other case
                                // the link is routed.
                                if ("1" == config.login && !Auth.hasLogin()) {
                                    Utils.goLogin(context)
                                } else {
                                    JHRoute.route(config.link)
                                }
                            }
                            requireView().findViewById<LinearLayout>(R.id.llOrderConfigs).addView(v, lp)
                        }
                    }
                    requireView().findViewById<LinearLayout>(R.id.llFunctions).removeAllViews()
                    // customModule must hold at least four groups. Group 0 fills this horizontal
                    // row, and groups 1 to 3 feed the three lists below.
                    for (function in customModule[0]) {
                        val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                        lp.weight = 1f
                        val v = mkFunc(function.photo, function.title)
                        v.setOnClickListener {
                            // Two title literals are matched to open MyPintuanActivity or
                            // MyQianggouActivity directly, and the return skips routing. Any other
                            // title falls through to JHRoute with its link.
                            when (function.title) {
                                "我的拼团" -> {
                                    startActivity(Intent(context, MyPintuanActivity::class.java))
                                    return@setOnClickListener
                                }
                                "我的抢购" -> {
                                    startActivity(Intent(context, MyQianggouActivity::class.java))
                                    return@setOnClickListener
                                }
                                else -> {
                                }
                            }
                            JHRoute.route(function.link)
                        }
                        requireView().findViewById<LinearLayout>(R.id.llFunctions).addView(v, lp)
                    }

                    // Each load builds new adapters, which replaces the lists' earlier contents.
                    requireView().findViewById<RecyclerView>(R.id.rvFunction1)
                        .adapter = RvNewMineFunctionAdapter(requireContext(), customModule[1])
                    requireView().findViewById<RecyclerView>(R.id.rvFunction2)
                        .adapter = RvNewMineFunctionAdapter(requireContext(), customModule[2])
                    requireView().findViewById<RecyclerView>(R.id.rvFunction3)
                        .adapter = RvNewMineFunctionAdapter(requireContext(), customModule[3])
                    // finishRefresh is called only here, so the pull-refresh indicator ends when
                    // the function request succeeds, whatever happens to loadProfile.
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlMain).finishRefresh()
                }
            })
    }

    /**
     * Inflates one icon-and-label entry with no parent, so the caller's LayoutParams passed to
     * addView decide its size. The icon is loaded from picUrl with Glide.
     */
    internal fun mkFunc(picUrl: String, label: String): View {
        val v = layoutInflater.inflate(R.layout.layout_functions, null)
        Glide.with(requireContext()).asBitmap().load(picUrl).into(v.findViewById<ImageView>(R.id.ivIcon))
        v.findViewById<TextView>(R.id.tvLabel).text = label
        return v
    }

    /**
     * Unlike onStart, this calls loadProfile without checking login, and then reloads the function
     * modules.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadProfile()
        loadFunctions()
    }
}
