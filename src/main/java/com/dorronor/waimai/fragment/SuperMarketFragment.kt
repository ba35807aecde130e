/*
 * Runs a supermarket-style shop page made of a recommendation strip, an ad banner with a dot
 * indicator, a left category list and a VerticalPageView that shows one category's products per
 * page. setData stores the ShopDetail, and initData fills the lists from it, with page 0 taking
 * its products from firstgroup_items. Other pages are loaded by loadNextPage, either from
 * cacheGoods or through requestProducts. Each page holds groups of a header Goods followed by its
 * products, and the headers feed the sub-category strip and tag layout. Scrolling and tapping keep
 * those selections in step, EventBus refresh messages redraw the visible lists, and pending
 * requests are cancelled when the view goes away.
 */
package com.dorronor.waimai.fragment

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.listener.ItemEvent
import com.dorronor.common.listener.ItemEventListener
import com.dorronor.common.model.Data_WaiMai_ShopDetail
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.GuigeDialogActivity
import com.dorronor.waimai.activity.InStoreSearchActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.activity.ShopAdActivity
import com.dorronor.waimai.activity.ShopDetailActivity
import com.dorronor.waimai.adapter.AdBannerAdapter
import com.dorronor.waimai.adapter.BannerSnapHelper
import com.dorronor.waimai.adapter.CategoryAdapter
import com.dorronor.waimai.adapter.MarketProductAdapter
import com.dorronor.waimai.adapter.ShopRecommendAdapter
import com.dorronor.waimai.adapter.SubCategoryAdapter
import com.dorronor.waimai.adapter.SubCategoryTagAdapter
import com.dorronor.waimai.dialog.GuiGeDialog
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MarketProductsInfoBean
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import com.dorronor.waimai.widget.CustomNestedScrollView
import com.dorronor.waimai.widget.ScaleCircleNavigator
import com.dorronor.waimai.widget.VerticalPageView
import com.zhy.view.flowlayout.TagFlowLayout

import io.reactivex.FlowableSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import net.lucode.hackware.magicindicator.MagicIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.reactivestreams.Subscription

class SuperMarketFragment : Fragment() {
    /**
     * Null until setData is called, and initData, loadNextPage and requestProducts all read it, so
     * no products load before setData.
     */
    private var shopDetail: ShopDetail? = null
    /**
     * Set in initView from the "person" argument, or to a new bean when that argument is missing.
     */
    private lateinit var orderingPersonBean: OrderingPersonBean

    /**
     * One dialog instance is shared by every product page's spec listener.
     */
    private lateinit var guigeDialog: GuiGeDialog

    /**
     * Both sub-category adapters show the same CateNodeInfo list, one as a horizontal strip and
     * one as an expandable tag layout.
     */
    private lateinit var subCategoryAdapter: SubCategoryAdapter
    private lateinit var subCategoryTagAdapter: SubCategoryTagAdapter

