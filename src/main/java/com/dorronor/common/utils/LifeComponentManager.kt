/*
 * Runs one content block inside a scrolling page. It binds a title, a tab indicator, a
 * three-column category grid and a paged item list, then reloads the list from the server each
 * time the user changes category or tab or asks for more. The lifeFrom value picks the layout:
 * "life" uses fixed tabs from a string array and sends the tab index as status, while other values
 * show the category grid, mirror it in the indicator and send the chosen category ids. All the
 * listeners share currentPage, selectSubCategory and status, and each request reads them, so every
 * selection handler resets the page to 1 before it requests. The top-level requestZan and
 * requestCollect post like and follow toggles and update the passed bean once the server accepts
 * them.
 */
package com.dorronor.common.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.HpSubCategoryAdapter2
import com.dorronor.common.adapter.LifeCateNavigatorAdapter
import com.dorronor.common.adapter.LifeListAdapter
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.dialog.HpSelectCateDialog
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.Data
import com.dorronor.common.model.HpCateInfoBean
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.mall.widget.SuperNestedScrollView
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.GsonConvertForRx
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.json.JSONObject

/**
 * The constructor does all view binding and listener setup. The items already in lifeComponent
 * fill page 1 without a request, so the first load-more asks for page 2.
 */
class LifeComponentManager(private val context: Context, private val componentView: View, private val nestedScrollView: SuperNestedScrollView, lifeComponent: LifeComponent) {
    private val TAG = LifeComponentManager::class.java.canonicalName
    private var lifeFrom: String = lifeComponent.lifefrom
    private var commentType: String = lifeComponent.comment
    private var currentPage = 1
    /**
     * Set only in "life" mode, to the tapped tab's position. It stays null otherwise, and then the
     * request leaves it out.
     */
    private var status: Int? = null
    private var selectSubCategory: HpCateInfoBean.HpSubCateInfoBean? = null
    /**
     * Null until the first successful category fetch. While it is null, opening the picker fetches
     * the categories first.
     */
    private var cateListData: List<HpCateInfoBean>? = null

    private var indicator: MagicIndicator = componentView.findViewById(R.id.mi_indicator)
    private var refresh: SmartRefreshLayout
    private lateinit var navigatorAdapter: LifeCateNavigatorAdapter
    private lateinit var containerHelper: FragmentContainerHelper
    private lateinit var categoryAdapter: HpSubCategoryAdapter2
    private lateinit var listAdapter: LifeListAdapter

    init {
        val cateView = componentView.findViewById<RecyclerView>(R.id.rvCateList)
        val listView = componentView.findViewById<RecyclerView>(com.yimiaoss.waimai.R.id.rvList)
        refresh = componentView.findViewById(com.yimiaoss.waimai.R.id.srlMain)
        componentView.findViewById<TextView>(R.id.tv_title).text = lifeComponent.life_title

        // Pull-to-refresh is off, so this layout only drives load-more paging.
        refresh.setEnableRefresh(false)

        val commonNavigator = CommonNavigator(context)
        // In "life" mode the fixed tabs share the bar's width. The category tabs in other modes do
        // not.
        commonNavigator.isAdjustMode = "life" == lifeFrom
        navigatorAdapter = LifeCateNavigatorAdapter()
        // Every selection path calls handlePageSelected on this helper, which keeps the
        // indicator's highlight in step with the list being shown.
        containerHelper = FragmentContainerHelper(indicator)
        commonNavigator.adapter = navigatorAdapter
        indicator.navigator = commonNavigator

        cateView.layoutManager = GridLayoutManager(context, 3)
        categoryAdapter = HpSubCategoryAdapter2(context)
        cateView.adapter = categoryAdapter

        // "second" shows items in two columns and every other mode shows a single column.
        listView.layoutManager = if ("second" == lifeFrom) {
            GridLayoutManager(context, 2)
        } else {
            LinearLayoutManager(context)
        }
        listAdapter = LifeListAdapter(context, commentType)
        listAdapter.addData(lifeComponent.items)
        listView.adapter = listAdapter

        if ("life" == lifeFrom) {
            componentView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            indicator.visibility = View.VISIBLE
            cateView.visibility = View.GONE
            navigatorAdapter.notSelectFlag = false
            val navigators = context.resources.getStringArray(R.array.life_navigators).map { s ->
                HpCateInfoBean.HpSubCateInfoBean().apply { title = s }
            }.toList()
            navigatorAdapter.addData(navigators)
            navigatorAdapter.notifyDataSetChanged()
        }

        initListener()
    }

