/*
 * Builds a mall home page from a micropage description fetched from the server. onViewCreated
 * posts the page id taken from the fragment arguments. initModule then walks the parsed module
 * list, and each module tag either changes the fixed header (search bar, background, barrage
 * strip) or appends a view built by HpModuleParser to the llModule container. Shop lists register
 * UpdateListListener callbacks, which onResume and onHiddenChanged replay to redraw them. The
 * barrage strip uses a repeating 60-second timer to refetch items, and a run counter lets a newer
 * item list stop an older animation chain. mHeight is written while handling "headerother" and
 * read by later modules, so module order in the response matters.
 */
package com.dorronor.mall.fragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.getStatusBarHeight
import com.dorronor.common.utils.toColor
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBackgroundBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpBarrageBean
import com.dorronor.mall.model.HpBarrageItemBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.MallSearchConfigBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.utils.HpJsonParser
import com.dorronor.mall.utils.HpModuleParser
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.dialog.ShareDialog
import com.dorronor.waimai.home.fragment.UpdateListListener
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.ShareItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class MallFragment : Fragment() {

    private val TAG = "MallFragment"

    /**
     * Title bar height in pixels (44dp converted). Only configSearchBar sets it, so any module
     * handled before "headerother" in the list receives 0.
     */
    private var mHeight: Int = 0

    /**
     * One timer instance serves the whole fragment. configBarrage starts it, its own onFinish
     * restarts it, and onDestroyView cancels it.
     */
    private val mBarrageTimer = RequestBarrageTimer()

    /**
     * Callbacks that redraw shop lists when the page is shown again. initModule clears the list
     * before rebuilding, so adapters of views it has just removed are no longer notified.
     */
    private var updateListListeners = ArrayList<UpdateListListener>()

    /**
     * Generation counter for barrage sequences. Each showBarrage call increments it. A running
     * chain stops at its next step once the value it captured no longer matches.
     */
    private var mBarrageRun = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated with attachToRoot false because the fragment machinery adds the
        // returned view to the container itself.
        return layoutInflater.inflate(R.layout.fragment_mall_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling ends the self-restarting refetch cycle. Without it, onFinish would keep
        // requesting barrage data and then touching a view that no longer exists.
        mBarrageTimer.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page uses pull-to-refresh only; load-more paging is switched off.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMain).setEnableLoadMore(false)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Inside MainActivity, back sends MainActivity an intent with the
                // "com.android.app.home" action rather than finishing, since finishing would close
                // the main screen itself. In any other host activity, back simply finishes it.
                activity?.let { activity ->
                    if (activity is MainActivity) {
                        val intent = Intent(activity, MainActivity::class.java)
                        intent.action = "com.android.app.home"
                        startActivity(intent)
                    } else activity.finish()
                }
            }
        })

        // If the argument is missing, getMicroPageId returns null. org.json drops a key whose
        // value is null, so the request body then carries no micropage_id at all.
        val params = JSONObject().apply {
            put("micropage_id", getMicroPageId())
        }

        // The request runs on the io scheduler. The result is delivered on the main thread because
        // initModule inflates and changes views.
        HttpUtils.postWithObserver("client/index/micropage", params.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    override fun accept(json: String) {
                        try {
                            // Parsing or rendering errors are only printed. Since initModule
                            // clears the container first, a failure partway leaves just the
                            // modules added before it.
                            initModule(json)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is MainActivity) {
            // The title bar is padded down by the status bar height, but only when hosted by
            // MainActivity. This runs after onViewCreated, so requireView is already valid here.
            requireView().findViewById<FrameLayout>(R.id.fl_title).setPadding(0, (activity!! as MainActivity).getStatusBarHeight(), 0, 0)
        }
    }


    private fun getMicroPageId(): String? {
        return arguments?.getString("pageId")
    }

    override fun onResume() {
        super.onResume()
        // Each resume tells registered shop list adapters to redraw their current data.
        for (listener in updateListListeners) {
            listener.onUpdateList()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions do not call onResume, so becoming visible again triggers the
        // same redraw here.
        if (!hidden)
            for (listener in updateListListeners) {
                listener.onUpdateList()
            }
    }

    /**
     * Rebuilds the whole page from one response. It clears old callbacks and views first, so
     * calling it again replaces the page rather than appending to it.
     */
    private fun initModule(json: String) {
        updateListListeners.clear()
        requireView().findViewById<LinearLayout>(R.id.llModule).removeAllViews()
        val gson = Gson()
        // parse yields the ordered module descriptions. parseListItem yields raw list JSON keyed
        // by child tag ("barrage", "waimai", "mall", "product"), which several modules below look
        // up.
        val parsers = HpJsonParser.parse(json)
        val listParsers = HpJsonParser.parseListItem(json)

        // No module list means an error response. The server message is toasted unless error is
        // "0". For example, {"error":"1","message":"x"} shows "x", while error "0" shows nothing.
        if (parsers == null) {
            with(JSONObject(json)) {
                val msg: String? = getString("message")
                if (msg == null) {
                    null
                } else {
                    if ("0" == getString("error")) null else msg
                }?.let {
                    ToastUtil.show(it)
                }
            }
        }

        parsers?.let { list ->
            list.forEach { item ->
                val tag = item.module ?: return@forEach
                when (tag) {
                    "headerother" -> {
                        // The header module only reconfigures the existing title bar views; it
                        // adds nothing to llModule.
                        val model = gson.fromJson(item.element, MallSearchConfigBean::class.java)
                        configSearchBar(model)
                    }
                    "background" -> {
                        val bean = gson.fromJson(item.element, HpBackgroundBean::class.java)
                        configBackground(bean)
                    }
                    "banner" -> {
                        val bean = gson.fromJson(item.element, HpBannerBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseBanner(this, bean))
                        }
                    }
                    "cate" -> {
                        val bean = gson.fromJson(item.element, HpCategoryBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseCategory(this, bean))
                        }
                    }
                    "activity" -> {
                        val bean = gson.fromJson(item.element, HpActivityBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseActivity(this, bean))
                        }
                    }
                    "pintuan" -> {
                        val bean = gson.fromJson(item.element, HpGroupBuyBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseGroupBuy(this, bean))
                        }
                    }
                    "cut" -> {
                        val bean = gson.fromJson(item.element, HpBargainBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseBargain(this, bean))
                        }
                    }
                    "waimai_product" -> {
                        val bean = gson.fromJson(item.element, HpRecommendProduct::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseRecommendProduct(this, bean))
                        }
                    }
                    "tuijian" -> {
                        val bean = gson.fromJson(item.element, HpRecommendBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseRecommend(this, bean))
                        }
                    }
                    "lifetuijian" -> {
                        val bean = gson.fromJson(item.element, HpLifeRecommendBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseLifeRecommend(this, bean))
                        }
                    }
                    "waimai_shop" -> {
                        val bean = gson.fromJson(item.element, HpRecommendShop::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            // The parser may return any view. Only a RecyclerView with an adapter
                            // gets a redraw callback; any other view is just added.
                            val view = HpModuleParser.parseRecommendShop(this, bean)
                            // Refresh the recommended shop list whenever the page becomes visible again
                            (view as? RecyclerView)?.adapter?.let { adapter ->
                                updateListListeners.add(object : UpdateListListener {
                                    override fun onUpdateList() {
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                            }
                            addView(view)
                        }
                    }
                    "barrage" -> {
                        val barrage = gson.fromJson(item.element, HpBarrageBean::class.java)
                        // Barrage items come from the child map under "barrage", decoded as
                        // BaseItems. If that entry is absent, configBarrage still sets logo
                        // visibility and starts the refetch timer.
                        val childItem = listParsers!!["barrage"]
                        val barrageItems: BaseItems<HpBarrageItemBean.ItemsBean>? = if (childItem == null) null else gson.fromJson(childItem, object : TypeToken<BaseItems<HpBarrageItemBean.ItemsBean>>() {}.type)
                        configBarrage(barrage, barrageItems?.items)
                    }
                    "news" -> {
                        val bean = gson.fromJson(item.element, NewsComponent::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            // The news module gets the title height and the status bar height.
                            // mHeight is only non-zero if "headerother" came earlier in the list.
                            addView(HpModuleParser.parseNewsComponent(this, bean, mHeight, activity!!.getStatusBarHeight()))
                        }
                    }
                    "newstuijian" -> {
                        val bean = gson.fromJson(item.element, HpNewsRecommend::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseNewsRecommend(this, bean))
                        }
                    }

                    "lifelist" -> {
                        val bean = gson.fromJson(item.element, LifeComponent::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            // The life list module is given the page's nested scroll view along
                            // with the container.
                            addView(HpModuleParser.parseLifeComponent(this, bean, requireView().findViewById(R.id.nsvMain)))
                        }
                    }

                    "shop" -> {
                        // The shop module merges two optional child lists, "waimai" decoded as
                        // HomeShopItems and "mall" as ShopListBean. Either is passed as null when
                        // missing.
                        val shopItem = listParsers!!["waimai"]
                        val waimaiBean = if (shopItem == null) null else gson.fromJson(shopItem, HomeShopItems::class.java)
                        val mallItem = listParsers!!["mall"]
                        val mallBean = if (mallItem == null) null else gson.fromJson(mallItem, ShopListBean::class.java)
                        val bean = gson.fromJson(item.element, HpShopBean::class.java)

                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseShop(this, bean, mHeight, activity!!.getStatusBarHeight(), waimaiBean, mallBean))
                        }
                    }
                    "product" -> {
                        // The product module reads the child list stored under the same "product"
                        // tag.
                        val childTag = "product"
                        val shopItem = listParsers!![childTag]
                        val storeBeans = if (shopItem == null) null else gson.fromJson(shopItem, GoodsBean::class.java)
                        val bean = gson.fromJson(item.element, HpGoodsBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseGoods(this, bean, mHeight, activity!!.getStatusBarHeight(), storeBeans))
                        }
                    }
                    "qiang" -> {
                        val bean = gson.fromJson(item.element, HpRushBuyBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parseRushBuy(this, bean))
                        }
                    }
                    "gonggao" -> {
                        val bean = gson.fromJson(item.element, HomeGonggaoBean::class.java)
                        requireView().findViewById<LinearLayout>(R.id.llModule).apply {
                            addView(HpModuleParser.parserGonggao(this, bean))
                        }
                    }
                }
            }
        }
        // After all modules are added, a non-positive interceptHeight is replaced with
        // Integer.MAX_VALUE. A positive value that is already set is kept.
        if (requireView().findViewById<SuperNestedScrollView>(R.id.nsvMain).interceptHeight <= 0)
            requireView().findViewById<SuperNestedScrollView>(R.id.nsvMain).interceptHeight = Integer.MAX_VALUE
    }

    private fun configBackground(hpBackgroundBean: HpBackgroundBean) {
        if (!TextUtils.isEmpty(hpBackgroundBean.background_color))
            // The server sends colors without the leading '#', so "ff6600" becomes "#ff6600". A
            // malformed value makes parseColor throw, which the try in onViewCreated catches.
            requireView().findViewById<FrameLayout>(R.id.fmContent).setBackgroundColor(Color.parseColor("#" + hpBackgroundBean.background_color))
        if (!TextUtils.isEmpty(hpBackgroundBean.background))
            // The image loads asynchronously and replaces the color background when it arrives.
            // Until then, or if loading fails, the color set above stays.
            Glide.with(this).asBitmap().load(hpBackgroundBean.background).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    requireView().findViewById<FrameLayout>(R.id.fmContent).background = BitmapDrawable(resources, resource)
                }
            })
    }

    /**
     * 配置搜索栏
     */
    private fun configSearchBar(config: MallSearchConfigBean) {
        // 44dp converted to pixels; at density 3.0 that is 132.
        mHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44F, resources.displayMetrics).toInt()

        // Same convention as the page background: the hex value is stored without '#'.
        if (!TextUtils.isEmpty(config.background_color)) requireView().findViewById<FrameLayout>(R.id.fl_title).setBackgroundColor(Color.parseColor("#" + config.background_color))

        //搜索相关配置
        config.search.let { search ->
            if ("1" == search.box) {
                requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvPageTitle).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTitle).text = search.title
                // The search type is kept on the title view as its tag.
                requireView().findViewById<TextView>(R.id.tvTitle).tag = search.type
                requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).setOnClickListener {
                    // "waimai" opens the takeaway search and "mall" the mall search. Any other
                    // type makes the tap do nothing.
                    when (search.type) {
                        "waimai" -> {//搜索外卖
                            val searchIntent = Intent()
                            searchIntent.setClass(it.context,
                                    NewSearchActivity::class.java)
                            startActivity(searchIntent)
                        }
                        "mall" -> {
                            val intent = Intent()
                            intent.setClass(it.context, MallSearchActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPageTitle).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).setOnClickListener(null)
            }
        }

        //退出按钮配置
        config.back.let { back ->
            if ("1" == back.button) {
                requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
                Utils.LoadStrPicture(context, back.photo, requireView().findViewById(R.id.ivBack))
            } else {
                requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
            }
        }

        //分享按钮配置
        config.share.let { share ->
            if ("1" == share.button) {
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
                Utils.LoadStrPicture(context, share.photo, requireView().findViewById(R.id.ivShare))
                requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener {
                    doShare(share)
                }
            } else {
                requireView().findViewById<ImageView>(R.id.ivShare).visibility = View.GONE
            }
        }

        //Title配置
        config.title.let { title ->
            requireView().findViewById<TextView>(R.id.tvPageTitle).setTextColor(title.color.toColor())
            // The title text and color are applied even when the search box hides the title view,
            // so they are ready if a later config shows it.
            requireView().findViewById<TextView>(R.id.tvPageTitle).text = title.name
        }

    }

    /**
     * 分享
     */
    private fun doShare(shareBean: MallSearchConfigBean.ShareBean) {
        val item = ShareItem()
        // Without a banner image, the launcher icon resource serves as the share logo.
        if (shareBean.banner != null) item.logo = shareBean.banner else item.setREImageRocs(R.mipmap.ic_launcher)
        // The share title is always the app name string; only the description and link come from
        // the server config.
        item.title = getString(com.umeng.R.string.app_name)
        item.description = shareBean.info
        item.url = shareBean.link

        // ShareDialog needs an Activity, so the fragment's context is cast to one.
        val dialog = ShareDialog(context as Activity)
        dialog.setItem(item)
        dialog.show()
    }

    private fun configBarrage(barrageBean: HpBarrageBean, items: List<HpBarrageItemBean.ItemsBean>?) {
        // Only "1" shows the avatar beside the barrage text.
        requireView().findViewById<ImageView>(R.id.ivLogo).visibility = if ("1" == barrageBean.show_face) {
            View.VISIBLE
        } else {
            View.GONE
        }

        items?.let {
            showBarrage(it)
        }

        // The first refetch happens when the 60-second countdown ends, not immediately.
        mBarrageTimer.start()
    }

    private fun getBarrage() {
        // The request body is empty. The map step runs on the io thread because subscribeOn
        // applies upstream, so JSON decoding happens off the main thread.
        HttpUtils.postWithObserver("mall/index/getBarrage", "")
                .map { json ->
                    Gson().fromJson<BaseResponse<HpBarrageItemBean>>(json, object : TypeToken<BaseResponse<HpBarrageItemBean>>() {}.type)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BaseResponse<HpBarrageItemBean>> {
                    override fun accept(response: BaseResponse<HpBarrageItemBean>) {
                        // Each fetched list goes through showBarrage, which starts a new sequence
                        // and stops the one still playing.
                        showBarrage(response.data.items)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                })
    }

    private fun showBarrage(items: List<HpBarrageItemBean.ItemsBean>) {
        // An empty list leaves the strip's visibility unchanged. It still bumps the counter, which
        // stops any sequence that is running.
        if (items.isNotEmpty())
            requireView().findViewById<View>(R.id.lyBarrage).visibility = View.VISIBLE
        // Items are shown one after another: the next one starts when the previous hide animation
        // ends, and a newer list stops an earlier sequence.
        mBarrageRun++
        showBarrageItem(items, 0, mBarrageRun)
    }

    private fun showBarrageItem(items: List<HpBarrageItemBean.ItemsBean>, index: Int, run: Int) {
        // The chain ends after the last item, when a newer run has started, or once the fragment
        // view is gone. The last check keeps animation callbacks from touching a destroyed view.
        if (index >= items.size || run != mBarrageRun || view == null) return
        run {
            run {
                // The avatar and text are set before the show animation starts, so each item
                // appears with its own content.
                Glide.with(context!!).asBitmap().load(items.get(index).photo).into(requireView().findViewById(R.id.ivLogo))
                // The text is the title, a space, the formatted time, then a fixed order suffix.
                requireView().findViewById<TextView>(R.id.tvBarrage).text = items.get(index).title + " " + items.get(index).format_time + "下了单›"

                val anim = AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_show)
                anim.setTarget(requireView().findViewById<View>(R.id.lyBarrage))
                anim.start()

                val hideAnim = AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_hide)
                // The hide animation waits 4000 ms after start. Item 0 is therefore shown at least
                // 4 s, and item 1 only begins once item 0's hide animation has finished.
                hideAnim.startDelay = 4000
                hideAnim.setTarget(requireView().findViewById<View>(R.id.lyBarrage))
                hideAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The next item is scheduled from the hide animation's end with the same
                        // run value. A list of three items therefore plays 0, 1, 2 in turn unless
                        // a newer run intervenes.
                        showBarrageItem(items, index + 1, run)
                    }
                })
                hideAnim.start()

            }
        }

    }

    /**
     * The countdown lasts 60000 ms with 1000 ms ticks. Ticks are ignored; only the end matters.
     */
    inner class RequestBarrageTimer : CountDownTimer(60000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Restarting before the request makes this a repeating 60-second cycle: every minute the
         * barrage is fetched again, and the timer keeps running until onDestroyView stops it.
         */
        override fun onFinish() {
            mBarrageTimer.start()
            getBarrage()
        }
    }
}