    companion object {
        /**
         * The bean is stored as Serializable under "person", the same key initView reads.
         */
        fun newInstance(personBean: OrderingPersonBean): SuperMarketFragment {
            val fragment = SuperMarketFragment()
            val args = Bundle()
            args.putSerializable("person", personBean)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var shopRecommendAdapter: ShopRecommendAdapter
    /**
     * Kept so that a tap arriving while the arrow's rotation is still running can be ignored.
     */
    private var animator: ObjectAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This registers in onCreateView but unregisters in onDestroy. A view recreated on the
        // same instance keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_super_market, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView runs here, after onCreateView has returned the layout, because most of its
        // steps look up views through requireView().
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops late responses from reaching setProductsData after the view is gone,
        // and clearing drops the spent Subscription handles.
        productRequests.forEach { it.cancel() }
        productRequests.clear()
    }

    /**
     * Filled in requestProducts' onSubscribe and emptied only by onDestroyView.
     */
    private val productRequests = arrayListOf<Subscription>()


    private fun initView() {
        // as? turns a missing or wrong-typed argument into the fallback bean instead of throwing.
        orderingPersonBean =
            arguments?.getSerializable("person") as? OrderingPersonBean ?: OrderingPersonBean()

        requireView().findViewById<TextView>(R.id.tvRecommendTitle).text = "店铺招牌"

        guigeDialog = GuiGeDialog(context)
        shopRecommendAdapter = ShopRecommendAdapter(context, OrderingPersonBean())
        shopRecommendAdapter.setOnItemEventListener(object : ItemEventListener<Goods> {

            override fun onItemEvent(position: Int, itemData: Goods, event: ItemEvent) {
                // Event 18 opens the spec activity for the item. Event 19 posts three refresh
                // messages, and this fragment also receives ShopActivity.REFRESH_COMMODITY because
                // it is registered on the same bus.
                when (event.event) {
                    18 -> {
                        startActivity(GuigeDialogActivity.buildIntent(requireContext(), itemData, orderingPersonBean))
                    }
                    19 -> {
                        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
                        EventBus.getDefault().post(MessageEvent(ShopDetailActivity.REFRESH_COMMODITY))
                        EventBus.getDefault().post(MessageEvent(InStoreSearchActivity.REFRESH_GOODS))
                    }
                }
            }
        })

        shopRecommendAdapter.setOnItemClickListener(object : BaseListener<Goods> {
            override fun onItemClick(position: Int, item: Goods) {
                goShopGoodsDetail(item)
            }
        })


        requireView().findViewById<RecyclerView>(R.id.rvRecommend).adapter = shopRecommendAdapter
        requireView().findViewById<RecyclerView>(R.id.rvRecommend).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        categoryAdapter = CategoryAdapter(requireContext())
        categoryAdapter.setOnItemClickListener(object : BaseListener<ShopDetail.ItemsEntity> {
            override fun onItemClick(position: Int, item: ShopDetail.ItemsEntity) {
                // Jumps the pager to the tapped category's page, and the page change listener then
                // loads that page's products.
                requireView().findViewById<VerticalPageView>(R.id.vpvList).selectPosition(position)

                closeAppBarLayout()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvCategory).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvCategory).adapter = categoryAdapter
        initAdBanner()

        requireView().findViewById<CustomNestedScrollView>(R.id.content_view)
            .setObservableView(requireView().findViewById<RecyclerView>(R.id.rvCategory))

        // Placeholder pages shown while pulling to the previous / next category
        requireView().findViewById<VerticalPageView>(R.id.vpvList).setHeaderView(TextView(requireContext()).apply {
            text = "下拉加载上一个"
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(80, context).toInt())
            setBackgroundColor(Color.WHITE)
            setTextColor(Color.parseColor("#333333"))
        })

        requireView().findViewById<VerticalPageView>(R.id.vpvList).setFooterView(TextView(requireContext()).apply {
            text = "上拉加载下一个"
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(160, context).toInt())
            setBackgroundColor(Color.WHITE)
        })

        // Builds the RecyclerView for each page, and every page gets its own MarketProductAdapter
        // and ScrollChangeListener wired to the shared dialog and sub-category adapters.
        requireView().findViewById<VerticalPageView>(R.id.vpvList).setContentBuilder {
            RecyclerView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutManager = LinearLayoutManager(context)
                adapter = MarketProductAdapter(context).apply {
                    setOrderingPersonBean(orderingPersonBean)
                    // A host that is not a ShopActivity throws ClassCastException here.
                    shopActivityObject = context as ShopActivity
                    setShowSpecListener {
                        guigeDialog.setData(it, orderingPersonBean)
                        guigeDialog.show()
                    }

                    setOnItemClickListener2{
                        goShopGoodsDetail(it)
                    }
                }
                // With no item animator, notifyDataSetChanged redraws rows without change
                // animations.
                itemAnimator = null

                addOnScrollListener(ScrollChangeListener().apply {
                    // When scrolling brings a new category to the top, the strip and the tag
                    // layout move to the matching entry. A negative index means the id is not
                    // among the current sub-categories, and nothing changes.
                    onCateChangeListener = {
                        val selectPos = subCategoryAdapter.setAndGetSelectPositionByCate(it)
                        if (selectPos >= 0) {
                            subCategoryTagAdapter.setSelectPosition(selectPos)
                            subCategoryTagAdapter.notifyDataChanged()

                            val tagFlowLayout = requireView().findViewById<TagFlowLayout>(R.id.tfl_sub_category)
                            tagFlowLayout.interceptClickEvent(selectPos)
                        }
                    }
                })
            }
        }
        // The outer scroll view is told to disallow pull-down whenever position > 0. For example,
        // page 0 leaves pull-down to it and page 2 does not.
        requireView().findViewById<VerticalPageView>(R.id.vpvList).setOnPageChangeListener { position, pageView ->
            loadNextPage(position, pageView)
            requireView().findViewById<CustomNestedScrollView>(R.id.content_view).setDisallowConsumePullDown(position > 0)
        }