    private fun initListener() {
        categoryAdapter.setOnItemClickListener(object : BaseListener<HpCateInfoBean.HpSubCateInfoBean> {
            override fun onItemClick(position: Int, data: HpCateInfoBean.HpSubCateInfoBean?) {
                // A grid item with null data opens the category picker instead of filtering the
                // list.
                if (data != null) {
                    selectSubCategory = data
                    currentPage = 1
                    if (navigatorAdapter.notSelectFlag) {
                        navigatorAdapter.notSelectFlag = false
                        navigatorAdapter.notifyDataSetChanged()
                    }
                    containerHelper.handlePageSelected(position)
                    requestListData(currentPage)
                } else {
                    showCateSelectDialog()
                }
            }
        })
        navigatorAdapter.onCateSelectListener = { cate, position ->
            if ("life" != lifeFrom) {
                // Tapping the category that is already selected (same cate_id) does nothing, which
                // avoids a duplicate page-1 load.
                if (cate.cate_id != selectSubCategory?.cate_id) {
                    currentPage = 1
                    selectSubCategory = cate
                    // Keeps the grid's highlight in step with the indicator tab the user tapped.
                    categoryAdapter.setSelectSubCategory(cate)
                    if (navigatorAdapter.notSelectFlag) {
                        navigatorAdapter.notSelectFlag = false
                        navigatorAdapter.notifyDataSetChanged()
                    }
                    containerHelper.handlePageSelected(position)
                    requestListData(currentPage)
                }
            } else {
                // In "life" mode the tab position itself becomes the status filter, so the third
                // tab sends status 2. Tapping the same tab again reloads page 1.
                currentPage = 1
                status = position
                containerHelper.handlePageSelected(position)
                requestListData(currentPage)
            }
        }

        refresh.setOnLoadMoreListener {
            // The pre-increment makes the request ask for the next page: after page 1 it asks for
            // 2. The error handler steps the counter back if that page fails.
            requestListData(++currentPage)
        }

        // Shows the indicator once the page has scrolled past the top of the list
        (if ("life" == lifeFrom) null else nestedScrollView)?.addOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // The indicator shows once scrollY reaches the list's top, less 40dp and 10px,
                // offset by the component's own top. With refresh.top 600, a 40dp value of 120px
                // and componentView.top 200, the threshold is 670: scrollY 669 hides it and 670
                // shows it. An empty category grid always hides it.
                val visibility = if(scrollY < refresh.top - dp2px(40, context).toInt() - 10 + componentView.top || categoryAdapter.isEmpty()) View.GONE else View.VISIBLE
                if (visibility != indicator.visibility) {
                    indicator.visibility = visibility
                }
            }
        })
    }

    private fun requestListData(page: Int) {
        val json = JSONObject()
        // The page number sent comes from currentPage. The page argument is only used when the
        // response is handled.
        json.put("page", currentPage)
        json.put("comment_type", commentType)
        json.put("from", lifeFrom)
        status?.let { json.put("status", it) }
        selectSubCategory?.let {
            // The parent category goes in as cat_id next to the sub-category's own cate_id.
            json.put("cat_id", it.parent_id)
            json.put("cate_id", it.cate_id)
        }
        // Snapshots the filters before the async call so the response can be checked against
        // whatever is selected when it arrives.
        val sentCategory = selectSubCategory
        val sentStatus = status

        HttpUtils.postWithObserver("life/life/items", json.toString())
                .map(object : GsonConvertForRx<BaseResponse<BaseItems<LifeInfoBean>>>() {

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Results for a category or tab that is no longer selected are dropped. Page 1
                    // replaces the list; later pages append. On error load-more is finished as
                    // failed and the page counter steps back to retry that page.
                    if (sentCategory === selectSubCategory && sentStatus == status) {
                        if (page == 1) {
                            listAdapter.clearData()
                        }
                        listAdapter.addData(it.data.items)
                        listAdapter.notifyDataSetChanged()
                    }
                    // Load-more is finished even when stale results are dropped, so the footer
                    // never stays spinning.
                    refresh.finishLoadMore()
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    // The counter only steps back if no other request has moved it since. If page
                    // 3 fails while currentPage is 3, it becomes 2 and the next load-more retries
                    // page 3. If a category change has already reset it to 1, it stays at 1.
                    if (page > 1 && page == currentPage) {
                        currentPage = page - 1
                    }
                    refresh.finishLoadMore(false)
                })
    }

    private fun requestCateList() {
        // The category list is requested only for the current mode, and the dialog transformer
        // shows a blocking progress dialog while it loads.
        val json = JSONObject().put("from", lifeFrom).toString()
        HttpUtils.postWithObserver("life/cate/items", json)
                .map(object : GsonConvertForRx<BaseResponse<BaseItems<HpCateInfoBean>>>() {

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(DialogTransformer(context, true))
                .subscribe(Consumer {
                    // Caches the list and reopens the picker, which now finds cateListData set. On
                    // error the cache stays null, so the next tap tries again.
                    cateListData = it.data.items
                    showCateSelectDialog()
                }, Consumer<Throwable> { it.printStackTrace() })
    }

    private fun showCateSelectDialog() {
        // With no cached categories, requestCateList runs instead, and its success callback comes
        // back here.
        cateListData?.let {
            val dialog = HpSelectCateDialog(context, it, categoryAdapter.getCateList())
            // On confirm the grid and navigator are refilled with the same list. If the previous
            // sub-category is still in the grid, the navigator highlights its index. Otherwise
            // notSelectFlag leaves no tab highlighted.
            dialog.onConfirmClickListener = {
                categoryAdapter.clearData()
                categoryAdapter.addData(it)
                categoryAdapter.notifyDataSetChanged()
                val selectPosition = categoryAdapter.getSelectedSubCategoryIndex()
                navigatorAdapter.clearData()
                navigatorAdapter.addData(it)
                navigatorAdapter.notSelectFlag = selectPosition < 0
                navigatorAdapter.notifyDataSetChanged()
                if (selectPosition >= 0) {
                    containerHelper.handlePageSelected(selectPosition)
                } else if (selectSubCategory != null){
                    // The old selection was removed, so the filter is dropped and page 1 reloads
                    // unfiltered. If nothing was selected before, no reload happens.
                    selectSubCategory = null
                    currentPage = 1
                    requestListData(currentPage)
                }
            }
            dialog.show()
        } ?: requestCateList()
    }

}

fun requestZan(lifeInfoBean: LifeInfoBean, isZan: Boolean, context: Context? = null, operationSuccessCallback: () -> Unit) {
    // status is "1" to like and "0" to unlike.
    val json = JSONObject().put("life_id", lifeInfoBean.life_id).put("status", if (isZan) "1" else  "0").toString()
    HttpUtils.postWithObserver("life/zan/zan", json)
            .map(object : GsonConvertForRx<BaseResponse<Data>>() {

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe(Consumer {
                context?.let {c ->  Toast.makeText(c, it.message, Toast.LENGTH_SHORT).show() }
                if (isZan) {
                    lifeInfoBean.is_zan = "1"
                    // The local count changes only after the server accepts, so the bean never
                    // shows a count the server rejected.
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan)+1).toString()
                } else {
                    lifeInfoBean.is_zan = "0"
                    // Unliking clamps the count at zero: "1" becomes "0", and "0" would give -1
                    // but stays "0".
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan)-1).let { if (it > 0) it.toString() else "0" }
                }
                // Runs only on success, after the bean is updated, so the caller can redraw from
                // it. On error only the stack trace is printed and the bean is unchanged.
                operationSuccessCallback()
            }, Consumer<Throwable> { it.printStackTrace() })
}

fun requestCollect(lifeInfoBean: LifeInfoBean, isCollect: Boolean, context: Context? = null, operationSuccessCallback: () -> Unit) {
    // The follow is keyed by the item's uid, not its life_id. Only this bean's is_follow is
    // updated, even if other items share that uid.
    val json = JSONObject().put("type", "life_member").put("can_id", lifeInfoBean.uid).put("status", if (isCollect) "1" else  "0").toString()
    HttpUtils.postWithObserver("life/collect/collect", json)
            .map(object : GsonConvertForRx<BaseResponse<Data>>() {

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe(Consumer {
                context?.let {c ->  Toast.makeText(c, it.message, Toast.LENGTH_SHORT).show() }
                // Set to "1" to follow and "0" to unfollow.
                lifeInfoBean.is_follow = if (isCollect) "1" else "0"
                // As with likes, this callback runs only when the request succeeds.
                operationSuccessCallback()
            }, Consumer<Throwable> { it.printStackTrace() })
}