        //二级分类排列
        subCategoryAdapter = SubCategoryAdapter(requireContext(), requireView().findViewById(R.id.rvSubCategory))
        requireView().findViewById<RecyclerView>(R.id.rvSubCategory).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvSubCategory).adapter = subCategoryAdapter

        //二级分类折叠布局
        requireView().findViewById<FrameLayout>(R.id.fl_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var currentRotation: Float

                // Taps are ignored while a rotation runs, because starting from a mid-animation
                // angle would leave the arrow between its two states.
                if (animator != null && animator!!.isRunning)
                    return
                else {

                    currentRotation = requireView().findViewById<ImageView>(R.id.iv_arrow).rotation
                    // The arrow angle records the panel state. For example, 0 or 360 gives a
                    // remainder under 180, so the panel opens, while 180 or 540 gives 180, so it
                    // closes. Each tap adds 180, and the modulo keeps the test working as the
                    // angle grows.
                    if (currentRotation % 360 < 180) {
                        requireView().findViewById<FrameLayout>(R.id.fl_shadow_layer).visibility = View.VISIBLE
                        // A touch listener that returns true swallows every touch on the content
                        // view while the shadow layer is showing.
                        requireView().findViewById<CustomNestedScrollView>(R.id.content_view)
                            .setOnTouchListener { _, _ -> true }
                        closeAppBarLayout()
                        requireView().findViewById<CustomNestedScrollView>(R.id.content_view)
                            .setDisallowConsumePullDown(true)
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.fl_shadow_layer).visibility = View.GONE
                        requireView().findViewById<CustomNestedScrollView>(R.id.content_view).setOnTouchListener(null)

                        requireView().findViewById<RecyclerView>(R.id.rvCategory).isNestedScrollingEnabled = true
                        requireView().findViewById<CustomNestedScrollView>(R.id.content_view)
                            .setDisallowConsumePullDown(requireView().findViewById<VerticalPageView>(R.id.vpvList).postion > 0)
                    }

                    // Rotates the arrow 180 degrees from its current angle over 200 ms.
                    animator = ObjectAnimator
                        .ofFloat(
                            requireView().findViewById<ImageView>(R.id.iv_arrow),
                            "rotation",
                            requireView().findViewById<ImageView>(R.id.iv_arrow).rotation,
                            requireView().findViewById<ImageView>(R.id.iv_arrow).rotation + 180
                        )
                        .apply {
                            duration = 200
                            interpolator = DecelerateInterpolator()
                        }
                    animator!!.start()
                }
            }
        })

        requireView().findViewById<FrameLayout>(R.id.fl_shadow_layer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The shadow layer is visible only while the panel is open, so a tap on it closes
                // the panel through the arrow.
                requireView().findViewById<FrameLayout>(R.id.fl_arrow).performClick()
            }
        })
        // A tap in the horizontal strip copies the selection onto the tag layout, collapses the
        // app bar and scrolls the product list to that category.
        subCategoryAdapter.setOnItemClickListener(object : BaseListener<CateNodeInfo> {
            override fun onItemClick(position: Int, item: CateNodeInfo) {
                subCategoryTagAdapter.setSelectPosition(position)
                subCategoryTagAdapter.notifyDataChanged()

                val tagFlowLayout = requireView().findViewById<TagFlowLayout>(R.id.tfl_sub_category)
                tagFlowLayout.interceptClickEvent(position)

                closeAppBarLayout()
                scrollToSelectedCategory(item)
            }
        })
        subCategoryTagAdapter = SubCategoryTagAdapter(arrayListOf())
        requireView().findViewById<TagFlowLayout>(R.id.tfl_sub_category).adapter = subCategoryTagAdapter

        // At most one tag can be selected, so the selected set holds zero or one position.
        requireView().findViewById<TagFlowLayout>(R.id.tfl_sub_category).setMaxSelectCount(1)
        requireView().findViewById<TagFlowLayout>(R.id.tfl_sub_category).setOnSelectListener(object : TagFlowLayout.OnSelectListener {
            // An empty set is ignored. Otherwise the strip is updated, the panel is toggled
            // through the arrow, and the list scrolls to the chosen category.
            override fun onSelected(selectPosSet: MutableSet<Int>) {
                if (selectPosSet.isNotEmpty()) {
                    val selectPos = selectPosSet.iterator().next()
                    subCategoryAdapter.setSelectPosition(selectPos, true)
                    requireView().findViewById<FrameLayout>(R.id.fl_arrow).performClick()
                    val tagFlowLayout = requireView().findViewById<TagFlowLayout>(R.id.tfl_sub_category)
                    tagFlowLayout.interceptClickEvent(selectPos)
                    scrollToSelectedCategory(subCategoryAdapter.getItem(selectPos))
                }
            }
        })
    }

    val TAG = SuperMarketFragment::class.java.canonicalName
    private fun scrollToSelectedCategory(cateNodeInfo: CateNodeInfo?) {

        if (cateNodeInfo != null) {
            // The current page adapter's scrollToSelectedCategory result, when not null, is used
            // as the adapter position to snap to the top.
            val rv = requireView().findViewById<VerticalPageView>(R.id.vpvList).getCurrentContentView()
            val targetPosition = ((rv as? RecyclerView)?.adapter as? MarketProductAdapter)?.scrollToSelectedCategory(cateNodeInfo)
            Log.e(TAG, "scrollToPosition:" + targetPosition)
            targetPosition?.let {
                // This cast is reached only with a non-null target, and a non-null target requires
                // rv to be a RecyclerView, so the cast cannot fail here.
                VerticalStartSnapHelper(rv as RecyclerView).snapToTargetPosition(it)
            }
        }
    }

    private fun initAdBanner() {
        adAdapter = AdBannerAdapter(requireContext())
        adAdapter.setOnItemClickListener(object : BaseListener<ShopDetail.AdBean> {
            override fun onItemClick(position: Int, bean: ShopDetail.AdBean) {

                if (!Utils.isFastDoubleClick()) {

                    // Ads of type "1" open the shop ad screen with the host ShopActivity's goods.
                    // Any other type opens its link in WebActivity, and an empty link does
                    // nothing.
                    if ("1" == bean.type) {
                        startActivity(
                            ShopAdActivity.buildIntent(
                                context,
                                shopDetail,
                                (context as ShopActivity).getGoodsList(),
                                orderingPersonBean,
                                (context as ShopActivity).isMarketType(),
                                bean.adv_id
                            )
                        )
                    } else {
                        if (!TextUtils.isEmpty(bean.link)) {
                            startActivity(WebActivity.buildIntent(requireContext(), bean.link))
                        }
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvAd).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvAd).adapter = adAdapter
        val snapHelper = BannerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvAd))
        val circleNavigator = ScaleCircleNavigator(context)
        circleNavigator.setFollowTouch(false)
        circleNavigator.normalCircleColor = Color.parseColor("#999999")
        circleNavigator.selectedCircleColor = Color.parseColor("#FF9900")
        requireView().findViewById<MagicIndicator>(R.id.miIndicator).navigator = circleNavigator

        // On every data change the dot count is reset to getdTrueItemCount and the first dot is
        // selected. That count can differ from the adapter's item count, which is why positions
        // are mapped through getTruePosition below.
        adAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                circleNavigator.circleCount = adAdapter.getdTrueItemCount()
                circleNavigator.notifyDataSetChanged()
                requireView().findViewById<MagicIndicator>(R.id.miIndicator).onPageSelected(0)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvAd).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Checks the adapter and layout manager types before the unchecked casts
                        // below.
                        if (requireView().findViewById<RecyclerView>(R.id.rvAd).adapter !is AdBannerAdapter || requireView().findViewById<RecyclerView>(
                                R.id.rvAd
                            ).layoutManager !is LinearLayoutManager
                        )
                            return
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvAd).layoutManager as LinearLayoutManager
                        // The dot moves only once scrolling stops, using the first fully visible
                        // banner after it is mapped to its true index.
                        val firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val truePosition = (requireView().findViewById<RecyclerView>(R.id.rvAd).adapter as AdBannerAdapter).getTruePosition(
                            firstPosition
                        )

                        requireView().findViewById<MagicIndicator>(R.id.miIndicator).onPageSelected(truePosition)
                    }
                }
            }
        })
    }

    private fun goShopGoodsDetail(itemData: Goods) {
        if (!Utils.isFastDoubleClick()) {
            val intent = ShopDetailActivity.buildIntent(
                context,
                shopDetail,
                null,
                itemData,
                orderingPersonBean,
                (context as ShopActivity).isMarketType()
            )
            // The activity starts the intent with request code 19, so the result goes to the host
            // activity, not to this fragment.
            activity?.startActivityForResult(intent, 19)
        }
    }

    /**
     * Holds product groups keyed by category id. requestProducts fills it and loadNextPage reads
     * it, so returning to a category sends no new request.
     */
    private val cacheGoods = hashMapOf<String, ArrayList<ArrayList<Goods>>>()

    private fun initData() {
        shopDetail?.let {
            it.tj_items?.let {
                shopRecommendAdapter.addData(processRecommendData(it))
                shopRecommendAdapter.notifyDataSetChanged()
            }
        }
        // Hides the recommendation title and list when the adapter holds no items.
        if (shopRecommendAdapter.itemCount == 0) {
            requireView().findViewById<TextView>(R.id.tvRecommendTitle).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvRecommend).visibility = View.GONE
        }
        // Page 0 gets its products directly from firstgroup_items without a request, and a null or
        // empty list leaves it unfilled.
        val productData = shopDetail?.firstgroup_items?.takeIf { it.isNotEmpty() }?.let { transformData(it) }
        productData?.let {
            requireView().findViewById<VerticalPageView>(R.id.vpvList).getCurrentContentView()
                ?.let { itemView ->
                    (itemView as? RecyclerView)?.let {
                        setProductsData(productData, itemView)
                    }
                }
        }
        // Shows the sub-category group only when there is more than one group. For example, a
        // single group hides it, and setSubCategoryData applies the same rule when a page is
        // drawn.
        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group_sub_category).visibility =
            if (shopDetail != null && shopDetail?.firstgroup_items != null && shopDetail!!.firstgroup_items.size > 1) View.VISIBLE else View.GONE

        shopDetail?.items?.takeIf { it.isNotEmpty() }?.let {
            categoryAdapter.clearData()
            categoryAdapter.addData(it)
            categoryAdapter.notifyDataSetChanged()
            // Pages run from 0 to size - 1, so 5 categories give a maximum position of 4.
            requireView().findViewById<VerticalPageView>(R.id.vpvList).setMaxPosition(it.size - 1)
        }
        val adBanners = shopDetail?.advs

        // The banner and its indicator are shown or hidden together, depending on whether advs has
        // any entries.
        requireView().findViewById<RecyclerView>(R.id.rvAd).visibility = if (adBanners == null || adBanners.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<MagicIndicator>(R.id.miIndicator).visibility =
            if (adBanners == null || adBanners.isEmpty()) View.GONE else View.VISIBLE
        adAdapter.addData(adBanners)
        adAdapter.notifyDataSetChanged()
    }

    private fun processRecommendData(recommendDataBean: ShopDetail.ItemsEntity) : List<Goods> {
        val recommendData = mutableListOf<Goods>()
        val goodsList = recommendDataBean.products
        goodsList.forEach {
            recommendData.add(convertProductForMarket(it, recommendDataBean.title, shopDetail?.title))
        }
        return recommendData
    }

    /**
     * Each bean becomes one group: a header Goods whose cateNodeInfo describes the category and
     * holds its products as copyData, followed by those products. For example, 3 products give a
     * group of 4 entries. setProductsData depends on the header coming first.
     */
    private fun transformData(items: List<MarketProductsInfoBean>): ArrayList<ArrayList<Goods>> {

        val list: ArrayList<ArrayList<Goods>> = arrayListOf()
        items.forEach { bean ->
            val goodsList: ArrayList<Goods> = arrayListOf()

            val parent = Goods()
            parent.cateNodeInfo = bean.convertCate()

            val children = transformProductList(bean.products, bean.title, shopDetail?.title)
            parent.cateNodeInfo.copyData = children
            goodsList.add(parent)
            goodsList.addAll(children)
            list.add(goodsList)
        }

        return list
    }

    private fun transformProductList(
        products: List<Data_WaiMai_ShopDetail.DetailEntity>?,
        cateTitle: String,
        shopName: String?
    ): ArrayList<Goods> {
        val goods = arrayListOf<Goods>()
        // isNullOrEmpty smart-casts products to non-null for the loop.
        if (!(products.isNullOrEmpty())) {
            for (i in 0 until products.size) {
                goods.add(
                    convertProductForMarket(
                        products[i],
                        cateTitle,
                        shopName
                    )
                )
            }
        }
        return goods
    }

    private fun setProductsData(data: ArrayList<ArrayList<Goods>>, recyclerView: RecyclerView) {
        // Takes the header, element 0, of each group as a sub-category and skips empty groups.
        val subCategory = data.mapNotNull { if (it.isNotEmpty()) it[0]?.cateNodeInfo else null }
        //把商品分类数据存入adapter
        setSubCategoryData(subCategory.toCollection(arrayListOf()))
        //设置adapter
        recyclerView.let { recyclerView ->

            (recyclerView.adapter as? MarketProductAdapter)?.let {
                it.clearData()
                it.addData(data)
                it.notifyDataSetChanged()
                // Returns to the top so that a newly shown category starts at its first row.
                recyclerView.scrollToPosition(0)
            }
        }

    }

    private fun loadNextPage(position: Int, pageView: View) {
        // Does nothing before setData and for positions past the end of items.
        shopDetail?.takeIf { item -> item.items.size > position }?.let {
            val currentCate = it.items[position]
            //检查缓存是否有值
            val cacheData = cacheGoods[currentCate.cate_id]
            if (cacheData == null) {
                Log.e(TAG, "position:${position}->cateId:${currentCate.cate_id},shopId:${currentCate.shop_id}")
                requestProducts(
                    cateId = currentCate.cate_id,
                    recyclerView = pageView as RecyclerView
                )
            } else {
                setProductsData(cacheData, pageView as RecyclerView)
            }
            // The left list highlights the page's category whether its data came from the cache or
            // from a request.
            categoryAdapter.setSelectPosition(position)
            categoryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * shopId defaults to the current shop's id, evaluated at call time.
     */
    private fun requestProducts(
        shopId: String? = shopDetail?.shop_id,
        cateId: String,
        recyclerView: RecyclerView
    ) {
        val params = JSONObject().apply {
            try {
                put("shop_id", shopId)
                put("cate_id", cateId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Parses the response with Gson and turns it into groups through transformData on an IO
        // thread, then delivers the result on the main thread.
        HttpUtils.postWithObserver("client/waimai/shop/loadproduct", params.toString())
            .map(object : Function<String, BaseResponse<BaseItems<MarketProductsInfoBean>>> {
                override fun apply(json: String): BaseResponse<BaseItems<MarketProductsInfoBean>> {
                    return Gson().fromJson(
                        json,
                        object : TypeToken<BaseResponse<BaseItems<MarketProductsInfoBean>>>() {}.type
                    )
                }
            })
            .map { transformData(it.data.items) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : FlowableSubscriber<ArrayList<ArrayList<Goods>>> {
                override fun onSubscribe(s: Subscription) {
                    productRequests.add(s)
                    // Long.MAX_VALUE signals unbounded demand, so the mapped result is emitted as
                    // soon as it is ready.
                    s.request(Long.MAX_VALUE)
                }

                override fun onNext(t: ArrayList<ArrayList<Goods>>?) {
                    t?.let {
                        // The cache is keyed by the requested cateId, so a late response still
                        // lands under its own category. It is drawn into the recyclerView that
                        // was passed in only while that category is still the current page.
                        cacheGoods[cateId] = it
                        // postion is the pager's current page, looked up again now because the
                        // user may have moved on while the request ran.
                        val current = view?.findViewById<VerticalPageView>(R.id.vpvList)?.postion
                        if (current != null && shopDetail?.items?.getOrNull(current)?.cate_id == cateId)
                            setProductsData(it, recyclerView)
                    }

                }

                // Errors are only printed. No cache entry is written, so the next visit to this
                // category sends the request again.
                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

                override fun onComplete() {
                }
            })
    }

    private fun setSubCategoryData(subCategory: ArrayList<CateNodeInfo>) {
        subCategoryAdapter.clearData()
        subCategoryAdapter.addData(subCategory)
        // Each newly drawn page starts with its first sub-category selected in both the strip and
        // the tag layout.
        subCategoryAdapter.setSelectPosition(0, false)
        subCategoryAdapter.notifyDataSetChanged()

        subCategoryTagAdapter.clearData()
        subCategoryTagAdapter.addData(subCategory)
        subCategoryTagAdapter.setSelectPosition(0)
        subCategoryTagAdapter.notifyDataChanged()

        val tagFlowLayout: TagFlowLayout = requireView().findViewById(R.id.tfl_sub_category)
        // Only tag 0, the new selection, stops taking clicks.
        tagFlowLayout.interceptClickEvent(0)

        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group_sub_category).visibility =
            if (subCategory.size > 1) View.VISIBLE else View.GONE
    }


    private fun closeAppBarLayout() {
        (getContext() as? ShopActivity)?.closeAppBar()
        // A host that is not a ShopActivity skips only closeAppBar, and the content view still
        // scrolls to its head.
        requireView().findViewById<CustomNestedScrollView>(R.id.content_view).scrollToHead()
    }

    fun setData(data: ShopDetail) {
        shopDetail = data
        initData()
    }

    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var adAdapter: AdBannerAdapter

    override fun onResume() {
        super.onResume()
        // After a 500 ms delay, both the category list and the right panel are sized to
        // content_view's measured height.
        requireView().findViewById<CustomNestedScrollView>(R.id.content_view).postDelayed({
            // view becomes null if it was destroyed during the delay, and the requireView() calls
            // below would then throw.
            if (view == null) return@postDelayed
            requireView().findViewById<RecyclerView>(R.id.rvCategory).layoutParams = requireView().findViewById<RecyclerView>(R.id.rvCategory).layoutParams.apply {
                height = requireView().findViewById<CustomNestedScrollView>(R.id.content_view).measuredHeight
            }

            requireView().findViewById<ConstraintLayout>(R.id.cl_right_view).layoutParams = requireView().findViewById<ConstraintLayout>(R.id.cl_right_view).layoutParams.apply {
                height = requireView().findViewById<CustomNestedScrollView>(R.id.content_view).measuredHeight

            }
        }, 500L)
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Only ShopActivity.REFRESH_COMMODITY is handled. It redraws the recommendations, the
        // visible product page and the category list without fetching new data.
        if (event.message == ShopActivity.REFRESH_COMMODITY) {
            shopRecommendAdapter.notifyDataSetChanged()
            //刷新商品
            val currentView = view?.findViewById<VerticalPageView>(R.id.vpvList)?.getCurrentContentView()
            if (currentView != null) {
                val adapter = (currentView as? RecyclerView)?.adapter
                if (adapter is MarketProductAdapter) {
                    adapter.notifyDataSetChanged()
                }
            }
            //刷新标签
            categoryAdapter.notifyDataSetChanged()
        }
    }
}

/** 转换为超市页使用的商品数据 */
fun convertProductForMarket(
    product: Data_WaiMai_ShopDetail.DetailEntity,
    cateTitle: String,
    shopName: String?
): Goods {
    // Builds a Goods from the product and its category title, and passes -1 as the last
    // constructor argument.
    return Goods(product, product.product_id, cateTitle, -1).also {
        it.is_spec = product.is_spec //是否多规格
        it.price = product.price //商品价格

        // Appends ":0" to product_id while productId keeps the raw id, so "123" becomes "123:0",
        // matching spec_id "0".
        it.product_id = product.product_id + ":0"
        it.productId = product.product_id
        it.sale_sku = product.sale_sku
        it.shop_id = product.shop_id
        it.spec_id = "0"
        it.pagePrice = product.package_price
        it.name = product.title
        it.title = cateTitle//分类title
        it.logo = product.photo
        it.typeId = product.cate_str//商品分类id
        it.is_must = product.is_must
        it.shop_name = shopName
        it.is_discount = product.is_discount
        it.oldprice = product.oldprice
        it.diffprice = product.diffprice
        it.cate_id = product.cate_id

        it.cat_id = product.cat_id
        it.unit = product.unit
        it.start_selling = product.start_selling
        it.is_half = product.is_half
        it.halflabel = product.halflabel
        it.chucan_time_label = product.chucan_time_label
    }

}

/**
 * Copies only cate_id, parent_id, title and shop_id, and transformData sets copyData afterwards.
 */
fun MarketProductsInfoBean.convertCate(): CateNodeInfo {
    return CateNodeInfo().also {info->
        info.cate_id = cate_id
        info.parent_id = parent_id
        info.title = title
        info.shop_id = shop_id
    }
}

/** 拦截点击事件*/
fun TagFlowLayout.interceptClickEvent(position: Int){
    // Makes every child clickable except the one at position. For example, position 2 of 4 leaves
    // 0, 1 and 3 clickable, and a position out of range leaves all of them clickable.
    for (i in 0 until childCount) {
        getChildAt(i).isClickable = i != position
    }
}
